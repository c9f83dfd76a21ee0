/*
 * Collects a new tool's details and posts them as a multipart form, or a toolbox's when
 * is_tool_box is set. onCreate resets the shared selection values in AppData. onActivityCreated
 * checks the connection and runs LoadLists, which fetches categories, jobsites and contacts and
 * fills four spinners. The spinner listeners then copy the chosen ids back into AppData. A photo
 * comes from Capturecamera or the gallery, is kept as a file path in AppData.imgURL and is
 * previewed in onStart. The header's right panel checks the form and runs AddToolItem, which goes
 * back on success.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for adding a tool with a newly scanned barcode (argument "barcode"): name, category,
 * status, assignee, jobsite and a photo, posted to tooladd.php. Add_NewToolBox is the same screen
 * for a toolbox, with the number of tools and a description. The header's right panel saves.
 */
public class Add_NewTool extends Fragment {

	/* =================================================
	 * Variables Declaration
	 * ================================================= */
	private TextView headerTitle, tvBarcode, tvNoJobSite;
	private RelativeLayout header_RL_rightPannel;
	private ImageButton header_ibtn_rightPannel2;
	private ImageView ivToolTapImg;
	private Spinner spnCategory, spnStatus, spnAssign, spnJobsite;
	private EditText etToolName, et_no_of_tool, et_description;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private View current_xml_view;
	private Context context;
	/**
	 * Shown only while LoadLists runs; its onPostExecute dismisses it.
	 */
	private ProgressDialog pDialog1 = null;
	/**
	 * The scanned code from the "barcode" argument; it is displayed, passed to Capturecamera and
	 * posted unchanged.
	 */
	private String ToolBarcode = "";
	/**
	 * Filled in the same loop as list, so spinner position i is category i here; the same pairing
	 * holds for mArrContactlist with listAssign.
	 */
	ArrayList<CategoryList> mArrCategoryList = new ArrayList<CategoryList>();
	ArrayList<Contact> mArrContactlist = new ArrayList<Contact>();
	List<String> list = new ArrayList<String>();
	List<String> listAssign = new ArrayList<String>();
	List<String> listJobSite = new ArrayList<String>();
	/**
	 * Labels of the current spinner choices; they are null until the spinner first reports a
	 * selection and are only passed to Capturecamera.
	 */
	String job1, assign1, status1, category1;
	ToolActivity obj1;

	/** true in Add_NewToolBox */
	protected boolean is_tool_box = false;

	/**
	 * JSON keys of the three list replies; TAG_POSTS wraps every reply, including the add reply.
	 */
	private static final String TAG_CATNAME = "cat_name";
	private static final String TAG_ID = "id";
	private static final String TAG_USERLOGIN = "user_login";
	private static final String TAG_COMPANYID = "company_id";
	private static final String TAG_EMAILID = "user_email";
	private static final String TAG_ROLEID = "role_id";
	private static final String TAG_DISPLAYNAME = "display_name";
	private static final String TAG_CONATACTID = "ID";
	private static final String TAG_CITY = "address";
	private static final String TAG_JOBSITE = "jobsite";
	private static final String TAG_POSTS = "posts";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			obj1 = (ToolActivity) activity;
		} catch (ClassCastException e) {
			// The fragment cannot run without a ToolActivity host, since obj1 is used without a
			// null check in DisplayHeader and AddToolItem.
			throw new ClassCastException(activity.toString() + " must implement ToolActivity");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkForUpdates();
		fragmentManager = getFragmentManager();
		// a new tool starts without a photo and with the default choices; the spinners overwrite them
		AppData.imgURL = null;
		AppData.strCategoryId = "";
		AppData.strAssignId = "";
		AppData.strJobsiteId = "";
		// "Active" is also the first label in the status list, so the default and the spinner's
		// first item agree.
		AppData.strStatusName = "Active";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both layouts are looked up with the same ids; et_no_of_tool and et_description are read
		// only when is_tool_box is set.
		current_xml_view = inflater.inflate(is_tool_box ? R.layout.add_new_toolbox : R.layout.add_new_tool,
				container, false);
		context = getActivity();
		return current_xml_view;
	}

	@Override
	public void onResume() {
		super.onResume();
		checkForCrashes();
	}

	private void checkForCrashes() {
		CrashManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	}

	private void checkForUpdates() {
		UpdateManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	}

	/* =================================================
	 * onActivityCreated() looks up the form and loads the category, jobsite and contact lists
	 * ================================================= */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment must be created with an arguments bundle; without one getArguments()
		// returns null and this line throws.
		ToolBarcode = getArguments().getString("barcode");

		spnCategory = (Spinner) getActivity().findViewById(R.id.newTools_spinnerCategory);
		spnStatus = (Spinner) getActivity().findViewById(R.id.newTools_spinnerStatus);
		spnAssign = (Spinner) getActivity().findViewById(R.id.newTools_spinnerAssign);
		spnJobsite = (Spinner) getActivity().findViewById(R.id.newTools_spinnerJobsite);
		tvNoJobSite = (TextView) getActivity().findViewById(R.id.newTools_tvNoJobSite);
		etToolName = (EditText) getActivity().findViewById(R.id.newTools_edtToolName);
		et_no_of_tool = (EditText) getActivity().findViewById(R.id.newTools_edt_no_of_tool);
		et_description = (EditText) getActivity().findViewById(R.id.newTools_edt_description);
		ivToolTapImg = (ImageView) getActivity().findViewById(R.id.newTools_ivToolTapImg);
		tvBarcode = (TextView) getActivity().findViewById(R.id.newTools_txtBarcode);
		tvBarcode.setText(ToolBarcode);

		ConnectionDetector cd = new ConnectionDetector(getActivity());
		// When offline the method returns here, before any spinner, jobsite-link or photo listener
		// is set, so the form stays empty and the photo cannot be tapped; the save button is still
		// wired in onStart.
		if (cd.isConnectingToInternet()) {
			pDialog1 = ProgressDialog.show(getActivity(), "", "Loading. Please wait...", true);
			new LoadLists().execute();
		} else {
			new Prefs(context).Errormessage("You don't have internet connection.", "Internet Problem");
			return;
		}

		// The listener fires only once LoadLists has set an adapter; a spinner reports its first
		// item as selected when the adapter is set, so item 0 becomes the default choice.
		spnCategory.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mArrCategoryList because LoadLists fills it and the
				// spinner's label list in one loop.
				AppData.strCategoryId = mArrCategoryList.get(position).getid();
				category1 = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spnAssign.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The contact id, not the display name, is what the upload posts as "assigned".
				AppData.strAssignId = mArrContactlist.get(position).getContactId();
				assign1 = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spnStatus.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// the label itself is posted: "Active", "inactive" or "maintenance"
				AppData.strStatusName = parent.getItemAtPosition(position).toString();
				status1 = AppData.strStatusName;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spnJobsite.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// AppData.JobSitesList is rebuilt in step with listJobSite, so the spinner
				// position picks that jobsite's map and its "id" entry.
				AppData.strJobsiteId = AppData.JobSitesList.get(position).get("id");
				job1 = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// shown instead of the jobsite spinner when the company has no jobsites
		tvNoJobSite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back returns here with the view rebuilt, so onActivityCreated runs again and
				// LoadLists fetches a jobsite list that includes the new one.
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.LL_panel_Body, new Add_JobSite());
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});

		ivToolTapImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A picker with a close button and a camera/gallery radio group; choosing either
				// option closes it and starts that source.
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
						// Dismissed before starting the camera or gallery, so the picker is gone
						// when this screen returns.
						dialog.dismiss();
						if (checkedId == R.id.popupCamera_rdbtnCamera) {
							openCamera();
						} else if (checkedId == R.id.popupCamera_rdbtnGallery) {
							openGallery();
						}
					}
				});
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
			}
		});
	}

	/* =================================================
	 * onStart() sets the header and shows a photo taken meanwhile
	 * ================================================= */
	@Override
	public void onStart() {
		super.onStart();
		DisplayHeader();
		ShowImage();
	}

	private void ShowImage() {
		if (AppData.imgURL != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size reduces decode memory before the fixed 161x124 scaling; the platform
			// may round it down to a power of two, so a 3000x2400 photo decodes at 1500x1200.
			options.inSampleSize = 3;
			Bitmap bitMapImage = BitmapFactory.decodeFile(AppData.imgURL, options);
			// An item with no local file, or one that does not decode, is not shown.
			if (bitMapImage == null) {
				return;
			}
			// Scaled to exactly 161x124 without keeping the aspect ratio, and without filtering.
			ivToolTapImg.setImageBitmap(Bitmap.createScaledBitmap(bitMapImage, 161, 124, false));
		}
	}

	/* =================================================
	 * DisplayHeader(): the right panel is the save button
	 * ================================================= */
	private void DisplayHeader() {
		// Runs at every onStart, so the save listener and header look are set again whenever this
		// screen returns from the camera, gallery or Add_JobSite.
		header_RL_rightPannel = (RelativeLayout) getActivity().findViewById(R.id.header_RL_rightPannel);
		header_ibtn_rightPannel2 = (ImageButton) getActivity().findViewById(R.id.header_ibtn_rightPannel2);
		headerTitle = (TextView) getActivity().findViewById(R.id.header_tv_Title);

		header_RL_rightPannel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The name is checked before the count. Only the first missing field is reported.
				if (etToolName.getText().toString().equals("")) {
					// The check is an exact empty-string test, so a name made only of spaces
					// passes.
					new Prefs(context).Errormessage(is_tool_box ? "Please enter Toolbox name" : "Please enter Tool name");
				} else if (is_tool_box && et_no_of_tool.getText().toString().equals("")) {
					new Prefs(context).Errormessage("Please enter number of tool");
				} else if (!new ConnectionDetector(getActivity()).isConnectingToInternet()) {
					new Prefs(context).Errormessage("You don't have internet connection.", "Internet Problem");
				} else if (AppData.strStatusName.equalsIgnoreCase("maintenance")
						&& AppData.permission_Maintenance_add.equals("0")) {
					// Choosing maintenance as the status needs the maintenance-add permission; a
					// flag of "0" blocks the save.
					new Prefs(context).PermissionMsg("You are not authorized to edit tool status to maintenance", "Note this: ");
				} else {
					new AddToolItem().execute();
				}
			}
		});

		headerTitle.setText(is_tool_box ? "New Toolbox" : "New Tool");
		header_RL_rightPannel.setVisibility(View.VISIBLE);
		// The right panel is shared with other screens, so it is styled here as the done button
		// and enabled again.
		header_RL_rightPannel.setBackgroundResource(R.drawable.done_btn);
		header_RL_rightPannel.setEnabled(true);
		header_ibtn_rightPannel2.setVisibility(View.GONE);
		obj1.VisibleSearchButton(false);
	}

	public void openCamera() {
		// The current labels, name and barcode go to Capturecamera as extras with
		// from=add_new_tool; ShowImage in onStart shows AppData.imgURL when this screen starts
		// again.
		startActivity(new Intent(getActivity(), Capturecamera.class).putExtra("Job", job1).putExtra("Assign", assign1)
				.putExtra("Status", status1).putExtra("catName", category1)
				.putExtra("tname", etToolName.getText().toString()).putExtra("from", "add_new_tool")
				.putExtra("barcode", ToolBarcode));
	}

	public void openGallery() {
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 4 is the one onActivityResult matches below.
		startActivityForResult(i, 4);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one with no data, leaves any earlier photo path unchanged.
		if (requestCode == 4 && resultCode == Activity.RESULT_OK && data != null) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// Querying the DATA column turns the MediaStore content Uri into a file path.
			Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			// the upload needs the file itself, so the path is kept rather than the Uri
			AppData.imgURL = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
			cursor.close();
			ShowImage();
		}
	}

	/* =================================================
	 * Getting the category, jobsite and contact lists in Asynctask
	 * ================================================= */
	public class LoadLists extends AsyncTask<String, Void, String> {
		/**
		 * Each of the three fetches has its own try, so a failed category reply still lets
		 * jobsites and contacts load; every list keeps the server's order, which the spinner
		 * positions depend on.
		 */
		@Override
		protected String doInBackground(String... params) {
			// the lists start empty again when the form is shown again (back from Add_JobSite)
			list.clear();
			mArrCategoryList.clear();
			listJobSite.clear();
			listAssign.clear();
			mArrContactlist.clear();
			JSONParser jparser = new JSONParser();
			try {
				JSONArray posts = jparser.getJSONFromUrl(AppData.CategoryListURL + "?company_id=" + AppData.CompanyID)
						.getJSONArray(TAG_POSTS);
				for (int i = 0; i < posts.length(); i++) {
					JSONObject c = posts.getJSONObject(i);
					list.add(c.getString(TAG_CATNAME));
					mArrCategoryList.add(new CategoryList(c.getString(TAG_ID), c.getString(TAG_COMPANYID), c
							.getString(TAG_CATNAME)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Replaced before the fetch, so a failed jobsite reply leaves an empty list rather
			// than one from an earlier company or screen.
			AppData.JobSitesList = new ArrayList<HashMap<String, String>>();
			try {
				JSONArray posts = jparser.getJSONFromUrl(AppData.JobsiteListURL + "?company_id=" + AppData.CompanyID)
						.getJSONArray(TAG_POSTS);
				for (int i = 0; i < posts.length(); i++) {
					JSONObject c = posts.getJSONObject(i);
					listJobSite.add(c.getString(TAG_JOBSITE));
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(TAG_ID, c.getString(TAG_ID));
					map.put(TAG_JOBSITE, c.getString(TAG_JOBSITE));
					map.put(TAG_CITY, c.getString(TAG_CITY));
					map.put(TAG_COMPANYID, c.getString(TAG_COMPANYID));
					AppData.JobSitesList.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				JSONArray posts = jparser.getJSONFromUrl(AppData.ContactListURL + "?company_id=" + AppData.CompanyID)
						.getJSONArray(TAG_POSTS);
				for (int i = 0; i < posts.length(); i++) {
					JSONObject c = posts.getJSONObject(i);
					listAssign.add(c.getString(TAG_DISPLAYNAME));
					mArrContactlist.add(new Contact(c.getString(TAG_CONATACTID), c.getString(TAG_USERLOGIN), c
							.getString(TAG_EMAILID), c.getString(TAG_DISPLAYNAME), c.getString(TAG_COMPANYID), c
							.getString(TAG_ROLEID)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed on the UI thread before the adapters are set.
			pDialog1.dismiss();
			List<String> liststatus = new ArrayList<String>();
			liststatus.add("Active");
			liststatus.add("inactive");
			liststatus.add("maintenance");
			// The status labels are fixed here; the spinner posts the chosen label itself.
			setList(spnStatus, liststatus);
			setList(spnCategory, list);
			setList(spnAssign, listAssign);
			setList(spnJobsite, listJobSite);
			// With no job sites for the company, the spinner is hidden and only the add link is offered.
			if (listJobSite.size() == 0) {
				spnJobsite.setVisibility(View.GONE);
				tvNoJobSite.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Binds items to the spinner with the platform's default row and dropdown layouts; the adapter
	 * shows the list it is given in place.
	 */
	private void setList(Spinner spinner, List<String> items) {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
				items);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}

	/* =================================================
	 * Add tool method asynctask class
	 * ================================================= */
	public class AddToolItem extends AsyncTask<String, Void, String> {
		/**
		 * Cancelable, so Back can close the dialog while the upload keeps running and
		 * onPostExecute still acts on the reply.
		 */
		private ProgressDialog prDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prDialog = new ProgressDialog(getActivity());
			prDialog.setMessage("Loading ...Please Wait");
			prDialog.setIndeterminate(false);
			prDialog.setCancelable(true);
			prDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Multipart form, so the photo file and the text fields go in one request.
				MultipartEntity entity = new MultipartEntity();
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(is_tool_box ? AppData.AddToolboxURL : AppData.AddToolURL);
				// The image part is sent only when a photo was taken or picked.
				if (AppData.imgURL != null) {
					// With no photo the image_path part is left out entirely.
					entity.addPart("image_path", new FileBody(new File(AppData.imgURL)));
				}
				entity.addPart("tool_name", new StringBody(etToolName.getText().toString()));
				entity.addPart("cat_id", new StringBody(AppData.strCategoryId));
				entity.addPart("job_id", new StringBody(AppData.strJobsiteId));
				// The status label text, for example "maintenance", not a number.
				entity.addPart("status", new StringBody(AppData.strStatusName));
				entity.addPart("barcode", new StringBody(ToolBarcode));
				entity.addPart("assigned", new StringBody(AppData.strAssignId));
				entity.addPart("current_user_id", new StringBody(AppData.UserID));
				entity.addPart("company_id", new StringBody(AppData.CompanyID));
				// Toolbox-only fields; a plain tool sends the eight common parts, or nine with the
				// image.
				if (is_tool_box) {
					entity.addPart("no_of_tool_in_box", new StringBody(et_no_of_tool.getText().toString()));
					entity.addPart("tool_box_description", new StringBody(et_description.getText().toString()));
				}
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				// The whole response body as a string; onPostExecute parses it.
				return EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				// Any failure, including a missing photo file, makes the task return null, which
				// onPostExecute reports as a failed connection.
				Log.e("AddToolItem", "Exception : " + e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			prDialog.dismiss();
			// Both a failed request and an empty body end here before parsing.
			if (result == null || result.length() == 0) {
				new Prefs(context).Errormessage("Connection failed", "Internet Problem");
				return;
			}
			try {
				// The reply is expected as {"posts":{"result":..., "msg":..., "no_of_tools":...}}.
				JSONObject json = new JSONObject(result).getJSONObject(TAG_POSTS);
				// The company's tool count follows every reply, as after a delete, so that
				// ToolActivity's tool-limit check counts this tool.
				if (json.has("no_of_tools")) {
					// getInt accepts a number or a numeric string, so 12 and "12" are both stored
					// as "12".
					AppData.no_of_tools = Integer.toString(json.getInt("no_of_tools"));
				}
				if (json.getString("result").equals("true")) {
					// On success the host's back handling leaves this form.
					obj1.onBackPressed();
				} else {
					// Any other result shows the server's msg text; the form stays filled so the
					// user can retry.
					new Prefs(context).Errormessage(json.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				new Prefs(context).Errormessage("Connection failed", "Internet Problem");
			}
		}
	}
}
