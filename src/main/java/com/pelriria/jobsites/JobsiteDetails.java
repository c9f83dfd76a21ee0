/*
 * Shows the tools in use at one jobsite. The jobsite comes from the fragment arguments, and
 * onStart posts the company ID and jobsite name to the tool-list service on a background task. The
 * reply fills AppData.JobsiteDetails_list and AppData.mArrToolList, and then one row per tool is
 * inflated into the llblank layout. Row i, objViewHolder entry i, view[i] and list entry i all
 * describe the same tool, and both the prefix search and the transfer button depend on that.
 * Values left in the AppData.updated_* fields take priority over the arguments and are cleared on
 * create and detach.
 */
package com.pelriria.jobsites;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelriria.R;
import com.pelriria.ToolActivity;
import com.pelriria.others.AllToolList;
import com.pelriria.others.AppData;
import com.pelriria.others.ConnectionDetector;
import com.pelriria.others.Prefs;
import com.pelriria.others.ViewHolderTool;
import com.pelriria.tools.SearchInvisible;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class JobsiteDetails extends Fragment {

	private View current_xml_view;
	private Bundle bundle;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	private TextView headerTitle;
	private RelativeLayout header_RL_rightPannel;
	private ImageButton header_ibtn_rightPannel2;
	private ImageButton tool_details_ibtnEdit;
	private ImageButton tool_map_location;

	private TextView jobsitesIncharge;
	private TextView header_tv_emailText;
	private CheckBox chkDelete;
	/**
	 * Set in onAttach; stays null when the host activity is not a ToolActivity, because the failed
	 * cast is swallowed.
	 */
	ToolActivity toolActivity;
	private String sitename;
	private String jobsite_id;
	private String jobsite_address;
	private String jobsite_incharge_name;
	private String jobsite_incharge_id;
	private TextView header_name;
	private String where;
	/**
	 * Comma-terminated list of the ticked tool IDs, rebuilt from empty on each transfer click, for
	 * example "5,9," when tools 5 and 9 are ticked.
	 */
	String selected_tool_id = "";
	private EditText search;
	/**
	 * Kept so that the next Search() call can detach this listener before attaching a new one;
	 * otherwise each reload would stack another watcher on the shared search field.
	 */
	private TextWatcher searchWatcher;
	private LinearLayout llblank;
	/**
	 * Rows indexed like AppData.JobsiteDetails_list. They are kept here because SearchEngine
	 * removes every row from llblank and re-adds only the matches.
	 */
	private View[] view;
	private String jobsite_no_of_tool;
	/**
	 * One holder per built row, in list order. The transfer handler pairs holder i with list entry
	 * i to turn ticked checkboxes into tool IDs.
	 */
	private ArrayList<ViewHolderTool> objViewHolder;
	private Context ctx;
	private View rowView;
	private ProgressBar pbar;
	private ListAdapter adapter;
	private ImageButton transfer_img;
	JSONArray posts = null;
	/**
	 * These keys name both the JSON fields read from the reply and the keys of each row map stored
	 * in AppData.JobsiteDetails_list.
	 */
	private static final String TAG_POSTS = "posts";
	private static final String TAG_TOOLNAME = "tool_name";
	private static final String TAG_CATID = "cat_name";
	private static final String TAG_JOBSITE = "jobsite";
	private static final String TAG_ASSIGN = "display_name";
	private static final String TAG_BARCODE = "barcode";
	private static final String TAG_STATUS = "status";
	private static final String TAG_DATE = "date";
	private static final String TAG_IMAGE_PATH = "image_path";
	private static final String TAG_ID = "id";
	private static final String TAG_COMPANYID = "company_id";
	private static final String TAG_CID = "cid";
	private static final String TAG_CITY = "address";
	private static final String TAG_GEOLOCATION = "geolocation";
	private Context context;
	JSONObject jsonObj = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Any cast failure is ignored, which leaves toolActivity null; the other methods cast
			// getActivity() directly instead.
			toolActivity = (ToolActivity) activity;
		} catch (final ClassCastException e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		current_xml_view = inflater.inflate(R.layout.jobsitedetails, container, false);
		ctx = getActivity();
		context = getActivity();
		return current_xml_view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the edited name, in-charge and address here means the next jobsite screen
		// starts from its own arguments, not from this one's edits.
		AppData.updated_Jobsitename = "";
		AppData.updated_inchargename = "";
		AppData.updated_Jobsiteaddress = "";

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		checkForCrashes();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The header views belong to the activity, so they are looked up and wired here, before
		// the arguments are read.
		DisplayHeader();
		Bundle bundle = getArguments();

		// Set before reading the arguments, so the transfer handler and the map find empty lists,
		// not null or another jobsite's tools, until the rows are built.
		objViewHolder = new ArrayList<ViewHolderTool>();
		AppData.JobsiteDetails_list = new ArrayList<HashMap<String, String>>();
		try {

			where = bundle.getString("where");
			jobsite_id = bundle.getString("jobsite_id");
			Log.e("jobsite_id on edetails", jobsite_id);
			sitename = bundle.getString("where_value");
			jobsite_address = bundle.getString("jobsite_address");
			jobsite_incharge_id = bundle.getString("jobsite_incharge_id");
			jobsite_incharge_name = bundle.getString("jobsite_incharge_name");
			jobsite_no_of_tool = bundle.getString("jobsite_no_of_tool");
		} catch (Exception e) {
			// Reached, for example, when there are no arguments and getString is called on null.
			// Every field becomes an empty string, so the later equalsIgnoreCase calls compare
			// against "" instead of null.
			sitename = "";
			jobsite_id = "";
			jobsite_address = "";
			jobsite_incharge_id = "";
			where = "";
			jobsite_no_of_tool = "";
			jobsite_incharge_name = "";

			e.printStackTrace();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs again on every start, including a return from the back stack, so the shared header
		// shows this screen's title and transfer button after another screen has changed it.
		DisplayHeader();

		try {
			((ToolActivity) getActivity()).activeJobsiteIcon();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Cleared on each start so no image URL from an earlier screen carries over.
		AppData.imgURL = null;
		llblank = (LinearLayout) getActivity().findViewById(R.id.llblank);
		pbar = (ProgressBar) getActivity().findViewById(R.id.trnsfr_progressBar1);
		jobsitesIncharge = (TextView) getActivity().findViewById(R.id.jobsitesIncharge);
		header_name = (TextView) getActivity().findViewById(R.id.jobsitesDetails_txtTitle);

		// An edited name saved in AppData wins over the name passed in the arguments; an empty
		// string means there was no edit.
		if (AppData.updated_Jobsitename.equalsIgnoreCase("")) {
			header_name.setText(sitename);
		} else {
			header_name.setText(AppData.updated_Jobsitename);
		}
		if (AppData.updated_inchargename.equalsIgnoreCase("")) {
			try {
				// A literal "null" string is shown as "NA". The try also covers a name that is
				// null, whose equalsIgnoreCase call throws and leaves the label unchanged.
				if (jobsite_incharge_name.equalsIgnoreCase("null")) {
					jobsitesIncharge.setText("NA");
				} else {
					jobsitesIncharge.setText(jobsite_incharge_name);
				}
			} catch (Exception e) {
			}
		} else {

			jobsitesIncharge.setText(AppData.updated_inchargename);
		}
		/* Check Internet connectivity and fetching the json calling WebService */
		ConnectionDetector cd = new ConnectionDetector(getActivity());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			// The list request and the map and edit listeners are set up only when a connection is
			// present; offline, only the error dialog appears and those buttons keep whatever
			// listener they had.
			new JobsiteDetailsAsynTask().execute();

			/*
			 * Calling the map view to set the pointer at current location and
			 * passing detail on map
			 */
			tool_map_location = (ImageButton) getActivity().findViewById(R.id.tool_map_location);
			tool_map_location.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					SearchInvisible obj = new SearchInvisible();

					// The map screen goes into the llblank_map container and onto the back stack,
					// so Back returns to this list.
					fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.llblank_map, obj);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
					// Set to 1 right before the location dialog opens.
					AppData.flag = 1;
					String jobsitename = sitename;
					String jobsiteadd = jobsite_address;
					if (AppData.updated_Jobsitename.equalsIgnoreCase("")) {
						jobsitename = sitename;
					} else {

						jobsitename = AppData.updated_Jobsitename;
					}
					if (AppData.updated_Jobsiteaddress.equalsIgnoreCase("")) {
						jobsiteadd = jobsite_address;
					} else {
						jobsiteadd = AppData.updated_Jobsiteaddress;
					}
					// The marker count is the number of tools loaded so far, for example 4 after a
					// reply with four posts. It is 0 while the request is still running or after
					// it failed before the list was replaced.
					int ToolMarker = 0;
					if(AppData.JobsiteDetails_list!=null)
						 ToolMarker = AppData.JobsiteDetails_list.size();

					((ToolActivity) getActivity()).ShowLocationDialog(true);
					((ToolActivity) getActivity()).setAddress(jobsiteadd, ToolMarker, jobsitename);

				}
			});

			tool_details_ibtnEdit = (ImageButton) getActivity().findViewById(
					R.id.tool_details_ibtnEdit);

			tool_details_ibtnEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// A permission value of "0" blocks the edit screen; any other value, including
					// an empty one, lets it open.
					if (AppData.permission_Jobsite_edit.equals("0")) {
						Prefs p = new Prefs(context);
						p.PermissionMsg(
								"You are not authorized to access this facility", "Note this: ");
					} else {
						Bundle arguments = new Bundle();
						arguments.putString("jobsite_id", jobsite_id);
						// Values an earlier edit saved take priority, as for the map.
						boolean edited = !AppData.updated_Jobsitename.equalsIgnoreCase("");
						arguments.putString("jobsite_title", edited ? AppData.updated_Jobsitename : sitename);
						arguments.putString("jobsite_address", edited ? AppData.updated_Jobsiteaddress : jobsite_address);
						arguments.putString("jobsite_incharge_name", edited ? AppData.updated_inchargename : jobsite_incharge_name);
						arguments.putString("jobsite_incharge_id", edited ? AppData.updated_inchargeid : jobsite_incharge_id);

						Edit_JobSite obj = new Edit_JobSite();
						fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.LL_panel_Body, obj);
						fragmentTransaction.addToBackStack(null);
						// The arguments are attached before commit, so they are present when
						// Edit_JobSite is created and its lifecycle starts.
						obj.setArguments(arguments);
						((ToolActivity) getActivity()).setObjectForEdit_JobSite(obj);

						fragmentTransaction.commit();
					}

				}
			});

		} else {
			Prefs objPrefs = new Prefs(context);
			objPrefs.Errormessage("You don't have internet connection.", "Internet Problem");
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Puts the host window into full screen and keeps the soft keyboard hidden while this
		// screen is shown.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Registers HockeyApp update checks once per creation; crash reporting is registered on
		// each resume instead.
		checkForUpdates();

		// The manager is saved so the click handlers can begin a new transaction for each screen
		// change.
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();

		// Starts each new instance with no edited values, so the arguments decide the name,
		// in-charge and address until an edit fills these fields.
		AppData.updated_Jobsitename = "";
		AppData.updated_inchargename = "";
		AppData.updated_Jobsiteaddress = "";

	}

	// ..............................checkForCrashes
	private void checkForCrashes() {
		// Registers HockeyApp crash reporting each time the fragment resumes.
		CrashManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	}

	// .............................checkForUpdates
	private void checkForUpdates() {
		UpdateManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");

	}

	/**
	 * Finds the activity's header views and sets the title, the transfer button and its click
	 * handler. It hides the second header button and asks the activity to hide its search button.
	 * Because it calls getActivity().findViewById, it needs the activity's layout to be in place,
	 * which holds from onActivityCreated onward.
	 */
	private void DisplayHeader() {
		header_RL_rightPannel = (RelativeLayout) getActivity().findViewById(
				R.id.header_RL_rightPannel);
		header_ibtn_rightPannel2 = (ImageButton) getActivity().findViewById(
				R.id.header_ibtn_rightPannel2);
		headerTitle = (TextView) getActivity().findViewById(R.id.header_tv_Title);

		header_RL_rightPannel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if ((AppData.permission_Jobsite_edit.equals("0"))) {
					Prefs p = new Prefs(context);
					p.PermissionMsg("You are not authorized to access this facility",
							"Note this: ");
				} else {
					String selected_flag = "";
					selected_tool_id = "";
					// Walks the holders in row order and reads the tool ID at the same index in
					// the list. With rows 0 and 2 ticked for IDs 12 and 30, the result is
					// "12,30,".
					for (int i = 0; i < objViewHolder.size(); i++) {
						CheckBox objchkTool2 = (CheckBox) objViewHolder.get(i).getv()
								.findViewById(R.id.delete_chk);

						if (objchkTool2.isChecked()) {
							selected_flag = "1";
							selected_tool_id = selected_tool_id
									+ AppData.JobsiteDetails_list.get(i).get(TAG_ID) + ",";
						}
					}
					// No tick found, so an alert asks for a selection instead of opening the
					// transfer screen.
					if (selected_flag.equalsIgnoreCase("")) {
						final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
						dialog.setContentView(R.layout.alert);
						TextView text = (TextView) dialog.findViewById(R.id.alertBody);
						text.setText("Please select tool to transfer.");
						final Button btnOk = (Button) dialog.findViewById(R.id.alertbtnOK);

						btnOk.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.cancel();
							}
						});
						dialog.show();
					} else {
						Bundle arguments = new Bundle();
						arguments.putString("selected_tool_id", selected_tool_id);
						arguments.putString("jobsite_id", jobsite_id);
						// Transfer_tool receives the comma-terminated ID list and the source
						// jobsite ID. The activity also gets a reference to it before it replaces
						// this screen on the back stack.
						Transfer_tool obj = new Transfer_tool();
						obj.setArguments(arguments);

						((ToolActivity) getActivity()).setObjectForTransfer_tool(obj);

						fragmentTransaction = fragmentManager.beginTransaction();

						fragmentTransaction.replace(R.id.LL_panel_Body, obj);
						fragmentTransaction.addToBackStack(null);
						fragmentTransaction.commit();
					}
				}
			}
		});

		header_ibtn_rightPannel2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only shows a toast naming the button; DisplayHeader hides this button further
				// down anyway.
				Toast.makeText(getActivity(), "header_ibtn_rightPannel2", Toast.LENGTH_SHORT)
						.show();

			}
		});

		headerTitle.setText("Tools in use");

		// The right header panel becomes the transfer button: visible, enabled and drawn with the
		// transfer image.
		header_RL_rightPannel.setVisibility(View.VISIBLE);
		header_RL_rightPannel.setBackgroundResource(R.drawable.transfer);
		header_RL_rightPannel.setEnabled(true);
		header_ibtn_rightPannel2.setVisibility(View.GONE);

		((ToolActivity) getActivity()).VisibleSearchButton(false);
	}

	/**
	 * Shows the message in the app's alert layout. Only the OK button closes it, because touches
	 * outside the dialog are ignored.
	 */
	private void Errormessage(String message) {
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.alert);
		TextView txtAlertBody = (TextView) dialog.findViewById(R.id.alertBody);
		txtAlertBody.setText(message);
		Button btnOk = (Button) dialog.findViewById(R.id.alertbtnOK);

		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Clears every background drawable's callback, depth first, then empties each ViewGroup.
	 * Children are visited before removeAllViews, so nested layouts are cleared too. A plain view
	 * only loses its background callback.
	 */
	protected void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Blocks the calling thread for one second and ignores interruption; both background tasks
	 * call it before doing their work.
	 */
	private void tareaLarga() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Looks for the file in tool/media under external storage, creating that directory if it is
	 * missing. It returns the file's absolute path, or an empty string when no such file exists.
	 */
	private String IsFileExist(String filename_) {
		File dirToCreate;
		File sdCard = Environment.getExternalStorageDirectory();
		try {
			dirToCreate = new File(sdCard.getAbsolutePath() + "/tool/media/");
		} catch (Exception e) {
			dirToCreate = null;
		}
		if (!dirToCreate.isDirectory())
			dirToCreate.mkdirs();

		File pathfile = new File(dirToCreate, filename_);
		Log.i("pathfile", pathfile.getAbsolutePath().toString());

		return pathfile.exists() ? pathfile.getAbsolutePath().toString() : "";
	}

	/**
	 * Writes the bitmap as a PNG into tool/media under external storage, under the given file
	 * name. If both sides are at least 800 pixels, it then shrinks the saved file in further
	 * passes.
	 */
	public void saveFile(Bitmap bmp, String filename) {
		File dirToCreate;
		File sdCard = Environment.getExternalStorageDirectory();

		try {
			dirToCreate = new File(sdCard.getAbsolutePath() + "/tool/media/");
		} catch (Exception e) {
			dirToCreate = null;
		}
		if (!dirToCreate.isDirectory())
			dirToCreate.mkdirs();

		File pathfile = new File(dirToCreate, filename);
		Log.i("pathfile", pathfile.getAbsolutePath().toString());
		if (!pathfile.exists()) {
			pathfile.delete();
		}

		Log.i("filePath", filename);

		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 95 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 95, bytes);
			pathfile.createNewFile();
			FileOutputStream fo = new FileOutputStream(pathfile);
			fo.write(bytes.toByteArray());
			fo.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			// The resize only runs when both sides reach 800; a 700x3000 bitmap is saved as it is.
			if (!(bmp.getWidth() >= 800 && bmp.getHeight() >= 800))
				return;
			BitmapFactory.Options bmpOptions;
			bmpOptions = new BitmapFactory.Options();
			bmpOptions.inSampleSize = 1;
			ByteArrayOutputStream bytes;

			// Re-decode with a growing sample size until the saved image is below 800x800
			while (bmp.getWidth() >= 800 && bmp.getHeight() >= 800) {
				// Each pass decodes the file that the previous pass wrote, so the reductions
				// compound. The loop ends as soon as either side drops below 800, which means the
				// other side can stay at 800 or more.
				bmpOptions.inSampleSize++;
				bmp = BitmapFactory.decodeFile(pathfile.getAbsolutePath().toString(),
						bmpOptions);
				try {
					bytes = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.PNG, 95, bytes);
					pathfile.createNewFile();
					FileOutputStream fo = new FileOutputStream(pathfile);
					fo.write(bytes.toByteArray());
					fo.close();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Logs the final sample size and width after the resize loop.
			Log.d("Tooldetails", "Resize: " + bmpOptions.inSampleSize + " width "
					+ Integer.toString(bmp.getWidth()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the rows from AppData.JobsiteDetails_list after each successful load. Entries are
	 * added in list order, so rows, holders and view[] share the list's indices.
	 */
	private void SetToolList() {

		// Must come first: Search sizes view[] to the current list, and the loop below fills
		// view[d] for every index.
		Search();
		unbindDrawables(llblank);
		objViewHolder = new ArrayList<ViewHolderTool>();
		if(AppData.JobsiteDetails_list!=null)
		for (int d = 0; d < AppData.JobsiteDetails_list.size(); d++) {

			LayoutInflater inflater = LayoutInflater.from(ctx);
			final View row = inflater.inflate(R.layout.jobsitedetails_row, null);

			llblank.addView(row);
			// Stored so that SearchEngine can add this exact row back after clearing the layout.
			view[d] = row;
			// The checkbox and the row carry their index as a string, for example "3" for the
			// fourth tool.
			row.findViewById(R.id.delete_chk).setTag("" + d);
			row.findViewById(R.id.jobsite_row_RLRow).setTag("" + d);
			ViewHolderTool obj = new ViewHolderTool(row);
			objViewHolder.add(obj);

			((TextView) objViewHolder.get(d).getv().findViewById(R.id.jobsiteDetail_ToolsName))
					.setText(AppData.JobsiteDetails_list.get(d).get(TAG_TOOLNAME));

		}

	}

	/**
	 * Resets the search field for a fresh list and allocates view[] at the list's size. The array
	 * must be allocated before SetToolList fills it and before any typing reaches SearchEngine.
	 */
	public void Search() {
		search = (EditText) getActivity().findViewById(R.id.edt_search);
		// The listener of an earlier load is removed, and the field cleared before this call's
		// listener is added. The text shown starts empty, so every row is visible.
		search.removeTextChangedListener(searchWatcher);
		search.setText("");
		// An EditText is not a ViewGroup, so this only clears its background drawable's callback.
		unbindDrawables(getActivity().findViewById(R.id.edt_search));
		view = new View[AppData.JobsiteDetails_list.size()];

		search.addTextChangedListener(searchWatcher = new TextWatcher() {

			// SearchEngine runs both here and in afterTextChanged, so each edit filters twice with
			// the same result.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				SearchEngine(search.getText().toString());

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				SearchEngine(search.getText().toString());
			}
		});
	}

	/**
	 * Empties llblank and re-adds, in list order, each row whose lower-cased tool name starts with
	 * the lower-cased key. "dr" keeps "Drill" but drops "Hand drill", and an empty key keeps every
	 * row.
	 */
	public void SearchEngine(String s_key) {
		llblank.removeAllViews();
		for (int i = 0; i < AppData.JobsiteDetails_list.size(); i++) {
			String f_name = AppData.JobsiteDetails_list.get(i).get(TAG_TOOLNAME).toLowerCase();

			if (f_name.startsWith(s_key.toLowerCase())) {
				llblank.addView(view[i]);
			}
		}

	}

	/* .........................DownloadImageTask........... */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * The image view that receives the downloaded picture in onPostExecute.
		 */
		ImageView bmImage;
		private ProgressDialog prDialog;
		String urldisplay;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prDialog = new ProgressDialog(getActivity());
			prDialog.setMessage("Loading ...Please Wait");
			prDialog.setIndeterminate(false);
			prDialog.setCancelable(true);
			prDialog.setCanceledOnTouchOutside(false);
			prDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					DownloadImageTask.this.cancel(true);
				}
			});
		}

		@Override
		protected Bitmap doInBackground(String... urls) {

			// Requests garbage collection and waits one second before opening the URL.
			System.gc();
			tareaLarga();

			// Kept in a field because onPostExecute derives the saved file name from it.
			urldisplay = urls[0];
			Bitmap mIcon11 = null;
			InputStream in;
			try {
				in = new java.net.URL(urldisplay).openStream();
				BitmapFactory.Options options = new BitmapFactory.Options();
				mIcon11 = BitmapFactory.decodeStream(in, null, options);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			// Returns null when opening or decoding the stream throws.
			return mIcon11;

		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// Scaled to exactly 161x124 without filtering, so the aspect ratio is not preserved in
			// the view. The full-size bitmap is what gets saved.
			bmImage.setImageBitmap(Bitmap.createScaledBitmap(result, 161, 124, false));
			String filename = urldisplay.substring(urldisplay.lastIndexOf("/") + 1);

			saveFile(result, filename);

		}
	}

	/**
	 * Loads the tools for this jobsite. onPreExecute shows a cancellable dialog, doInBackground
	 * posts the request and returns the body, and onPostExecute parses it on the main thread,
	 * fills the shared lists and builds the rows.
	 */
	public class JobsiteDetailsAsynTask extends AsyncTask<String, Integer, String> {

		private ProgressDialog pDialog;

		/**
		 * When the dialog is cancelled, AsyncTask calls this instead of onPostExecute, so the list
		 * and rows stay as they were.
		 */
		@Override
		protected void onCancelled() {

		}

		@Override
		protected String doInBackground(String... params) {
			tareaLarga();
			String strWhere = "";
			String strWhereValue = "";
			try {
				strWhere = where;
				// The jobsite name sent to the service is the edited name when one exists, so the
				// filter matches the renamed jobsite.
				strWhereValue = AppData.updated_Jobsitename.equalsIgnoreCase("") ? sitename : AppData.updated_Jobsitename;
			} catch (Exception e) {
				Log.e("Exception", " Exception :" + e);
			}
			try {
				HttpClient httpClient;
				HttpPost httpPost;

				httpClient = new DefaultHttpClient();
				httpPost = new HttpPost(AppData.ListToolURL);
				// The capacity of 1 is only an initial size; the list grows to hold the three form
				// fields.
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
				nameValuePair.add(new BasicNameValuePair(TAG_COMPANYID, AppData.CompanyID));
				nameValuePair.add(new BasicNameValuePair("where", strWhere));
				nameValuePair.add(new BasicNameValuePair("where_value", strWhereValue));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = httpClient.execute(httpPost);

				// The whole response body becomes the result that onPostExecute parses.
				return EntityUtils.toString(response.getEntity());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("IOException", " IOException" + e);
			} catch (Exception ex) {
				Log.e("Exception", " Exception :" + ex);
			}

			// Every failure ends here, and the null result makes onPostExecute show the connection
			// error.
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				// The dialog is dismissed first, so it closes on both success and error paths.
				pDialog.dismiss();
				// Reset before parsing, so a failed parse leaves this list empty instead of
				// holding the previous jobsite's tools.
				AppData.mArrToolList = new ArrayList<AllToolList>();
				JSONObject jsonObj = null;

				Log.e("result", "result : " + result);
				try {
					// Any exception here, including the one raised for a null body, shows
					// "Connection failed" and leaves the rows unchanged.
					jsonObj = new JSONObject(result);

				} catch (Exception e) {
					Log.e("result", "result : " + result + "AAAAXAX" + e.toString());
					Prefs objPrefs = new Prefs(context);
					objPrefs.Errormessage("Connection failed", "Internet Problem");
					return;
				}
				try {
					posts = jsonObj.getJSONArray(TAG_POSTS);
					// Replaced here on the main thread, not before the request, so until the new rows
					// are built the ticked rows still match the list the transfer handler reads.
					AppData.JobsiteDetails_list = new ArrayList<HashMap<String, String>>();

					// An empty posts array leaves both lists empty; SetToolList then builds no
					// rows.
					if (posts.length() > 0) {
						for (int i = 0; i < posts.length(); i++) {
							JSONObject c = posts.getJSONObject(i);

							// getString throws when a key is missing, which sends the whole reply
							// to the catch below, where the error is shown and the rows are not
							// rebuilt.
							String id = c.getString(TAG_ID); // tool_id
							String toolname = c.getString(TAG_TOOLNAME); // tool_name
							String categoryId = c.getString(TAG_CATID); // cat name
							String jobid = c.getString(TAG_JOBSITE); // jobsite
							String assigned = c.getString(TAG_ASSIGN);// assigned
																		// name
							String barcode = c.getString(TAG_BARCODE); // barcode
							String imagepath = c.getString(TAG_IMAGE_PATH); // imagename
							String date = c.getString(TAG_DATE); // date
							String status = c.getString(TAG_STATUS); // status
							String cid = c.getString(TAG_CID);
							String city = c.getString(TAG_CITY);
							// The jobsite, address, category and display-name fields are each read
							// twice; the second copies fill the later AllToolList arguments.
							String _Tooljobsite = c.getString(TAG_JOBSITE);
							String _Tooladdress = c.getString(TAG_CITY);
							String _Toolcat_name = c.getString(TAG_CATID);
							String _Tool_display_name = c.getString(TAG_ASSIGN);
							String no_of_tool_in_box=c.getString("no_of_tool_in_box");
							// Read as an int and then turned into a string, so a value of 1 is
							// stored as "1".
							String is_tool_box = Integer.toString(c.getInt("is_tool_box"));
							
							String tool_box_description = c.getString("tool_box_description");

							AllToolList objAllToolList = new AllToolList(id, toolname, categoryId,
									jobid, assigned, barcode, imagepath, date, status, cid,
									_Tooljobsite, _Tooladdress, _Toolcat_name, _Tool_display_name,false,no_of_tool_in_box,is_tool_box,tool_box_description);
							AppData.mArrToolList.add(objAllToolList);

							// Each row map holds the 11 fields that the rows, the transfer handler
							// and the map count read by key.
							HashMap<String, String> map = new HashMap<String, String>();

							map.put(TAG_ID, id); // tool_id
							map.put(TAG_TOOLNAME, toolname); // tool_name
							map.put(TAG_CATID, categoryId); // cat name
							map.put(TAG_JOBSITE, jobid); // jobsite
							map.put(TAG_ASSIGN, assigned);// assigned name
							map.put(TAG_BARCODE, barcode); // barcode
							map.put(TAG_IMAGE_PATH, imagepath); // imagename
							map.put(TAG_DATE, date); // date
							map.put(TAG_STATUS, status); // status
							map.put(TAG_CID, cid);
							map.put(TAG_CITY, city);

							AppData.JobsiteDetails_list.add(map);
						}

					}
				} catch (Exception e) {
					Log.e("result", "result : " + result + "AAAAXAX" + e.toString());
					Prefs objPrefs = new Prefs(context);
					objPrefs.Errormessage("Connection failed", "Internet Problem");
					return;

				}
				// Hides the progress bar and builds one row per loaded tool; this happens only
				// when every post parsed.
				pbar.setVisibility(View.GONE);
				SetToolList();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is cancellable but not by an outside touch. Cancelling it also cancels
			// the task, so a slow request can be abandoned.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading ...Please Wait");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					JobsiteDetailsAsynTask.this.cancel(true);
				}
			});
			pDialog.show();
		}

	}

}
