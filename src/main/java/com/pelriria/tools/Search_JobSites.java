/*
 * Fetches the company's jobsites from the jobsite service, lets the user filter them by typing,
 * and opens the tool search for the one picked. onStart checks connectivity and starts
 * LoadJobList. Its background step rebuilds the shared AppData.JobSitesSearchList, and its
 * onPostExecute calls LoadJobSiteList, which installs the search watcher through Search and
 * inflates one row per entry into llblank. The inflated rows are kept in the view array, so
 * SearchEngine can re-add the matching ones without inflating them again. A row click reads the
 * same shared list by index and replaces the body panel with Search_tools.
 */
package com.pelriria.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriria.R;
import com.pelriria.ToolActivity;
import com.pelriria.others.AppData;
import com.pelriria.others.ConnectionDetector;
import com.pelriria.others.JSONParser;
import com.pelriria.others.Prefs;

import java.util.ArrayList;
import java.util.HashMap;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The company's jobsites for the search by jobsite. A row opens Search_tools with the tools at
 * that jobsite ("JB.jobsite" and the jobsite name, as the jobsite screen filters them).
 */
public class Search_JobSites extends Fragment {
	private View current_xml_view;
	private LinearLayout llblank;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private RelativeLayout header_RL_rightPannel;
	private ImageButton header_ibtn_rightPannel2;
	private TextView headerTitle;
	ToolActivity toolActivity;
	private Context ctx;
	private Context context;
	private EditText search;
	private TextWatcher searchWatcher;
	/**
	 * One inflated row per entry of AppData.JobSitesSearchList, at the same index; Search
	 * reallocates it to the list's size before any row is stored.
	 */
	private View[] view;
	LinearLayout LLSearchContact;
	ImageView imgNOTool;

	JSONArray posts = null;

	private static final String TAG_POSTS = "posts";
	private static final String TAG_ID = "id";
	private static final String TAG_JOBSITE = "jobsite";
	private static final String TAG_CITY = "address";

	// #################### Activity life cycle methods ####################

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			toolActivity = (ToolActivity) activity;
		} catch (ClassCastException e) {

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		current_xml_view = inflater.inflate(R.layout.search_jobsites,
				container, false);
		ctx = getActivity();
		context = getActivity();
		return current_xml_view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fragmentManager = getFragmentManager();
		// Row clicks begin a new transaction of their own, so this one only needs fragmentManager
		// to be set.
		fragmentTransaction = fragmentManager.beginTransaction();
		DisplayHeader();
	}

	@Override
	public void onStart() {
		super.onStart();
		LLSearchContact = (LinearLayout) getActivity().findViewById(
				R.id.LLSearchContact2);
		imgNOTool = (ImageView) getActivity().findViewById(
				R.id.search_jobsites_nmgNOTool);
		try {
			((ToolActivity) getActivity()).activeToolIcon();
		} catch (Exception e) {
			e.printStackTrace();
		}

		llblank = (LinearLayout) getActivity().findViewById(R.id.llblank);
		// Empties llblank before each load, so coming back from the back stack does not stack a
		// second copy of the rows under the first.
		unbindDrawables(llblank);
		ConnectionDetector cd = new ConnectionDetector(getActivity());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		// Without a connection no load starts, and llblank stays empty after the message is shown.
		if (isInternetPresent) {
			new LoadJobList().execute();
		} else {
			Prefs pObj = new Prefs(context);
			pObj.Errormessage("You don't have internet connection.",
					"Internet Problem");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		checkForUpdates();
	}

	@Override
	public void onResume() {
		super.onResume();
		checkForCrashes();
	}

	private void checkForCrashes() {
		// Registered on every resume, so the crash check runs each time the screen comes back to
		// the front.
		CrashManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	}

	private void checkForUpdates() {
		UpdateManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	}

	/**
	 * Retitles the activity's shared header for this screen and hides its right-hand buttons and
	 * search button, which other screens may have left visible.
	 */
	private void DisplayHeader() {
		header_RL_rightPannel = (RelativeLayout) getActivity().findViewById(
				R.id.header_RL_rightPannel);
		header_ibtn_rightPannel2 = (ImageButton) getActivity().findViewById(
				R.id.header_ibtn_rightPannel2);
		headerTitle = (TextView) getActivity().findViewById(
				R.id.header_tv_Title);

		headerTitle.setText("Jobsites");
		header_RL_rightPannel.setVisibility(View.GONE);
		header_ibtn_rightPannel2.setVisibility(View.GONE);
		((ToolActivity) getActivity()).VisibleSearchButton(false);
	}

	/**
	 * Depth first: it detaches each background's callback and empties every child group before the
	 * parent's removeAllViews, so no view in the old tree still references its drawables.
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

	// #################### rows of the jobsite list ####################
	private void LoadJobSiteList() {
		// Must come first, because Search sizes view to the freshly loaded list. With the old
		// array, view[i] could run past its end when the new list is longer.
		Search();
		unbindDrawables(llblank);
		for (int i = 0; i < AppData.JobSitesSearchList.size(); i++) {
			View v = LayoutInflater.from(ctx).inflate(
					R.layout.search_jobsites_row, null);
			llblank.addView(v);
			view[i] = v;
			// The tag is the row's index into JobSitesSearchList and view, and it stays the same
			// while the search hides other rows, so a click still maps to the right jobsite.
			v.findViewById(R.id.search_jobsites_row_RLRow).setTag("" + i);
			((TextView) v.findViewById(R.id.search_jobsites_row_txtJobsitesName))
					.setText(AppData.JobSitesSearchList.get(i).get(TAG_JOBSITE));
			((TextView) v.findViewById(R.id.search_jobsites_row_txtJobsitesAdress))
					.setText(AppData.JobSitesSearchList.get(i).get(TAG_CITY));
		}
	}

	// #################### filter the rows by the search box ####################
	public void Search() {
		search = (EditText) getActivity().findViewById(R.id.edt_search);
		// The old watcher is removed before the text is cleared. Otherwise setText("") would fire
		// afterTextChanged and run SearchEngine against the previous view array.
		search.removeTextChangedListener(searchWatcher);
		search.setText("");
		view = new View[AppData.JobSitesSearchList.size()];
		search.addTextChangedListener(searchWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so the row list always matches the box's current
				// contents.
				SearchEngine(search.getText().toString());
			}
		});
	}

	/**
	 * Prefix match that ignores case. With key "ma", "Main Yard" is shown and "Old Main" is not.
	 * An empty key matches every row, because any string starts with "".
	 */
	public void SearchEngine(String s_key) {
		llblank.removeAllViews();
		for (int i = 0; i < AppData.JobSitesSearchList.size(); i++) {
			String f_name = AppData.JobSitesSearchList.get(i).get(TAG_JOBSITE)
					.toLowerCase();
			if (f_name.startsWith(s_key.toLowerCase())) {
				// Re-adds the same View objects kept from LoadJobSiteList, so filtering never
				// inflates new rows and each row keeps its tag.
				llblank.addView(view[i]);
			}
		}
	}

	// #################### call the service and parse the json ####################
	public class LoadJobList extends AsyncTask<String, Void, String> {

		private ProgressDialog pDialog;

		@Override
		protected String doInBackground(String... params) {
			// Only the company id is sent; the service decides which jobsites belong to it.
			String url = AppData.JobsiteListURL + "?company_id="
					+ AppData.CompanyID;
			// The list is replaced before the fetch, so a failed or empty response leaves it empty
			// rather than holding the previous company's jobsites.
			AppData.JobSitesSearchList = new ArrayList<HashMap<String, String>>();
			JSONObject jsonObj = new JSONParser().getJSONFromUrl(url);
			try {
				posts = jsonObj.getJSONArray(TAG_POSTS);
				for (int i = 0; i < posts.length(); i++) {
					JSONObject c = posts.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(TAG_ID, c.getString(TAG_ID));
					map.put(TAG_JOBSITE, c.getString(TAG_JOBSITE));
					map.put(TAG_CITY, c.getString(TAG_CITY));
					AppData.JobSitesSearchList.add(map);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Rows are built on the UI thread here, after the background step has filled the
			// shared list.
			LoadJobSiteList();
			pDialog.dismiss();
			// An empty list, whether from the service or from a failed parse, shows the no-tool
			// image and hides the search box, since there is nothing to filter.
			if (AppData.JobSitesSearchList.size() == 0) {
				imgNOTool.setVisibility(View.VISIBLE);
				LLSearchContact.setVisibility(View.GONE);
			} else {
				imgNOTool.setVisibility(View.GONE);
				LLSearchContact.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading ...Please Wait");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
	}

	/**
	 * position is an index into AppData.JobSitesSearchList. The jobsite name, not its id, is
	 * passed as the filter value for the "JB.jobsite" column.
	 */
	public void SearchJobsitesrowClick(View v, int position) {
		Bundle arguments = new Bundle();
		arguments.putString("where", "JB.jobsite");
		arguments.putString("where_value", AppData.JobSitesSearchList
				.get(position).get(TAG_JOBSITE));

		Search_tools tools = new Search_tools();
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.LL_panel_Body, tools);
		// Added to the back stack, so Back returns to this list, whose onStart then reloads it.
		fragmentTransaction.addToBackStack(null);
		// Set before commit, while the new fragment is not yet attached, so Search_tools can read
		// its filter from its arguments.
		tools.setArguments(arguments);
		try {
			((ToolActivity) getActivity()).setObjectonSearch_tools(tools);
		} catch (Exception e) {
			e.printStackTrace();
		}
		fragmentTransaction.commit();
	}
}
