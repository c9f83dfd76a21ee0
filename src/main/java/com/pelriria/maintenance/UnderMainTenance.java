/*
 * Fetches the company's tools under maintenance from a URL each time the fragment starts, stores
 * them in the static AppData.MaintenanceList, and builds one row view per entry in the activity's
 * llblank container. onStart sets up the shared header, clears the container and runs MyAsyncTask
 * when a connection is present. The task parses the JSON into string maps with reordered dates,
 * then calls setMaintenanceList on the UI thread. setMaintenanceList first re-arms the search
 * field through Search, which sizes the view array that the rows are stored in. SearchEngine later
 * re-adds the stored rows whose tool name matches the typed text, and UnderMainTenancerowClick
 * copies one entry into a Bundle for a details fragment.
 */
package com.pelriria.maintenance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelriria.R;
import com.pelriria.ToolActivity;
import com.pelriria.others.AppData;
import com.pelriria.others.ConnectionDetector;
import com.pelriria.others.JSONParser;
import com.pelriria.others.Prefs;
import com.pelriria.others.ViewHolderTool;
import com.pelriria.tools.Add_NewTool;

import java.util.ArrayList;
import java.util.HashMap;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be a ToolActivity, since header, search button and details hand-off are
 * all reached by casting getActivity() to it.
 */
public class UnderMainTenance extends Fragment {
	// JSON node keys
	private static final String TAG_POSTS = "posts";
	/**
	 * Each key names a field in the JSON posts and is reused as the key in the row maps, so the
	 * row click reads back the same names that parsing wrote.
	 */
	private static final String TAG_TOOLNAME = "tool_name";
	private static final String TAG_TOOLID = "tool_id";
	private static final String TAG_ID = "id";
	private static final String TAG_COMPANYID = "company_id";
	private static final String TAG_STARTDATE = "started_date";
	private static final String TAG_ENDDATE = "end_date";
	private static final String TAG_COMMENT = "comment";
	private static final String TAG_STATUS = "status";
	private static final String TAG_CATNAME = "cat_name";
	private static final String TAG_CITY = "address";
	private static final String TAG_ASSIGN = "display_name";
	private static final String TAG_JOBSITE = "jobsite";
	private static final String TAG_IMAGE_PATH = "image_path";

	public Add_NewTool ObjAdd_NewTool;
	/**
	 * Written on the background thread and holds the array of the latest load.
	 */
	JSONArray posts = null;
	private Context ctx;
	private TextView headerTitle;
	ListAdapter adapter;
	TextView tvNoTools;
	private String urlUnderMaintanance;

	private LinearLayout llblank;

	/**
	 * getActivity() returns null while the fragment is being constructed, so this is set for real
	 * in onAttach; the Prefs error dialogs use it.
	 */
	Context context = getActivity();

	private ImageButton ibtnAdd;

	private ImageButton ibtnBack;

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	private EditText search;
	/**
	 * Kept so the next Search call can detach the previous listener before adding a new one.
	 */
	private TextWatcher searchWatcher;
	// rows of the list, kept so the search can re-add the matching ones
	private View[] view;

	private View current_xml_view;

	private RelativeLayout header_RL_rightPannel;

	private ImageButton header_ibtn_rightPannel2;
	/**
	 * One holder per row, in the same order as AppData.MaintenanceList.
	 */
	private ArrayList<ViewHolderTool> objViewHolder;
	ToolActivity obj1;
	
	private TextView header_tv_emailText;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		try {
			// A non-ToolActivity host fails here at once with a message naming the activity,
			// rather than later at one of the many casts.
			obj1 = (ToolActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ToolActivity");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The rows are not added to this view but to llblank, which is looked up in the activity's
		// layout.
		current_xml_view = inflater.inflate(R.layout.all_tools, container,
				false);
		// Used by setMaintenanceList to inflate each row.
		ctx = getActivity();
		return current_xml_view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
        super.onPause();
  }
	@Override
	
	public void onStart() {

		super.onStart();
		DisplayHeader();
		// reset the image URL used by the image loader
		AppData.imgURL = null;
		// Rows from an earlier visit are detached here, so a reload never stacks a second copy of
		// the list.
		llblank = (LinearLayout) getActivity().findViewById(R.id.llblank);
		unbindDrawables(llblank);
		// A failure to highlight the maintenance icon is only printed, so the load still goes
		// ahead.
		try {
			((ToolActivity) getActivity()).activeMaintananceIcon();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// With ToolMaintenanceURL U and CompanyID 7, the request goes to U?company_id=7.
		urlUnderMaintanance=AppData.ToolMaintenanceURL+"?company_id="+AppData.CompanyID;
		
		ConnectionDetector cd = new ConnectionDetector(getActivity());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		try {
			if (isInternetPresent) {
				new MyAsyncTask().execute(urlUnderMaintanance);

			} else {
				// Without a connection no task is started, so llblank stays empty and only the
				// error dialog appears.
				Prefs objPrefs = new Prefs(context);
				objPrefs.Errormessage("You don't have internet connection.",
						"Internet Problem");
			}
		} catch (Exception e) {
			// Covers any exception while starting the task.
			Prefs objPrefs = new Prefs(context);
			objPrefs.Errormessage("Connection failed.", "Internet Problem");
		}
		
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The flags apply to the host activity's window, so fullscreen and a hidden keyboard hold
		// for every screen in it.
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		checkForUpdates();
		// Kept for the row click, which opens its own transaction each time.
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		checkForCrashes();
	}

	/**
	 * Runs on every resume, while the update check runs once per creation.
	 */
	private void checkForCrashes() {
		CrashManager.register(getActivity(),
				"YOUR_HOCKEYAPP_APP_ID");
	}

	private void checkForUpdates() {
		UpdateManager.register(getActivity(),
				"YOUR_HOCKEYAPP_APP_ID");
	}

	/**
	 * Row click method for Under Maintanance list.
	 * @param v
	 * @param position
	 */
	public void UnderMainTenancerowClick(View v, int position) {
		
		// position indexes AppData.MaintenanceList; a new load replaces that list as soon as it
		// starts, so an index is only meaningful against the last completed load.
		Bundle arguments = new Bundle();
		// / Start Date
		arguments.putString("TDATE",
				AppData.MaintenanceList.get(position).get(TAG_STARTDATE));
		// / Comment
		arguments.putString("TCOMMENT",
				AppData.MaintenanceList.get(position).get(TAG_COMMENT));
		// / ID
		arguments.putString("TID",
				AppData.MaintenanceList.get(position).get(TAG_ID));
		// / ToolName
		arguments.putString("TNAME",
				AppData.MaintenanceList.get(position).get(TAG_TOOLNAME));

		// / ToolID
		arguments.putString("TTOOLID",
				AppData.MaintenanceList.get(position).get(TAG_TOOLID));

		// / Image URL
		arguments.putString("TIMGURL",
				AppData.MaintenanceList.get(position).get(TAG_IMAGE_PATH));

		// / Assigned To
		arguments.putString("TASSIGN",
				AppData.MaintenanceList.get(position).get(TAG_ASSIGN));

		// / JOBSITE
		arguments.putString("TJOBSITE",
				AppData.MaintenanceList.get(position).get(TAG_JOBSITE));

		// / COMPANY ID
		arguments.putString("TCOMPANYID",
				AppData.MaintenanceList.get(position).get(TAG_COMPANYID));

		// / STATUS
		arguments.putString("TSTATUS",
				AppData.MaintenanceList.get(position).get(TAG_STATUS));

		// / CITY/ADDRESS
		arguments.putString("TCITY",
				AppData.MaintenanceList.get(position).get(TAG_CITY));

		UnderMainTenanceDetails obj = new UnderMainTenanceDetails();
		// A fresh transaction is needed because a committed one cannot be reused.
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.LL_panel_Body, obj);
		// Lets the back key return to this list.
		fragmentTransaction.addToBackStack(null);
		// Arguments are set before commit, so the details fragment has them when it is created.
		obj.setArguments(arguments);
		((ToolActivity) getActivity())
				.setObjectForUnderMainTenanceDetails(obj);
		fragmentTransaction.commit();

	}

	/**
	 * Finds the header views in the activity layout and sets title and buttons for this screen;
	 * the right panel's click does nothing and the second button only shows a toast, and both are
	 * hidden.
	 */
	private void DisplayHeader() {
		header_RL_rightPannel = ((RelativeLayout) getActivity().findViewById(
				R.id.header_RL_rightPannel));

		header_ibtn_rightPannel2 = ((ImageButton) getActivity().findViewById(
				R.id.header_ibtn_rightPannel2));

		headerTitle = ((TextView) getActivity().findViewById(
				R.id.header_tv_Title));

		// header functions
		header_RL_rightPannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		header_ibtn_rightPannel2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Toast.makeText(getActivity(), "header_ibtn_rightPannel2",
						Toast.LENGTH_SHORT).show();
			}
		});
		headerTitle.setText("Under Maintenance");
		header_RL_rightPannel.setVisibility(View.INVISIBLE);
		header_RL_rightPannel.setBackgroundResource(R.drawable.addnewtool_btn);
		header_RL_rightPannel.setEnabled(true);
		header_ibtn_rightPannel2.setVisibility(View.INVISIBLE);
		((ToolActivity)getActivity()).VisibleSearchButton(false);
		((ToolActivity)getActivity()).inVisibleSearchButtonANDBackButton(true);

	
	}

	public void Search() {
		// Called from setMaintenanceList on each completed load.
		search = ((EditText) getActivity().findViewById(R.id.edt_search));
		// The listener of an earlier load is removed and the reset happens before the new one is
		// added, so clearing the field does not trigger a filter pass.
		search.removeTextChangedListener(searchWatcher);
		search.setText("");
		unbindDrawables(getActivity().findViewById(R.id.edt_search));
		// Sized to the list length at this moment; setMaintenanceList fills it right after, so
		// each index matches a list entry.
		view = new View[AppData.MaintenanceList.size()];
		// Both callbacks filter, so each edit runs SearchEngine twice; the result is the same
		// because each pass starts from an empty container.
		search.addTextChangedListener(searchWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				SearchEngine(search.getText().toString());

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				SearchEngine(search.getText().toString());
			}
		});

	}

	/**
	 * Rebuilds llblank from the stored rows, keeping list order, for tool names that start with
	 * the key regardless of case; "dr" keeps "Drill" and "drum" but not "Hand drill", and an empty
	 * key brings back every row.
	 */
	public void SearchEngine(String s_key) {
		llblank.removeAllViews();
		for (int i = 0; i < AppData.MaintenanceList.size(); i++) {
			String f_name = AppData.MaintenanceList.get(i).get(TAG_TOOLNAME)
					.toLowerCase();
			if (f_name.startsWith(s_key.toLowerCase())) {

				llblank.addView(view[i]);
			}
		}
	}

	/**
	 * Walks the tree depth-first, clearing each background's callback, then removes the children
	 * of every group on the way back; the passed view must not be null.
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
	 * Delays the request by one second on the worker thread; an interruption just ends the wait
	 * early.
	 */
	private void tareaLarga() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Inflates one row per maintenance entry into llblank and fills in the
	 * tool name and start date.
	 */
	private void setMaintenanceList() {
		
		// Must run first: it allocates the view array that rows are stored into below and clears
		// the search text so all rows show.
		Search();
		unbindDrawables(llblank);
		objViewHolder = new ArrayList<ViewHolderTool>();
		// After any load this list exists, because doInBackground assigns it before parsing.
		if(AppData.MaintenanceList != null){
		for (int d = 0; d < AppData.MaintenanceList.size(); d++) {
			
			View v = LayoutInflater.from(ctx).inflate(R.layout.under_maintenance_row, null);
			llblank.addView(v);
			view[d] = v;

			// Tags the row with its index as a string, such as "3" for the fourth entry, matching
			// the position used on click.
			v.findViewById(R.id.maintenance_RLRow).setTag(d + "");

			ViewHolderTool obj = new ViewHolderTool(v);
			objViewHolder.add(obj);
						
			((TextView) objViewHolder.get(d).getv()
					.findViewById(R.id.maintenance_txtid)).setText(AppData.MaintenanceList
					.get(d).get(TAG_TOOLNAME));
		
			((TextView) objViewHolder.get(d).getv()
					.findViewById(R.id.maintenance_tvStartDate)).setText(AppData.MaintenanceList
					.get(d).get(TAG_STARTDATE));

		}}

	}

	/**
	 * onPreExecute shows a dialog, doInBackground fills the list and returns null or an error
	 * text, and onPostExecute builds the rows and reports any error.
	 */
	public class MyAsyncTask extends AsyncTask<String, Integer, String> {
		/** progress dialog shown while the list is loading. */
		private ProgressDialog pDialog;

		@Override
		protected String doInBackground(String... params) {
			/**
			 * Loads the maintenance list from the given URL into
			 * AppData.MaintenanceList, turning the dates from yyyy-mm-dd into
			 * dd-mm-yyyy.
			 */
			tareaLarga();
			String url = params[0];

			// Replaced before parsing, so a failed load leaves an empty or partial list, never the
			// old one.
			AppData.MaintenanceList = new ArrayList<HashMap<String, String>>();

			// Creating JSON Parser instance
			JSONParser jparser = new JSONParser();

			// getting JSON string from URL
			JSONObject jsonObj = jparser.getJSONFromUrl(url);
			try {
				// Getting Array of POSTS
				posts = jsonObj.getJSONArray(TAG_POSTS);
				// An empty array gives an empty list, a null result and no message.
				if (posts.length() > 0) {

					// looping through all posts
					for (int i = 0; i < posts.length(); i++) {
						JSONObject c = posts.getJSONObject(i);
						// Overwritten for each post, so after the loop it holds the last entry's
						// id.
						AppData.MaintenanceToolID = c.getString(TAG_ID);
						String toolid = c.getString(TAG_TOOLID);
						String companyId = c.getString(TAG_COMPANYID);
						String startDate = c.getString(TAG_STARTDATE);
						// Splits a yyyy-mm-dd value and rebuilds it as dd-mm-yyyy. A value with
						// fewer than two dashes throws ArrayIndexOutOfBoundsException, which the
						// RuntimeException catch below reports, so loading stops and keeps only
						// the rows parsed before it.
						String[] startDateArray = startDate.split("-");
						String startdate = startDateArray[2] + "-"+startDateArray[1] + "-"
								+startDateArray[0];
						// Follows the same rule as the start date: "a-b-c" becomes "c-b-a", and
						// parts after the third are dropped.
						String endDate = c.getString(TAG_ENDDATE);
						String[] endDateArray = endDate.split("-");
						String enddate = endDateArray[2] + "-"+endDateArray[1] + "-"
								+endDateArray[0];
						String status = c.getString(TAG_STATUS);
						String comment = c.getString(TAG_COMMENT);
						String catName = c.getString(TAG_CATNAME);
						String city = c.getString(TAG_CITY);
						String assign = c.getString(TAG_ASSIGN);
						String jobsite = c.getString(TAG_JOBSITE);
						String imgurl = c.getString(TAG_IMAGE_PATH);
						// getString throws JSONException for a missing key, ending the loop with
						// the rows read so far.
						String toolname = c.getString(TAG_TOOLNAME);

						// tmp hashmap for single data
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						map.put(TAG_ID, AppData.MaintenanceToolID);
						map.put(TAG_TOOLID, toolid);
						map.put(TAG_COMPANYID, companyId);
						map.put(TAG_STARTDATE, startdate);
						map.put(TAG_ENDDATE, enddate);
						map.put(TAG_COMMENT, comment);
						map.put(TAG_STATUS, status);
						map.put(TAG_CATNAME, catName);
						map.put(TAG_CITY, city);
						map.put(TAG_ASSIGN, assign);
						map.put(TAG_JOBSITE, jobsite);
						map.put(TAG_IMAGE_PATH, imgurl);
						map.put(TAG_TOOLNAME, toolname);
						AppData.MaintenanceList.add(map);

					}

				}
			} catch (JSONException e) {
				Log.e("JSONException", " JSONException" + e);
				e.printStackTrace();
				return "Connection failed.";
			} catch (RuntimeException e) {
				Log.e("RuntimeException", " RuntimeException" + e);
				e.printStackTrace();
				return "Connection failed.";
			}
			// Null tells onPostExecute the load succeeded.
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				// Rows are built even after a failure, so any entries parsed before the error
				// still show.
				setMaintenanceList();
				pDialog.dismiss();
				// A list that could not be loaded or read whole is reported, whatever rows it gave.
				if (result != null) {
					// Uses the activity stored in onAttach.
					new Prefs(context).Errormessage(result, "Internet Problem");
				}
		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading ...Please Wait");
			pDialog.setIndeterminate(false);
			// The back key can cancel, but a touch outside cannot.
			pDialog.setCancelable(true);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					// The interrupt ends tareaLarga's sleep early; a cancelled task skips
					// onPostExecute and runs the empty onCancelled, so no rows are built.
					MyAsyncTask.this.cancel(true);
				}
			});
			pDialog.show();
		}

	}

}
