/*
 * Moves the tools that were ticked in the previous screen to another of the company's jobsites.
 * Each time the fragment starts, LoadJobsiteList fetches the company's jobsites except the current
 * one into AppData.arrJobsitelistTransfer, and SetJobsiteList shows one radio row per entry. The
 * host's click handler calls onClickTransferTool with a row index; that records the chosen
 * jobsite's ID and leaves only its radio checked. The header's right panel becomes a done button.
 * It needs a choice and a connection before TransferToolAsyntask posts the tool IDs and the
 * target, and on success an alert's OK returns to the previous screen.
 */
package com.pelriria.jobsites;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriria.R;
import com.pelriria.ToolActivity;
import com.pelriria.others.AppData;
import com.pelriria.others.ConnectionDetector;
import com.pelriria.others.JSONParser;
import com.pelriria.others.Jobsite;
import com.pelriria.others.Prefs;

import java.util.ArrayList;
import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moves the tools ticked in JobsiteDetails (argument selected_tool_id "a,b,") from the jobsite
 * jobsite_id to another jobsite of the company, picked by radio (ToolActivity.onClickTransferTool), and
 * confirmed with the header's done button (AppData.TransferToolURL).
 */
public class Transfer_tool extends Fragment {

	private View current_xml_view;
	/**
	 * The host activity, used for Prefs messages and for the success dialog.
	 */
	private Context context;
	private LinearLayout llblank;
	/**
	 * One radio per row in list order, so a position in this list is also a position in
	 * arrJobsitelistTransfer.
	 */
	private ArrayList<RadioButton> radios;
	/**
	 * Both come from the arguments. selected_tool_id is sent exactly as given, for example "a,b,".
	 */
	private String selected_tool_id, jobsite_id;
	/**
	 * An empty string means no target has been chosen; the done button checks for this.
	 */
	private String selected_jobsite_id = "";

	private RelativeLayout header_RL_rightPannel;
	private ImageButton header_ibtn_rightPannel2;
	private TextView headerTitle;

	private static final String TAG_POSTS = "posts";
	ToolActivity obj1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Keeps the host as a ToolActivity. If the host is of another type, the exception is
			// caught and obj1 stays null.
			obj1 = (ToolActivity) activity;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		current_xml_view = inflater.inflate(R.layout.transfer_tool, container, false);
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
		// Read once in onCreate; they stay the same while the fragment lives.
		selected_tool_id = getArguments().getString("selected_tool_id");
		jobsite_id = getArguments().getString("jobsite_id");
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
		llblank = (LinearLayout) getActivity().findViewById(R.id.llblank);
		// Reset because the reload below rebuilds the rows with no radio checked, and a choice
		// kept from before would no longer show.
		selected_jobsite_id = "";

		if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
			new LoadJobsiteList().execute();
		} else {
			new Prefs(context).Errormessage("You don't have internet connection.", "Internet Problem");
		}
	}

	private void DisplayHeader() {
		header_RL_rightPannel = (RelativeLayout) getActivity().findViewById(R.id.header_RL_rightPannel);
		header_ibtn_rightPannel2 = (ImageButton) getActivity().findViewById(R.id.header_ibtn_rightPannel2);
		headerTitle = (TextView) getActivity().findViewById(R.id.header_tv_Title);

		// The header panel belongs to the activity, so this screen sets its own listener on every
		// start.
		header_RL_rightPannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, a tap before any row has been picked shows "Please select jobsite."
				// and sends nothing.
				if (selected_jobsite_id.equals("")) {
					new Prefs(context).Errormessage("Please select jobsite.");
				} else if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
					new TransferToolAsyntask().execute();
				} else {
					new Prefs(context).Errormessage("You don't have internet connection.", "Internet Problem");
				}
			}
		});

		headerTitle.setText("Transfer to");
		header_RL_rightPannel.setVisibility(View.VISIBLE);
		// Made visible and given the done image here, because other screens hide this panel.
		header_RL_rightPannel.setBackgroundResource(R.drawable.done_btn);
		header_RL_rightPannel.setEnabled(true);
		header_ibtn_rightPannel2.setVisibility(View.GONE);
		((ToolActivity) getActivity()).VisibleSearchButton(false);
	}

	private void checkForCrashes() {
		CrashManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	}

	private void checkForUpdates() {
		UpdateManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	}

	/** Picks the jobsite of row index as the target: only its radio stays checked. */
	public void onClickTransferTool(View v, int index) {
		// index must be a position in arrJobsitelistTransfer; radios was built in the same order.
		// For example, with rows A, B and C, a tap on B (index 1) stores B's ID, checks radio 1
		// and unchecks radios 0 and 2.
		selected_jobsite_id = AppData.arrJobsitelistTransfer.get(index).getJobID();
		for (int i = 0; i < radios.size(); i++) {
			radios.get(i).setChecked(i == index);
		}
	}

	private void SetJobsiteList() {
		// Cleared first, so a reload does not add a second set of rows.
		llblank.removeAllViews();
		// Rebuilt together with the rows, so the indexes of both stay in step.
		radios = new ArrayList<RadioButton>();
		for (int d = 0; d < AppData.arrJobsitelistTransfer.size(); d++) {
			View v = LayoutInflater.from(context).inflate(R.layout.transfer_tool_row, null);
			llblank.addView(v);
			v.setTag("" + d);
			RadioButton radio = (RadioButton) v.findViewById(R.id.radio_jobsite);
			radio.setTag("" + d);
			// The radio's own text shows the jobsite name; no radio starts checked.
			radio.setText(AppData.arrJobsitelistTransfer.get(d).getJobSite());
			radios.add(radio);
		}
	}

	public class LoadJobsiteList extends AsyncTask<String, Void, String> {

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
			// every jobsite of the company but the one the tools are at
			AppData.arrJobsitelistTransfer = new ArrayList<Jobsite>();
			// The list is fetched with the company ID as a query parameter.
			JSONObject json = new JSONParser().getJSONFromUrl(AppData.JobsiteListURL + "?company_id="
					+ AppData.CompanyID);
			try {
				JSONArray posts = json.getJSONArray(TAG_POSTS);
				for (int i = 0; i < posts.length(); i++) {
					JSONObject c = posts.getJSONObject(i);
					// IDs are compared as strings. For example, with jobsite_id "7", the item
					// whose id is "7" is skipped.
					if (!c.getString("id").equals(jobsite_id)) {
						AppData.arrJobsitelistTransfer.add(new Jobsite(c.getString("id"), c.getString("jobsite"), c
								.getString("address"), c.getString("company_id"), c.getString("user_id"), c
								.getString("jobsite_incharge_id"), c.getString("jobsite_incharge_name"), c
								.getString("cnt_tool"), false));
					}
				}
			} catch (JSONException e) {
				// Items parsed before a missing field or malformed item are kept, and parsing
				// stops at that point.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			// Builds the rows on the UI thread after the progress dialog closes.
			SetJobsiteList();
		}
	}

	public class TransferToolAsyntask extends AsyncTask<String, Void, String> {

		/**
		 * A new dialog is made by each task instance, so each run shows and closes its own.
		 */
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
		protected String doInBackground(String... params) {
			// Any failure while sending is caught, and the null that results is reported as
			// "Connection failed".
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(AppData.TransferToolURL);
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("tool_id", selected_tool_id));
				// Never empty at this point, because the done handler starts the task only after a
				// choice.
				nameValuePair.add(new BasicNameValuePair("jobsite_id", selected_jobsite_id));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = httpClient.execute(httpPost);
				return EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			String status;
			try {
				// A null result, or a reply without posts.message_code, throws and ends in the
				// catch.
				status = new JSONObject(result).getJSONObject(TAG_POSTS).getString("message_code");
			} catch (Exception e) {
				new Prefs(context).Errormessage("Connection failed", "Internet Problem");
				return;
			}
			// This screen treats every code other than "1" as the same generic error.
			if (!status.equals("1")) {
				new Prefs(context).Errormessage("Sorry,error occurred.");
				return;
			}
			// The success alert is shown only for code "1". Its OK button closes the dialog and
			// goes back.
			final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
			dialog.setContentView(R.layout.alert);
			((ImageView) dialog.findViewById(R.id.alertError)).setImageResource(R.drawable.success_icon);
			((TextView) dialog.findViewById(R.id.alertTitle)).setText("Success");
			((TextView) dialog.findViewById(R.id.alertBody)).setText("Tools transferred successfully.");
			dialog.findViewById(R.id.alertbtnOK).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					// back to the jobsite, which reloads its tools
					((ToolActivity) getActivity()).onBackPressed();
				}
			});
			dialog.show();
			// A tap outside the alert does not close it.
			dialog.setCanceledOnTouchOutside(false);
		}
	}
}
