/*
 * Lists a tool's service records fetched from the history service and shows one record's details
 * in a dialog when its row is tapped. The arguments supply the title and tool id, which
 * onActivityCreated reads before onStart uses them. onStart sets the header, clears llblank and
 * starts LoadHistroy if a connection exists. LoadHistroy's background step rebuilds the shared
 * AppData.ServiceHistroy, and its onPostExecute adds one row per record tagged with its index.
 * onServiceHistroyClick looks a record up by that index in the same shared list.
 */
package com.pelriria.tools;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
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
 * A tool's service history ("TitleName", "ToolId"): one row per record of historylist.php with its
 * service name and date; a row shows the record's comment.
 */
public class Service_Histroy extends Fragment {

	private TextView headerTitle;
	private RelativeLayout header_RL_rightPannel;
	private ImageButton header_ibtn_rightPannel2;
	private View current_xml_view;
	private Context context;
	private Context ctx;
	private LinearLayout llblank;
	/**
	 * Read from the fragment's arguments; TitleName is shown above the list and ToolId selects
	 * which tool's history is requested.
	 */
	private String TitleName, ToolId;
	ToolActivity obj1;

	private static final String TAG_POSTS = "posts";
	private static final String TAG_SERVICE_NAME = "service_name";
	private static final String TAG_DATE = "date";
	private static final String TAG_COMMENT = "comment";
	private static final String TAG_CONTENT = "content";
	private static final String TAG_DISPLAYNAME = "display_name";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			obj1 = (ToolActivity) activity;
			// Registers this fragment with the activity as soon as it is attached, before any view
			// exists.
			obj1.setObjectForService_Histroy(this);
		} catch (ClassCastException e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		current_xml_view = inflater.inflate(R.layout.service_histroy, container, false);
		ctx = getActivity();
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
		// The crash check is registered again on each resume.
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
		Bundle bundle = getArguments();
		// onActivityCreated runs before onStart, so both values are set by the time onStart shows
		// the title and starts the load.
		TitleName = bundle.getString("TitleName");
		ToolId = bundle.getString("ToolId");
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
		((TextView) getActivity().findViewById(R.id.sHistroy_Title)).setText(TitleName);
		llblank = (LinearLayout) getActivity().findViewById(R.id.llblank);
		// Cleared before each load. onPostExecute only appends, so without this a second onStart
		// would list every record twice.
		llblank.removeAllViews();
		ConnectionDetector cd = new ConnectionDetector(getActivity());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			new LoadHistroy().execute();
		} else {
			// Without a connection the list stays empty and only the error message appears.
			new Prefs(context).Errormessage("You don't have internet connection.", "Internet Problem");
		}
	}

	/**
	 * Retitles the shared header and hides its right-hand panel, second button and search button
	 * for this screen.
	 */
	private void DisplayHeader() {
		header_RL_rightPannel = (RelativeLayout) getActivity().findViewById(R.id.header_RL_rightPannel);
		header_ibtn_rightPannel2 = (ImageButton) getActivity().findViewById(R.id.header_ibtn_rightPannel2);
		headerTitle = (TextView) getActivity().findViewById(R.id.header_tv_Title);
		headerTitle.setText("Service History");
		header_RL_rightPannel.setVisibility(View.GONE);
		header_ibtn_rightPannel2.setVisibility(View.GONE);
		((ToolActivity) getActivity()).VisibleSearchButton(false);
	}

	/**
	 * Loads the tool's records from AppData.ToolHistoryURL into AppData.ServiceHistroy.
	 */
	public class LoadHistroy extends AsyncTask<String, Void, String> {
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
			// Replaced before the fetch, so a failed request leaves an empty list rather than
			// another tool's records.
			AppData.ServiceHistroy = new ArrayList<HashMap<String, String>>();
			JSONObject jsonObj = new JSONParser().getJSONFromUrl(AppData.ToolHistoryURL + "?tool_id=" + ToolId);
			try {
				JSONArray posts = jsonObj.getJSONArray(TAG_POSTS);
				for (int i = 0; i < posts.length(); i++) {
					JSONObject c = posts.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					// Each record needs all five keys. If one is missing, getString throws, and
					// the loop stops with only the earlier records kept.
					map.put(TAG_SERVICE_NAME, c.getString(TAG_SERVICE_NAME));
					map.put(TAG_DATE, c.getString(TAG_DATE));
					map.put(TAG_COMMENT, c.getString(TAG_COMMENT));
					map.put(TAG_CONTENT, c.getString(TAG_CONTENT));
					map.put(TAG_DISPLAYNAME, c.getString(TAG_DISPLAYNAME));
					AppData.ServiceHistroy.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the rows are inflated, so the empty list is briefly
			// visible while the rows are added.
			pDialog.dismiss();
			for (int d = 0; d < AppData.ServiceHistroy.size(); d++) {
				View v = LayoutInflater.from(ctx).inflate(R.layout.service_histroy_row, null);
				llblank.addView(v);
				// The index string d lets a click find its record in AppData.ServiceHistroy, which
				// onServiceHistroyClick receives as index.
				v.findViewById(R.id.sHistroy_row_RLRow).setTag(d + "");
				((TextView) v.findViewById(R.id.sHistroy_row_txtHistroyName)).setText(AppData.ServiceHistroy.get(d).get(TAG_SERVICE_NAME));
				((TextView) v.findViewById(R.id.sHistroy_row_txtHistroyDate)).setText(AppData.ServiceHistroy.get(d).get(TAG_DATE));
			}
		}
	}

	/**
	 * Shows what the record says: its content as the title, its comment and who made it.
	 */
	public void onServiceHistroyClick(View v, int index) {
		// index must be a valid position in AppData.ServiceHistroy, the list this fragment's last
		// load filled.
		HashMap<String, String> record = AppData.ServiceHistroy.get(index);
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.alert);
		((TextView) dialog.findViewById(R.id.alertTitle)).setText(record.get(TAG_CONTENT));
		((TextView) dialog.findViewById(R.id.alertBody)).setText(record.get(TAG_COMMENT) + "\n" + record.get(TAG_DISPLAYNAME));
		Button btnOk = (Button) dialog.findViewById(R.id.alertbtnOK);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// OK only closes the dialog; nothing on the list changes.
				dialog.cancel();
			}
		});
		dialog.show();
	}
}
