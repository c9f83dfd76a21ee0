/*
 * Shows one maintenance record from the fragment arguments and posts its completion with the
 * edited comment. onAttach keeps the host as context, onActivityCreated copies the argument
 * strings into fields, and onStart then fills the views from those fields and wires the buttons,
 * so the fields must be set before onStart runs. Complete checks for a non-blank comment and for
 * connectivity, then runs CompleteMaintenance, which posts the record and goes back on success.
 * The comments button swaps the body for ViewComments, carrying only the tool id.
 */
package com.pelriria.maintenance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriria.R;
import com.pelriria.ToolActivity;
import com.pelriria.others.AppData;
import com.pelriria.others.ConnectionDetector;
import com.pelriria.others.Prefs;
import com.squareup.picasso.Picasso;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment showing one tool under maintenance (photo, name, start date, comment), opened from a
 * row of UnderMainTenance. Complete closes the maintenance with the comment and returns to the
 * list; the comments button opens ViewComments for the tool.
 */
public class UnderMainTenanceDetails extends Fragment {

	/**
	 * Key of the object that wraps the complete endpoint's reply; onPostExecute reads message_code
	 * and msg from inside it.
	 */
	private static final String TAG_POSTS = "posts";

	private View current_xml_view;
	private Context context;
	/**
	 * Set in onAttach, where the cast makes attaching to any host other than ToolActivity fail at
	 * once.
	 */
	ToolActivity obj1;

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	private RelativeLayout header_RL_rightPannel;
	private ImageButton header_ibtn_rightPannel2;
	private TextView headerTitle;

	private EditText edtComment;

	/**
	 * These start as "" and are overwritten in onActivityCreated; a key missing from the bundle
	 * yields null, which is why the image URL is tested for null before loading.
	 */
	private String MaintenanceID = "";
	private String ToolID = "";
	private String ToolName = "";
	private String StartDate = "";
	private String Comment = "";
	private String ImgURL = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the Prefs alerts raised by the Complete button and by CompleteMaintenance.
		context = activity;
		try {
			obj1 = (ToolActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ToolActivity");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		current_xml_view = inflater.inflate(R.layout.maintainance_details,
				container, false);
		return current_xml_view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fullscreen and hidden soft input are set on the host activity's window, so they stay in
		// force after this fragment leaves.
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		checkForUpdates();
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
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

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When no arguments were set this is null, the first getString throws, the catch swallows
		// it and every field stays "".
		Bundle bundle = this.getArguments();
		try {
			// TID is the maintenance record's id, TTOOLID the tool's (AppData.MaintenanceToolID
			// holds the last row's id, not the tapped one).
			MaintenanceID = bundle.getString("TID");
			ToolID = bundle.getString("TTOOLID");
			ToolName = bundle.getString("TNAME");
			StartDate = bundle.getString("TDATE");
			Comment = bundle.getString("TCOMMENT");
			ImgURL = bundle.getString("TIMGURL");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The header is redone on each start so the title and hidden panels belong to this screen
		// even after returning from ViewComments.
		DisplayHeader();
		try {
			((ToolActivity) getActivity()).activeMaintananceIcon();
		} catch (Exception e) {
			e.printStackTrace();
		}

		((TextView) getActivity().findViewById(R.id.maintanance_txtToolNAME))
				.setText(ToolName);
		((TextView) getActivity().findViewById(R.id.maintainance_date))
				.setText(StartDate);
		// Kept in a field because the Complete listener reads the box at click time, not at start.
		edtComment = (EditText) getActivity().findViewById(
				R.id.maintanance_comment);
		// The stored comment only prefills the box; what is sent is whatever the box holds when
		// Complete is pressed.
		edtComment.setText(Comment);

		ImageView ivTool = (ImageView) getActivity().findViewById(
				R.id.maintanance_ivtoolIMG);
		// With no URL nothing is loaded and the ImageView keeps the layout's image; otherwise the
		// noimage placeholder shows until Picasso finishes.
		if (ImgURL != null && ImgURL.length() > 0) {
			Picasso.with(getActivity()).load(ImgURL)
					.placeholder(R.drawable.noimage).into(ivTool);
		}

		Button btnComplete = (Button) getActivity().findViewById(
				R.id.maintanance_btnComplete);
		btnComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes a blank entry such as "   " count as empty, so it is refused with
				// an alert and no request is made.
				String comment = edtComment.getText().toString().trim();
				if (comment.length() == 0) {
					new Prefs(context).Errormessage("Please enter comment.");
					return;
				}
				ConnectionDetector cd = new ConnectionDetector(getActivity());
				Boolean isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					// The trimmed comment reaches doInBackground as params[0].
					new CompleteMaintenance().execute(comment);
				} else {
					new Prefs(context).Errormessage(
							"You don't have internet connection.",
							"Internet Problem");
				}
			}
		});

		Button btnComments = (Button) getActivity().findViewById(
				R.id.comment_butt);
		btnComments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle arguments = new Bundle();
				arguments.putString("key_tool_id", ToolID);
				ViewComments objViewComments = new ViewComments();
				// A new transaction is begun on every click because a committed one cannot be
				// committed again; addToBackStack(null) lets back return to these details.
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.LL_panel_Body, objViewComments);
				fragmentTransaction.addToBackStack(null);
				// Arguments are set before the commit so ViewComments finds the tool id when it is
				// created.
				objViewComments.setArguments(arguments);
				fragmentTransaction.commit();
			}
		});
	}

	private void DisplayHeader() {
		header_RL_rightPannel = (RelativeLayout) getActivity().findViewById(
				R.id.header_RL_rightPannel);
		header_ibtn_rightPannel2 = (ImageButton) getActivity().findViewById(
				R.id.header_ibtn_rightPannel2);
		headerTitle = (TextView) getActivity().findViewById(
				R.id.header_tv_Title);

		// Empty listeners replace whatever the previous screen put on these shared header views,
		// so a click on the hidden panels does nothing here.
		header_RL_rightPannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		header_ibtn_rightPannel2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		headerTitle.setText("Maintenance Details");
		header_RL_rightPannel.setVisibility(View.INVISIBLE);
		header_ibtn_rightPannel2.setVisibility(View.INVISIBLE);
		// hides the search button and shows the back button
		((ToolActivity) getActivity()).VisibleSearchButton(false);
	}

	/**
	 * Posts the maintenance record's id, the tool id, the comment and the current user to the
	 * complete endpoint; on success goes back to the list, which loads again.
	 */
	public class CompleteMaintenance extends AsyncTask<String, Void, String> {
		/**
		 * Created in onPreExecute and dismissed first thing in onPostExecute, so this
		 * non-cancelable dialog covers the whole request.
		 */
		private ProgressDialog pDialog;

		@Override
		protected String doInBackground(String... params) {
			// Stays null when any step throws, and onPostExecute reports null as a connection
			// failure.
			String result = null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(AppData.CompleteMaintenanceURL);

				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				// Form fields: id is the maintenance record, tool_id the tool, comment the trimmed
				// text and user_id the signed-in user.
				nameValuePair.add(new BasicNameValuePair("id", MaintenanceID));
				nameValuePair.add(new BasicNameValuePair("tool_id", ToolID));
				nameValuePair.add(new BasicNameValuePair("comment", params[0]));
				nameValuePair.add(new BasicNameValuePair("user_id", AppData.UserID));

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = httpClient.execute(httpPost);
				// The whole body is returned as a string; parsing happens on the UI thread in
				// onPostExecute.
				result = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			try {
				if (result == null) {
					new Prefs(context).Errormessage("Connection failed",
							"Internet Problem");
					return;
				}
				// Expects {"posts":{"message_code":...,"msg":...}}; a missing key or a non-JSON
				// body throws JSONException, which is shown as a connection failure below.
				JSONObject c = new JSONObject(result).getJSONObject(TAG_POSTS);
				// Only a code of "1" counts as success; any other code shows the server's msg and
				// keeps the user on this screen.
				if (c.getString("message_code").equalsIgnoreCase("1")) {
					// back to the list, which loads again in its onStart
					getActivity().onBackPressed();
				} else {
					new Prefs(context).Errormessage(c.getString("msg"));
				}
			} catch (JSONException e) {
				Log.e("JSONException", "JSONException : " + e);
				new Prefs(context).Errormessage("Connection failed",
						"Internet Problem");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading ...Please Wait");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the back key cannot dismiss the dialog while the post runs.
			pDialog.setCancelable(false);
			pDialog.show();
		}
	}
}
