/*
 * Lists the company's contacts so one can be chosen as a jobsite's incharge. Each time the
 * fragment starts, a background task fetches the list into the shared AppData.ContactListAdmin.
 * One row is then built per contact, with the radio checked on the current incharge. The rows are
 * kept in view[] by list index, and typing in the search field removes them and adds back only
 * those whose name starts with the typed text. The row index is stored as a String tag on each row
 * and radio, for the host's click handler.
 */
package com.pelriria.jobsites;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
 * The company's contacts to choose a jobsite's incharge from (Add_JobSite, Edit_JobSite). A row tap
 * (ToolActivity.onClickSiteIncharge_row) sets AppData.SiteInchargeID and AppData.InchargeName and goes
 * back.
 */
public class SiteIncharge extends Fragment {

	private View current_xml_view;
	private Context context;
	private LinearLayout llblank;
	private EditText search;
	/**
	 * Row views indexed the same way as ContactListAdmin. SearchEngine adds these same views back
	 * instead of inflating new ones, so view[i] always shows entry i.
	 */
	private View[] view;

	private RelativeLayout header_RL_rightPannel;
	private ImageButton header_ibtn_rightPannel2;
	private TextView headerTitle;

	private static final String TAG_POSTS = "posts";
	/**
	 * Key used both to read each JSON item and to store it in the contact map.
	 */
	private static final String TAG_ID = "ID";
	private static final String TAG_NAME = "display_name";
	ToolActivity obj1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			obj1 = (ToolActivity) activity;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		current_xml_view = inflater.inflate(R.layout.site_incharge, container, false);
		context = getActivity();
		return current_xml_view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		checkForUpdates();
	}

	@Override
	public void onResume() {
		super.onResume();
		checkForCrashes();
	}

	@Override
	public void onStart() {
		super.onStart();
		DisplayHeader();
		// Looked up through the activity on every start, because the view may have been inflated
		// again.
		llblank = (LinearLayout) getActivity().findViewById(R.id.llblank);
		search = (EditText) getActivity().findViewById(R.id.edt_search);

		// Reloads on every start. Without a connection only the message shows, and the list area
		// stays as laid out.
		if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
			new LoadInchargeList().execute();
		} else {
			new Prefs(context).Errormessage("You don't have internet connection.", "Internet Problem");
		}
	}

	private void DisplayHeader() {
		header_RL_rightPannel = (RelativeLayout) getActivity().findViewById(R.id.header_RL_rightPannel);
		header_ibtn_rightPannel2 = (ImageButton) getActivity().findViewById(R.id.header_ibtn_rightPannel2);
		headerTitle = (TextView) getActivity().findViewById(R.id.header_tv_Title);

		headerTitle.setText("Site Incharge");
		header_RL_rightPannel.setVisibility(View.GONE);
		header_ibtn_rightPannel2.setVisibility(View.GONE);
		((ToolActivity) getActivity()).VisibleSearchButton(false);
	}

	private void checkForCrashes() {
		CrashManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	}

	private void checkForUpdates() {
		UpdateManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	}

	public void onClickSiteIncharge_row(View v, int index) {
		// index must be a position in ContactListAdmin, matching the tag set on the row. The ID
		// and name written here are what the form screens read in onStart after the back step.
		AppData.SiteInchargeID = AppData.ContactListAdmin.get(index).get(TAG_ID);
		AppData.InchargeName = AppData.ContactListAdmin.get(index).get(TAG_NAME);
		((ToolActivity) getActivity()).onBackPressed();
	}

	private void SetInchargeList() {
		// Cleared first, so a reload does not stack new rows on top of the old ones.
		llblank.removeAllViews();
		// Sized to the current list, so SearchEngine's index i always refers to a row built in
		// this pass.
		view = new View[AppData.ContactListAdmin.size()];
		for (int d = 0; d < AppData.ContactListAdmin.size(); d++) {
			View v = LayoutInflater.from(context).inflate(R.layout.site_incharge_row, null);
			llblank.addView(v);
			view[d] = v;
			// The index is stored as a String, for example "3", on both the row and its radio.
			v.setTag("" + d);
			RadioButton radio = (RadioButton) v.findViewById(R.id.radio_jobsite);
			radio.setTag("" + d);
			// Only the contact whose ID equals SiteInchargeID is checked; when SiteInchargeID is
			// null, equals returns false and no radio is checked. For example, if it is "12", only
			// the row with ID "12" starts checked.
			radio.setChecked(AppData.ContactListAdmin.get(d).get(TAG_ID).equals(AppData.SiteInchargeID));
			((TextView) v.findViewById(R.id.siteInchage_Name)).setText(AppData.ContactListAdmin.get(d).get(TAG_NAME));
		}

		// Cleared before the new watcher is added, so the list starts unfiltered.
		search.setText("");
		search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Each edit filters the full list again from the start.
				SearchEngine(s.toString());
			}
		});
	}

	/** Case-insensitive prefix match on the contact's name. */
	public void SearchEngine(String s_key) {
		// An empty key matches every name, because startsWith("") is true. A key of "jo" shows
		// "John" and "joan" but not "Bajo". This must run only after SetInchargeList has filled
		// view[].
		llblank.removeAllViews();
		for (int i = 0; i < AppData.ContactListAdmin.size(); i++) {
			if (AppData.ContactListAdmin.get(i).get(TAG_NAME).toLowerCase().startsWith(s_key.toLowerCase())) {
				llblank.addView(view[i]);
			}
		}
	}

	public class LoadInchargeList extends AsyncTask<String, Void, String> {

		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading ...Please Wait");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// A new list replaces the shared one before the fetch, so rows from an earlier load
			// never mix with these. Items parsed before a JSONException are kept.
			AppData.ContactListAdmin = new ArrayList<HashMap<String, String>>();
			JSONObject json = new JSONParser().getJSONFromUrl(AppData.adminInchargeUrl + "?company_id="
					+ AppData.CompanyID);
			try {
				JSONArray posts = json.getJSONArray(TAG_POSTS);
				for (int i = 0; i < posts.length(); i++) {
					JSONObject c = posts.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					// Only the ID and display name are kept from each item.
					map.put(TAG_ID, c.getString(TAG_ID));
					map.put(TAG_NAME, c.getString(TAG_NAME));
					AppData.ContactListAdmin.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The result is not used; the list reaches the UI through AppData.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			// Runs on the UI thread after the dialog is dismissed, so the rows can be built here.
			SetInchargeList();
		}
	}
}
