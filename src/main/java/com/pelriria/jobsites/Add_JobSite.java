/*
 * Collects a new jobsite's name and address, lets the user go to SiteIncharge to choose an
 * incharge, and posts the form from a background task. The two screens share state through static
 * AppData fields: onCreate clears them once, SiteIncharge writes them when a row is tapped, and
 * onStart reads them each time this fragment comes back to the front. The Done button checks for
 * blank fields and for a connection before it starts AddJobsiteAsyntask. The task's onPostExecute
 * reads the server's message_code and either leaves the screen or shows an error.
 */
package com.pelriria.jobsites;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriria.R;
import com.pelriria.ToolActivity;
import com.pelriria.others.AppData;
import com.pelriria.others.ConnectionDetector;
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
import org.json.JSONObject;

/**
 * New jobsite: name, address and a site incharge picked in SiteIncharge (AppData.SiteInchargeID and
 * AppData.InchargeName), posted to AppData.AddJobsiteURL. On success it goes back to the screen that
 * opened it.
 */
public class Add_JobSite extends Fragment {

	private View current_xml_view;
	/**
	 * The host activity, captured in onCreateView. Prefs uses it for the error dialogs, including
	 * the ones shown from the task's onPostExecute.
	 */
	private Context context;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	private RelativeLayout header_RL_rightPannel;
	private ImageButton header_ibtn_rightPannel2;
	private TextView headerTitle;

	private EditText edtName;
	private EditText edtAddress;
	private TextView tvSiteIncharge;
	private Button btnDone;
	/**
	 * The trimmed field text, set by the Done handler before the task starts. doInBackground reads
	 * these fields on its worker thread, so each request carries the values from the tap that
	 * started it.
	 */
	private String name, address;

	/**
	 * Key of the wrapper object in the server's JSON reply; the task reads message_code from
	 * inside it.
	 */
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
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		current_xml_view = inflater.inflate(R.layout.add_jobsite, container, false);
		context = getActivity();
		return current_xml_view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags act on the whole host window, not only on this fragment's view.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		checkForUpdates();
		// Kept so that the incharge label's listener in onStart can open SiteIncharge.
		fragmentManager = getFragmentManager();

		// A new jobsite starts without an incharge (Edit_ToolBox opens this screen without clearing it).
		AppData.SiteInchargeID = null;
		// onCreate runs once per fragment instance and does not run again when SiteIncharge's back
		// step restores this screen, so a contact picked there survives. While the ID is null,
		// onStart leaves the label at its layout text.
		AppData.InchargeName = "";
	}

	@Override
	public void onResume() {
		super.onResume();
		checkForCrashes();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The header belongs to the activity and other screens change it, so it is set again on
		// every start.
		DisplayHeader();

		// The views are found through the activity, which works because the fragment's view is
		// attached by the time onStart runs. They are looked up on every start because returning
		// from the back stack inflates a new view.
		edtName = (EditText) getActivity().findViewById(R.id.addJobsite_edtJOBSITENAME);
		edtAddress = (EditText) getActivity().findViewById(R.id.addJobsite_edtAddress);
		tvSiteIncharge = (TextView) getActivity().findViewById(R.id.addSite_tvSiteIncharge);
		btnDone = (Button) getActivity().findViewById(R.id.addJobsite_btnDone);

		// Back from SiteIncharge: show the contact picked there.
		if (AppData.SiteInchargeID != null) {
			tvSiteIncharge.setText(AppData.InchargeName);
		}

		// Replaces the body panel with SiteIncharge and adds the transaction to the back stack, so
		// SiteIncharge's onBackPressed brings this screen back. The host receives the new instance
		// before commit.
		tvSiteIncharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SiteIncharge obj = new SiteIncharge();
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.LL_panel_Body, obj);
				fragmentTransaction.addToBackStack(null);
				((ToolActivity) getActivity()).setObjectForSiteIncharge(obj);
				fragmentTransaction.commit();
			}
		});

		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes a whitespace-only entry count as blank. For example, a name of "
				// " becomes "" and brings up the error dialog, and nothing is sent.
				name = edtName.getText().toString().trim();
				address = edtAddress.getText().toString().trim();
				if (name.equals("") || address.equals("")) {
					new Prefs(context).Errormessage("Please enter jobsite name and address.");
				} else if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
					// A new task is created on each tap because an AsyncTask instance can be
					// executed only once.
					new AddJobsiteAsyntask().execute();
				} else {
					new Prefs(context).Errormessage("You don't have internet connection.", "Internet Problem");
				}
			}
		});
	}

	/**
	 * Hides both right-side header controls and the search button. Other screens, such as
	 * Transfer_tool, turn the right panel on.
	 */
	private void DisplayHeader() {
		header_RL_rightPannel = (RelativeLayout) getActivity().findViewById(R.id.header_RL_rightPannel);
		header_ibtn_rightPannel2 = (ImageButton) getActivity().findViewById(R.id.header_ibtn_rightPannel2);
		headerTitle = (TextView) getActivity().findViewById(R.id.header_tv_Title);

		headerTitle.setText("New Jobsite");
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

	/**
	 * The varargs are not used; the request takes name and address from the fragment's fields.
	 */
	public class AddJobsiteAsyntask extends AsyncTask<String, Void, String> {

		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading ...Please Wait");
			pDialog.setIndeterminate(false);
			// Because the dialog is not cancelable, the back key cannot close it while the request
			// runs.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread. Any failure while building or sending the request is caught
			// and gives null, which onPostExecute reports as "Connection failed".
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(AppData.AddJobsiteURL);
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("jobsite", name));
				nameValuePair.add(new BasicNameValuePair("address", address));
				// With no incharge picked, the field is sent as an empty string.
				nameValuePair.add(new BasicNameValuePair("jobsite_incharge_id",
						AppData.SiteInchargeID == null ? "" : AppData.SiteInchargeID));
				nameValuePair.add(new BasicNameValuePair("company_id", AppData.CompanyID));
				nameValuePair.add(new BasicNameValuePair("user_id", AppData.UserID));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = httpClient.execute(httpPost);
				// The whole response body goes as text to onPostExecute.
				return EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any branch, so every outcome closes it.
			pDialog.dismiss();
			String status;
			try {
				// A null result, or a reply without a posts object holding message_code, throws
				// here and ends in the catch.
				status = new JSONObject(result).getJSONObject(TAG_POSTS).getString("message_code");
			} catch (Exception e) {
				new Prefs(context).Errormessage("Connection failed", "Internet Problem");
				return;
			}
			// "1" added, "2" the company has a jobsite of that name
			if (status.equals("1")) {
				((ToolActivity) getActivity()).onBackPressed();
			} else if (status.equals("2")) {
				new Prefs(context).Errormessage("Jobsite already exists.");
			} else {
				// Any other code, for example "0", shows a generic error and leaves the form as it
				// is.
				new Prefs(context).Errormessage("Sorry,error occurred.");
			}
		}
	}
}
