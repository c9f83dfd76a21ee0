/*
 * Edits one tool. onActivityCreated reads the tool's current values from the fragment arguments,
 * and onStart copies them into the shared AppData selection fields, binds the views and, when
 * online, starts three background loads that fill the category, job site and assignee spinners in
 * that order. The spinner listeners then overwrite those AppData fields with the ids of the chosen
 * entries. UpdateToolItem posts those fields with the typed name and ToolId, adding AppData.imgURL
 * as a file when it is set. Values travel between this screen, the camera screen and the gallery
 * result through static AppData fields rather than through the fragment itself.
 */
package com.pelriria.tools;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelriria.Capturecamera;
import com.pelriria.R;
import com.pelriria.ToolActivity;
import com.pelriria.jobsites.Add_JobSite;
import com.pelriria.others.AppData;
import com.pelriria.others.CategoryList;
import com.pelriria.others.ConnectionDetector;
import com.pelriria.others.Contact;
import com.pelriria.others.JSONParser;
import com.pelriria.others.Prefs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for editing an existing tool, the twin of Edit_ToolBox without the toolbox fields. It
 * reads the tool's current values from the fragment arguments, loads the category, job site and
 * contact lists one after another, and posts the edited fields with an optional new image. The
 * header's right panel deletes the tool.
 */
public class Edit_Tools extends Fragment {

	private TextView headerTitle;
	private RelativeLayout header_RL_rightPannel;
	private ImageButton header_ibtn_rightPannel2;
	private TextView tvBarcode;
	private ImageView ivToolTapImg;
	private Spinner spnCategory, spnStatus, spnAssign, spnJobsite;
	private Button ibtnDone, btnAddJobsite;
	private EditText etToolName;
	private FragmentManager fragmentManager;
	/**
	 * Replaced on each Add job site click, because a transaction can be committed only once.
	 */
	private FragmentTransaction fragmentTransaction;

	private View current_xml_view;
	private Bundle bundle;
	private Context context;
	/**
	 * Values from the arguments. ToolCATName, ToolAssign, Tooljobsite and ToolStatus are matched
	 * against spinner labels to preselect entries, while ToolCatId, ToolAssign and Tooljobsite
	 * also seed the AppData ids that are sent if no listener replaces them.
	 */
	private String ToolName, ToolId, ToolCatId, ToolCATName, ToolBarcode, ToolImagePath, ToolAssign, ToolStatus, Tooljobsite;
	/**
	 * Shown in onStart while the lists load and dismissed only in LoadAssignContacts, the last
	 * task of the chain.
	 */
	private ProgressDialog pDialog1 = null;
	private ProgressBar proDialog;
	/**
	 * Shared by the three load tasks; each one overwrites it with its own response array, which
	 * works because they run one after another.
	 */
	JSONArray posts = null;
	/**
	 * Filled in step with list, so spinner position i in list matches entry i here; the category
	 * listener depends on that alignment.
	 */
	ArrayList<CategoryList> mArrCategoryList = new ArrayList<CategoryList>();
	/**
	 * Filled in step with listAssign, so the assign spinner's position indexes this list.
	 */
	ArrayList<Contact> mArrContactlist = new ArrayList<Contact>();
	List<String> list = new ArrayList<String>();
	List<String> listAssign = new ArrayList<String>();
	List<String> liststatus = new ArrayList<String>();
	/**
	 * Labels for the job site spinner, in the same order as the maps in AppData.JobSitesList.
	 */
	List<String> listJobSite = new ArrayList<String>();
	ToolActivity obj1;

	private static final String TAG_CATNAME = "cat_name";
	private static final String TAG_ID = "id";
	private static final String TAG_USERLOGIN = "user_login";
	private static final String TAG_COMPANYID = "company_id";
	private static final String TAG_EMAILID = "user_email";
	private static final String TAG_ROLEID = "role_id";
	private static final String TAG_DISPLAYNAME = "display_name";
	/**
	 * Contacts carry their id under uppercase ID, unlike categories and job sites, which use id.
	 */
	private static final String TAG_CONATACTID = "ID";
	/**
	 * Job site entries store the address under this key, both in the JSON and in the maps kept in
	 * AppData.JobSitesList.
	 */
	private static final String TAG_CITY = "address";
	private static final String TAG_JOBSITE = "jobsite";

	/**
	 * Display labels of the current spinner choices. Only the listeners set them; they go to the
	 * camera screen and into the AppData.tool_* names after a save, and stay null until a listener
	 * fires.
	 */
	String job1;
	String assign1;
	String status1;
	String category1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a ToolActivity; a failed cast is rethrown with the activity named in
		// the message.
		try {
			obj1 = (ToolActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ToolActivity");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are looked up later in onStart through the activity, not through this inflated
		// view.
		current_xml_view = inflater.inflate(R.layout.edit_tool, container, false);
		context = getActivity();
		return current_xml_view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the status bar and keeps the keyboard closed when the screen opens.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		checkForUpdates();
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so crash reports are checked each time the screen comes back.
		checkForCrashes();
	}

	private void checkForCrashes() {
		CrashManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	}

	private void checkForUpdates() {
		UpdateManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments gives null when no arguments were set; the NullPointerException that
		// follows falls to the catch, which blanks every field.
		bundle = this.getArguments();
		try {
			ToolName = bundle.getString("TNAME");
			ToolId = bundle.getString("TID");
			ToolCatId = bundle.getString("TCATID");
			ToolCATName = bundle.getString("TCATName");
			ToolBarcode = bundle.getString("TBARCODE");
			ToolImagePath = bundle.getString("TIMGURL");
			ToolAssign = bundle.getString("TASSIGN");
			Tooljobsite = bundle.getString("TJOBSITE");
			ToolStatus = bundle.getString("TSTATUS");
			// The camera screens pass the id as TTOOLID and the category name as TCATID, and their
			// picture is already in AppData.imgURL.
			if (ToolId == null) {
				ToolId = bundle.getString("TTOOLID");
				ToolCATName = ToolCatId;
				// An empty path makes onStart skip the server image and show AppData.imgURL, or
				// the placeholder when that is null.
				ToolImagePath = "";
			}
		} catch (Exception e) {
			ToolName = "";
			ToolId = "";
			ToolCatId = "";
			ToolCATName = "";
			ToolBarcode = "";
			ToolImagePath = "";
			ToolAssign = "";
			Tooljobsite = "";
			ToolStatus = "";
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		DisplayHeader();
		try {
			((ToolActivity) getActivity()).activeToolIcon();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// findViewById on the activity returns the first match anywhere in its hierarchy, so these
		// ids need to be unique there.
		btnAddJobsite = (Button) getActivity().findViewById(R.id.edtTool_btnJobsite);
		spnCategory = (Spinner) getActivity().findViewById(R.id.edtTool_spinnerCategory);
		spnStatus = (Spinner) getActivity().findViewById(R.id.edtTool_spinnerStatus);
		spnAssign = (Spinner) getActivity().findViewById(R.id.edtTool_spinnerAssign);
		spnJobsite = (Spinner) getActivity().findViewById(R.id.edtTool_spinnerJobsite);
		etToolName = (EditText) getActivity().findViewById(R.id.edtTool_edtToolName);
		ivToolTapImg = (ImageView) getActivity().findViewById(R.id.edtTool_ivToolTapImg);
		ibtnDone = (Button) getActivity().findViewById(R.id.edtTool_ibtnDone);
		tvBarcode = (TextView) getActivity().findViewById(R.id.edtTool_txtBarcode);
		proDialog = (ProgressBar) getActivity().findViewById(R.id.edtTool_progressBar1);
		proDialog.setVisibility(View.GONE);
		final RelativeLayout rlimg = (RelativeLayout) getActivity().findViewById(R.id.edtimg);
		final ImageView ivNoImg = (ImageView) getActivity().findViewById(R.id.edtTool_ivToolImgNOIMG);

		// The spinner listeners overwrite these with the ids of the chosen entries.
		AppData.strAssignId = ToolAssign;
		AppData.strCategoryId = ToolCatId;
		AppData.strJobsiteId = Tooljobsite;
		AppData.strStatusName = ToolStatus;
		// barCode is not changed anywhere on this screen, so it goes into the update as received.
		AppData.barCode = ToolBarcode;
		tvBarcode.setText(ToolBarcode);
		etToolName.setText(ToolName);
		ConnectionDetector cd = new ConnectionDetector(getActivity());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			// LoadCategory starts LoadJobList, which starts LoadAssignContacts; the last one
			// dismisses pDialog1.
			pDialog1 = ProgressDialog.show(getActivity(), "", "Loading. Please wait...", true);
			new LoadCategory().execute();
		} else {
			new Prefs(context).Errormessage("You don't have internet connection.", "Internet Problem");
			// When offline, onStart stops here: no picture is shown and no listeners are attached,
			// so only the name and barcode are filled in.
			return;
		}

		try {
			// A picture taken or picked on this screen is shown instead of the server image.
			if (AppData.imgURL != null) {
				ivToolTapImg.setVisibility(View.VISIBLE);
				ivNoImg.setVisibility(View.GONE);
				rlimg.setVisibility(View.VISIBLE);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize asks the decoder for a reduced image to save memory. The result is
				// then stretched to a fixed 161 x 124, ignoring its aspect ratio.
				options.inSampleSize = 3;
				options.inScaled = true;
				Bitmap bitMapImage = BitmapFactory.decodeFile(AppData.imgURL, options);
				// A file that does not decode gives null here; the exception that follows lands in
				// the catch below, after the visibility changes above have been applied.
				ivToolTapImg.setImageBitmap(Bitmap.createScaledBitmap(bitMapImage, 161, 124, false));
				ivToolTapImg.setScaleType(ScaleType.FIT_XY);
			} else if (ToolImagePath.length() > 0) {
				ivNoImg.setVisibility(View.GONE);
				ivToolTapImg.setVisibility(View.VISIBLE);
				rlimg.setVisibility(View.VISIBLE);
				// Looks up the file name after the last slash of the URL. For example, a path
				// ending in /uploads/drill.jpg looks for drill.jpg in the local media folder. A
				// local copy is decoded at full size; otherwise the shared image fetcher loads the
				// URL.
				String path = IsFileExist(ToolImagePath.substring(ToolImagePath.lastIndexOf("/") + 1));
				if (path.equalsIgnoreCase("")) {
					AppData.mImageFetcher.loadImage(ToolImagePath, ivToolTapImg);
				} else {
					ivToolTapImg.setImageBitmap(BitmapFactory.decodeFile(path, new Options()));
				}
			} else {
				ivToolTapImg.setVisibility(View.GONE);
				ivNoImg.setVisibility(View.VISIBLE);
				rlimg.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		spnCategory.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The id sent on save comes from the parallel category list at the same position;
				// the label is kept for AppData.tool_cat_name.
				AppData.strCategoryId = mArrCategoryList.get(position).getid();
				category1 = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spnAssign.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The assign spinner gets its adapter only after mArrContactlist is filled, so no
				// selection arrives before the list exists.
				AppData.strAssignId = mArrContactlist.get(position).getContactId();
				assign1 = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spnStatus.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The status label itself is sent as status, for example "maintenance", which the
				// Done check compares without regard to case.
				AppData.strStatusName = parent.getItemAtPosition(position).toString();
				status1 = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spnJobsite.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Job site ids come from AppData.JobSitesList, which LoadJobList fills in spinner
				// order.
				AppData.strJobsiteId = AppData.JobSitesList.get(position).get("id");
				job1 = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		btnAddJobsite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Add_JobSite ObjAdd_JobSite = new Add_JobSite();
				// A new transaction is begun for each click because a committed one cannot be
				// reused; addToBackStack lets Back return to this editor.
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.LL_panel_Body, ObjAdd_JobSite);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});

		ibtnDone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only an empty name is rejected; a name made of spaces passes.
				if (etToolName.getText().toString().equals("")) {
					new Prefs(context).Errormessage("Please enter Tool name");
				} else {
					ConnectionDetector cd = new ConnectionDetector(getActivity());
					Boolean isInternetPresent = cd.isConnectingToInternet();
					if (isInternetPresent) {
						// Choosing maintenance is blocked only when the permission flag is "0";
						// any other status or flag value goes on to the update.
						if (AppData.strStatusName.equalsIgnoreCase("maintenance") && AppData.permission_Maintenance_add.equals("0")) {
							new Prefs(context).PermissionMsg("You are not authorized to edit tool status to maintenance", "Note this: ");
						} else {
							new UpdateToolItem().execute();
						}
					} else {
						new Prefs(context).Errormessage("You don't have internet connection.", "Internet Problem");
					}
				}
			}
		});

		// The picture and the placeholder both open the camera or gallery chooser.
		OnClickListener changeImage = new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
				dialog.setContentView(R.layout.popupcamerdialog);
				ImageButton ibtnCross = (ImageButton) dialog.findViewById(R.id.popupCamera_ibtnCross);
				RadioGroup rdgTakeImage = (RadioGroup) dialog.findViewById(R.id.popupCamera_rdgCamera_Gallery);
				ibtnCross.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				rdgTakeImage.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Either choice closes the chooser first. The camera leaves for another
						// activity, while the gallery returns through onActivityResult with
						// request code 4.
						switch (checkedId) {
						case R.id.popupCamera_rdbtnCamera:
							dialog.dismiss();
							openCamera();
							break;
						case R.id.popupCamera_rdbtnGallery:
							dialog.dismiss();
							openGallery();
							break;
						}
					}
				});
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
			}
		};
		ivToolTapImg.setOnClickListener(changeImage);
		ivNoImg.setOnClickListener(changeImage);
	}

	/**
	 * The header belongs to the activity layout, so this screen sets it up again each time it
	 * starts: title, delete background, second button hidden and search hidden.
	 */
	private void DisplayHeader() {
		header_RL_rightPannel = (RelativeLayout) getActivity().findViewById(R.id.header_RL_rightPannel);
		header_ibtn_rightPannel2 = (ImageButton) getActivity().findViewById(R.id.header_ibtn_rightPannel2);
		headerTitle = (TextView) getActivity().findViewById(R.id.header_tv_Title);

		// The right panel is the delete button; it asks before DeleteTool runs.
		header_RL_rightPannel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
				dialog.setContentView(R.layout.logout_alert);
				TextView txtAlertBody = (TextView) dialog.findViewById(R.id.Logout_alertBodyMSG);
				txtAlertBody.setText("Are you sure you want to delete this tool?");
				TextView txtAlertTitle = (TextView) dialog.findViewById(R.id.Logout_alertTitle);
				txtAlertTitle.setText("Delete Tool");
				Button btnYes = (Button) dialog.findViewById(R.id.Logout_alertbtnYes);
				btnYes.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The confirm dialog closes before the connectivity check, so an offline
						// tap shows only the error.
						dialog.cancel();
						ConnectionDetector cd = new ConnectionDetector(getActivity());
						Boolean isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) {
							new DeleteTool().execute();
						} else {
							new Prefs(context).Errormessage("You don't have internet connection.", "Internet Problem");
						}
					}
				});
				Button btnNo = (Button) dialog.findViewById(R.id.Logout_alertbtnNo);
				btnNo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
			}
		});
		headerTitle.setText("Edit Tool");
		header_RL_rightPannel.setVisibility(View.VISIBLE);
		header_RL_rightPannel.setBackgroundResource(R.drawable.delete_btn);
		header_RL_rightPannel.setEnabled(true);
		header_ibtn_rightPannel2.setVisibility(View.GONE);
		((ToolActivity) getActivity()).VisibleSearchButton(false);
	}

	/**
	 * Hands the current choices and the typed name to the camera screen, with from set to
	 * edit_tool. The id goes under TTOOLID, the key that onActivityCreated falls back to when TID
	 * is absent.
	 */
	public void openCamera() {
		startActivity(new Intent(getActivity(), Capturecamera.class).putExtra("Job", job1).putExtra("Assign", assign1)
				.putExtra("Status", status1).putExtra("catName", category1)
				.putExtra("tname", etToolName.getText().toString()).putExtra("from", "edit_tool")
				.putExtra("TTOOLID", ToolId).putExtra("barcode", ToolBarcode));
	}

	public void openGallery() {
		// Opens the system picker over external image media.
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, 4);
	}

	/**
	 * Preselects the tool's current category by matching its name against the labels. The adapter
	 * wraps list, so the listener's position maps to mArrCategoryList.
	 */
	private void setCategory() {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnCategory.setAdapter(dataAdapter);
		spnCategory.setSelection(dataAdapter.getPosition(ToolCATName));
	}

	private void setAssignList() {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listAssign);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnAssign.setAdapter(dataAdapter);
		// ToolAssign is matched as a display name here, although onStart also copies it into
		// AppData.strAssignId as the id until the listener replaces it.
		spnAssign.setSelection(dataAdapter.getPosition(ToolAssign));
	}

	private void setStatusList() {
		// The status labels are fixed here with mixed case. getPosition compares with equals, so
		// ToolStatus has to match one of them exactly to be preselected.
		liststatus = new ArrayList<String>();
		liststatus.add("Active");
		liststatus.add("inactive");
		liststatus.add("maintenance");
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, liststatus);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnStatus.setAdapter(dataAdapter);
		spnStatus.setSelection(dataAdapter.getPosition(ToolStatus));
	}

	private void setJobList() {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listJobSite);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnJobsite.setAdapter(dataAdapter);
		// Tooljobsite is matched against job site names, although it also seeds
		// AppData.strJobsiteId in onStart.
		spnJobsite.setSelection(dataAdapter.getPosition(Tooljobsite));
	}

	/**
	 * Returns the absolute path of name inside tool/media on external storage, or an empty string
	 * when there is no such file; the caller tests for that. The folder is created first when it
	 * is missing.
	 */
	private String IsFileExist(String name) {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tool/media/");
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		File pathfile = new File(dir, name);
		if (pathfile.exists()) {
			return pathfile.getAbsolutePath();
		}
		return "";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 4 is the gallery pick; its file path is uploaded on save.
		if (requestCode == 4 && resultCode == Activity.RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// Resolves the picked content URI to a file path through the DATA column, because the
			// upload builds a File from AppData.imgURL.
			Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
			// Stored before decoding, so the path is uploaded on save even if the preview below
			// fails.
			AppData.imgURL = picturePath;
			cursor.close();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The preview is reduced further than in onStart and then stretched to 114 x 87.
			options.inSampleSize = 8;
			options.inScaled = true;
			Bitmap bitMapImage = BitmapFactory.decodeFile(picturePath, options);
			// An item with no local file, or one that does not decode, is not shown.
			if (bitMapImage == null) {
				return;
			}
			ivToolTapImg.setImageBitmap(Bitmap.createScaledBitmap(bitMapImage, 114, 87, false));
			ivToolTapImg.setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.edtTool_ivToolImgNOIMG).setVisibility(View.GONE);
			getActivity().findViewById(R.id.edtimg).setVisibility(View.VISIBLE);
		}
	}

	public class LoadCategory extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// All three lists are requested for AppData.CompanyID only.
			String url = AppData.CategoryListURL + "?company_id=" + AppData.CompanyID;
			JSONObject jsonObj = new JSONParser().getJSONFromUrl(url);
			// Fresh lists are built on the background thread; the spinner adapter takes list only
			// in onPostExecute, on the UI thread.
			list = new ArrayList<String>();
			mArrCategoryList = new ArrayList<CategoryList>();
			try {
				// A JSON error ends the loop, and the entries read before it are kept.
				posts = jsonObj.getJSONArray("posts");
				for (int i = 0; i < posts.length(); i++) {
					JSONObject c = posts.getJSONObject(i);
					String id = c.getString(TAG_ID);
					String catName = c.getString(TAG_CATNAME);
					String companyId = c.getString(TAG_COMPANYID);
					list.add(catName);
					mArrCategoryList.add(new CategoryList(id, companyId, catName));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Status needs no network data, so it is set here. The next load starts only after
				// the category spinner is filled, which keeps the tasks in sequence and the shared
				// posts field used by one task at a time.
				setStatusList();
				setCategory();
				new LoadJobList().execute();
			} catch (Exception e) {
				new Prefs(context).Errormessage("Connection failed", "Internet Problem");
			}
		}
	}

	public class LoadJobList extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String url = AppData.JobsiteListURL + "?company_id=" + AppData.CompanyID;
			// Replaced before the request, so the job site listener sees an empty list until this
			// task completes.
			AppData.JobSitesList = new ArrayList<HashMap<String, String>>();
			JSONObject jsonObj = new JSONParser().getJSONFromUrl(url);
			listJobSite = new ArrayList<String>();
			try {
				posts = jsonObj.getJSONArray("posts");
				for (int i = 0; i < posts.length(); i++) {
					JSONObject c = posts.getJSONObject(i);
					String id = c.getString(TAG_ID);
					String jobsitename = c.getString(TAG_JOBSITE);
					String companyId = c.getString(TAG_COMPANYID);
					String city = c.getString(TAG_CITY);
					listJobSite.add(jobsitename);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(TAG_ID, id);
					map.put(TAG_JOBSITE, jobsitename);
					map.put(TAG_CITY, city);
					map.put(TAG_COMPANYID, companyId);
					AppData.JobSitesList.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Without job sites the spinner gives way to the add button.
				if (AppData.JobSitesList.size() == 0) {
					btnAddJobsite.setVisibility(View.VISIBLE);
					spnJobsite.setVisibility(View.GONE);
				}
				// Runs in either case, so the hidden spinner still gets an adapter, an empty one
				// when there are no sites.
				setJobList();
				new LoadAssignContacts().execute();
			} catch (Exception e) {
				new Prefs(context).Errormessage("Connection failed", "Internet Problem");
			}
		}
	}

	public class LoadAssignContacts extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String url = AppData.ContactListURL + "?company_id=" + AppData.CompanyID;
			JSONObject jsonObj = new JSONParser().getJSONFromUrl(url);
			listAssign = new ArrayList<String>();
			mArrContactlist = new ArrayList<Contact>();
			try {
				posts = jsonObj.getJSONArray("posts");
				for (int i = 0; i < posts.length(); i++) {
					JSONObject c = posts.getJSONObject(i);
					String id = c.getString(TAG_CONATACTID);
					String username = c.getString(TAG_USERLOGIN);
					String companyId = c.getString(TAG_COMPANYID);
					String email = c.getString(TAG_EMAILID);
					String roleid = c.getString(TAG_ROLEID);
					String displayname = c.getString(TAG_DISPLAYNAME);
					listAssign.add(displayname);
					mArrContactlist.add(new Contact(id, username, email, displayname, companyId, roleid));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Closes the dialog opened in onStart before the assignee spinner is filled, as the
			// last step of the chain.
			pDialog1.dismiss();
			setAssignList();
		}
	}

	/**
	 * Posts the edited tool as multipart, with the picture when one was taken or picked. On
	 * success the values go to AppData.tool_*, where ToolDeatils picks them up, and the screen
	 * goes back.
	 */
	public class UpdateToolItem extends AsyncTask<String, Void, String> {
		private ProgressDialog prDialog;
		String strtoolname;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The name is read here on the UI thread, since views are not to be touched from
			// doInBackground.
			strtoolname = etToolName.getText().toString();
			prDialog = new ProgressDialog(getActivity());
			prDialog.setMessage("Loading ...Please Wait");
			prDialog.setIndeterminate(false);
			prDialog.setCancelable(true);
			prDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				MultipartEntity entity = new MultipartEntity();
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(AppData.EditToolURL);
				if (AppData.imgURL != null) {
					// The image_path part carries the file itself, not its path string.
					entity.addPart("image_path", new FileBody(new File(AppData.imgURL)));
				}
				entity.addPart("tool_name", new StringBody(strtoolname));
				entity.addPart("cat_id", new StringBody(AppData.strCategoryId));
				entity.addPart("job_id", new StringBody(AppData.strJobsiteId));
				entity.addPart("status", new StringBody(AppData.strStatusName));
				entity.addPart("barcode", new StringBody(AppData.barCode));
				entity.addPart("assigned", new StringBody(AppData.strAssignId));
				entity.addPart("current_user_id", new StringBody(AppData.UserID));
				entity.addPart("company_id", new StringBody(AppData.CompanyID));
				// ToolId selects the record to update; it came from TID or TTOOLID in the
				// arguments.
				entity.addPart("id", new StringBody(ToolId));
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				// The response body is returned as text; any exception yields null, which
				// onPostExecute reports as a connection failure.
				return EntityUtils.toString(response.getEntity());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			prDialog.dismiss();
			if (result == null) {
				new Prefs(context).Errormessage("Connection failed", "Internet Problem");
				return;
			}
			try {
				// Success is the string "true" under posts.result. The image_path returned by the
				// server replaces the stored one.
				JSONObject json = new JSONObject(result).getJSONObject("posts");
				if (json.getString("result").equals("true")) {
					AppData.tool_image_path = json.getString("image_path");
					AppData.tool_tool_name = strtoolname;
					AppData.tool_cat_id = AppData.strCategoryId;
					// These names come from the listeners, so each one stays null if its spinner
					// never reported a selection.
					AppData.tool_cat_name = category1;
					AppData.tool_job_id = AppData.strJobsiteId;
					AppData.tool_job_name = job1;
					AppData.tool_status = AppData.strStatusName;
					AppData.tool_assigned_id = AppData.strAssignId;
					AppData.tool_assigned = assign1;
					AppData.tool_ToolId = ToolId;
					((ToolActivity) getActivity()).onBackPressed();
				} else {
					new Prefs(context).Errormessage("Error occurred");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				new Prefs(context).Errormessage("Error occurred");
			}
		}
	}

	/**
	 * Deletes the tool ("id," as the list of ids). On success OK goes back past the details to
	 * the list.
	 */
	public class DeleteTool extends AsyncTask<String, Void, String> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading ...Please Wait");
			pDialog.setIndeterminate(false);
			// Unlike the update dialog, this one cannot be closed by Back while the delete runs.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(AppData.DeleteToolURL);
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
				nameValuePair.add(new BasicNameValuePair("tool_id", ToolId + ","));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = httpClient.execute(httpPost);
				// Only IOException is caught here; result then stays null and onPostExecute
				// reports a connection failure.
				result = EntityUtils.toString(response.getEntity());
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			if (result == null) {
				new Prefs(context).Errormessage("Connection failed", "Internet Problem");
				return;
			}
			try {
				JSONObject post = new JSONObject(result).getJSONObject("posts");
				// no_of_tools is read before the message code is checked, so a response without it
				// is reported as a connection failure.
				AppData.no_of_tools = Integer.toString(post.getInt("no_of_tools"));
				final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
				dialog.setContentView(R.layout.alert);
				TextView txtAlertBody = (TextView) dialog.findViewById(R.id.alertBody);
				TextView txtAlertTitle = (TextView) dialog.findViewById(R.id.alertTitle);
				Button btnOk = (Button) dialog.findViewById(R.id.alertbtnOK);
				// Success is message_code "1"; any other code shows the error alert, and OK only
				// closes it, leaving this screen open.
				if (post.getString("message_code").equalsIgnoreCase("1")) {
					txtAlertBody.setText("Tool deleted successfully");
					txtAlertTitle.setText("Success");
					((ImageView) dialog.findViewById(R.id.alertError)).setImageResource(R.drawable.success_icon);
					btnOk.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
							fragmentManager.popBackStack();
							((ToolActivity) getActivity()).onBackPressed();
						}
					});
				} else {
					txtAlertBody.setText("Sorry,error occurred");
					txtAlertTitle.setText("Alert");
					btnOk.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
				}
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
			} catch (JSONException e) {
				e.printStackTrace();
				new Prefs(context).Errormessage("Connection failed", "Internet Problem");
			}
		}
	}
}
