/*
 * Edits an existing jobsite. The name and address fields start from the arguments, and the
 * incharge can be replaced through SiteIncharge. onCreate seeds the shared AppData incharge fields
 * from the arguments, SiteIncharge overwrites them when a contact is picked, and onStart shows the
 * current name each time the fragment returns. Done checks for blank fields and for a connection,
 * then EditJobsiteAsyntask posts the record. A success code copies the saved values into AppData
 * before going back.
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
 * Edits a jobsite opened from JobsiteDetails (arguments jobsite_id, jobsite_title, jobsite_address,
 * jobsite_incharge_name, jobsite_incharge_id). Saves to AppData.EditJobsiteURL; on success the new
 * values go to AppData.updated_Jobsitename, updated_Jobsiteaddress, updated_inchargename and
 * updated_inchargeid, which JobsiteDetails shows and hands to the next edit, and it goes back.
 */
public class Edit_JobSite extends Fragment {

	private View current_xml_view;
	/**
	 * The host activity, used for the Prefs error dialogs, including those shown from the task.
	 */
	private Context context;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	private RelativeLayout header_RL_rightPannel;
	private ImageButton header_ibtn_rightPannel2;
	private TextView headerTitle;

	private EditText edtName;
	private EditText edtAddress;
	private TextView tvIncharge;
	private Button btnDone;
	/**
	 * jobsite_id comes from the arguments in onCreate. name and address are trimmed in the Done
	 * handler and read by the task on its worker thread.
	 */
	private String jobsite_id, name, address;

	/**
	 * Key of the wrapper object in the server's JSON reply that holds message_code.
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
		current_xml_view = inflater.inflate(R.layout.edit_jobsite, container, false);
		// Captured here because onPostExecute and the click handlers need a Context for Prefs.
		context = getActivity();
		// The saved text of the fields replaces these when the view comes back from SiteIncharge.
		((EditText) current_xml_view.findViewById(R.id.editJobsite_edtJOBSITENAME)).setText(getArguments()
				.getString("jobsite_title"));
		((EditText) current_xml_view.findViewById(R.id.editJobsite_edtAddress)).setText(getArguments().getString(
				"jobsite_address"));
		return current_xml_view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		checkForUpdates();
		// Kept for the SiteIncharge transaction opened from the incharge label.
		fragmentManager = getFragmentManager();

		// Read once and sent back as "id", so the server knows which record to update.
		jobsite_id = getArguments().getString("jobsite_id");
		// The current incharge stays unless another is picked in SiteIncharge; "null" means none.
		AppData.SiteInchargeID = getArguments().getString("jobsite_incharge_id");
		AppData.InchargeName = getArguments().getString("jobsite_incharge_name");
		// The comparison ignores case, so "NULL" also shows as "NA". Only the name is replaced;
		// the ID is left exactly as the arguments gave it.
		if ("null".equalsIgnoreCase(AppData.InchargeName)) {
			AppData.InchargeName = "NA";
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		checkForCrashes();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The header is shared with other screens, so it is set again on every start.
		DisplayHeader();

		// Looked up on every start, because returning from SiteIncharge gives the fragment a new
		// view.
		edtName = (EditText) getActivity().findViewById(R.id.editJobsite_edtJOBSITENAME);
		edtAddress = (EditText) getActivity().findViewById(R.id.editJobsite_edtAddress);
		tvIncharge = (TextView) getActivity().findViewById(R.id.editJobsite_spinnerAssign);
		btnDone = (Button) getActivity().findViewById(R.id.editJobsite_ibtnDone);

		// Set on every start, so a name picked in SiteIncharge shows once its back step returns
		// here.
		tvIncharge.setText(AppData.InchargeName);
		// Opens SiteIncharge in the body panel. The back stack entry lets that screen's
		// onBackPressed return here, and the host receives the instance before commit.
		tvIncharge.setOnClickListener(new View.OnClickListener() {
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
				// Trimming makes whitespace-only input count as blank; such input shows the error
				// and sends nothing.
				name = edtName.getText().toString().trim();
				address = edtAddress.getText().toString().trim();
				if (name.equals("") || address.equals("")) {
					new Prefs(context).Errormessage("Please enter jobsite name and address.");
				} else if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
					// A fresh task each time, since an AsyncTask instance can be executed only
					// once.
					new EditJobsiteAsyntask().execute();
				} else {
					new Prefs(context).Errormessage("You don't have internet connection.", "Internet Problem");
				}
			}
		});
	}

	/**
	 * Hides the right-side header controls and the search button that other screens may have
	 * turned on.
	 */
	private void DisplayHeader() {
		header_RL_rightPannel = (RelativeLayout) getActivity().findViewById(R.id.header_RL_rightPannel);
		header_ibtn_rightPannel2 = (ImageButton) getActivity().findViewById(R.id.header_ibtn_rightPannel2);
		headerTitle = (TextView) getActivity().findViewById(R.id.header_tv_Title);

		headerTitle.setText("Edit Jobsite");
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
	 * Its varargs are unused; the request is built from the fragment's fields and from AppData.
	 */
	public class EditJobsiteAsyntask extends AsyncTask<String, Void, String> {

		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading ...Please Wait");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the back key cannot leave the screen while the request is
			// running.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Any failure while sending is caught, and the null that results makes onPostExecute
			// show "Connection failed".
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(AppData.EditJobsiteURL);
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("id", jobsite_id));
				nameValuePair.add(new BasicNameValuePair("jobsite", name));
				nameValuePair.add(new BasicNameValuePair("address", address));
				// Sends whichever ID AppData holds at this point: the one from the arguments or
				// one picked later in SiteIncharge.
				nameValuePair.add(new BasicNameValuePair("jobsite_incharge_id", AppData.SiteInchargeID));
				nameValuePair.add(new BasicNameValuePair("company_id", AppData.CompanyID));
				nameValuePair.add(new BasicNameValuePair("user_id", AppData.UserID));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = httpClient.execute(httpPost);
				// The response body goes as text to onPostExecute.
				return EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed first, so every branch below closes the dialog.
			pDialog.dismiss();
			String status;
			try {
				// A null result, or a reply without posts.message_code, throws and is reported as
				// a connection failure.
				status = new JSONObject(result).getJSONObject(TAG_POSTS).getString("message_code");
			} catch (Exception e) {
				new Prefs(context).Errormessage("Connection failed", "Internet Problem");
				return;
			}
			// "1" saved, "2" another of the company's jobsites has that name
			if (status.equals("1")) {
				// Copied before onBackPressed, so the values are in place when the previous screen
				// comes back.
				AppData.updated_Jobsitename = name;
				AppData.updated_Jobsiteaddress = address;
				AppData.updated_inchargename = AppData.InchargeName;
				AppData.updated_inchargeid = AppData.SiteInchargeID;
				((ToolActivity) getActivity()).onBackPressed();
			} else if (status.equals("2")) {
				new Prefs(context).Errormessage("Jobsite already exists.");
			} else {
				// Any other code, for example "0", shows a generic error and keeps the form open.
				new Prefs(context).Errormessage("Sorry,error occurred.");
			}
		}
	}
}
