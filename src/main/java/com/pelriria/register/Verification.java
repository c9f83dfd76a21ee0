/*
 * Lets the user submit the emailed code or ask for another, both through SendCode. Submit passes
 * the verify URL and the typed code, while resend passes only the resend URL. The task tells the
 * two apart by argument count, posts the user id (and the code when present), and in onPostExecute
 * opens ToolActivity after a verified code or shows a success alert after a resend. Both buttons
 * first check connectivity, which raises an alert and stops when the device is offline.
 */
package com.pelriria.register;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriria.R;
import com.pelriria.ToolActivity;
import com.pelriria.others.AppData;
import com.pelriria.others.ConnectionDetector;
import com.pelriria.others.Prefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
 * Verifies the email of the user in AppData.UserID (set by Login or Register) with the code
 * mailed to it, and asks the service to mail a new code.
 */
public class Verification extends Activity {

	/**
	 * The activity itself, used as the context for the Prefs alerts and the success dialog.
	 */
	Context context = this;
	private EditText etCode;
	private Button btnSubmit;
	private RelativeLayout RLResend;
	/**
	 * Keys of the reply {"posts":{"result":...,"msg":...}} parsed in onPostExecute.
	 */
	private static final String TAG_POSTS = "posts";
	private static final String TAG_RESULT = "result";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.verification);

		etCode = (EditText) findViewById(R.id.verification_edtcode);
		btnSubmit = (Button) findViewById(R.id.verification_btnSubmit);
		RLResend = (RelativeLayout) findViewById(R.id.verification_RLLoginBoxxxx);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isInternetPresent()) {
					// The code is sent as typed, without trimming; an empty code still goes out
					// and the server's answer decides.
					new SendCode().execute(AppData.verifyEmailID, etCode.getText().toString());
				}
			}
		});

		RLResend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isInternetPresent()) {
					// A single argument is what marks the request as a resend inside SendCode.
					new SendCode().execute(AppData.resendverification);
				}
			}
		});
	}

	private boolean isInternetPresent() {
		// The detector gets the application context, while any alert is built on the activity in
		// context.
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent) {
			Prefs objPrefs = new Prefs(context);
			objPrefs.Errormessage("You don't have internet connection.", "Internet Problem");
		}
		return isInternetPresent;
	}

	/** Posts the user id (and the code, when one is given) to the url: verify or resend. */
	public class SendCode extends AsyncTask<String, Void, String> {

		private ProgressDialog pDialog;
		private boolean resend;

		@Override
		protected String doInBackground(String... params) {
			// Set on the background thread and read in onPostExecute, which AsyncTask runs only
			// after doInBackground has returned. For example, execute(url, code) gives false and
			// execute(url) gives true.
			resend = params.length == 1;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(params[0]);
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("user_id", AppData.UserID));
				if (!resend) {
					nameValuePair.add(new BasicNameValuePair("code", params[1]));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = httpClient.execute(httpPost);
				// The body comes back as a string; an IOException ends here and null is returned
				// instead.
				return EntityUtils.toString(response.getEntity());
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("IOException", " IOException" + e);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Verification.this);
			pDialog.setMessage("Please wait....");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			// An absent or empty body is reported as a connection failure without any attempt to
			// parse it.
			if (result == null || result.equals("")) {
				Prefs objPrefs = new Prefs(context);
				objPrefs.Errormessage("Connection failed", "Internet Problem");
				return;
			}
			try {
				JSONObject post = new JSONObject(result).getJSONObject(TAG_POSTS);
				// msg is read before result is checked, so a reply without msg throws
				// JSONException and shows "Connection Error" even when result is true.
				String msg = post.getString("msg");
				// Only the exact string "true" counts as success; anything else shows the server's
				// msg.
				if (!post.getString(TAG_RESULT).equals("true")) {
					new Prefs(context).Errormessage(msg);
				} else if (!resend) {
					startActivity(new Intent(getApplicationContext(), ToolActivity.class));
					// The activity is finished so that back from ToolActivity does not return to
					// verification.
					finish();
				} else {
					// Same alert layout as Prefs, but with a "Success" title and the success icon,
					// which Prefs cannot set.
					final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
					dialog.setContentView(R.layout.alert);
					TextView txtAlertBody = (TextView) dialog.findViewById(R.id.alertBody);
					txtAlertBody.setText(msg);
					TextView alertTitle = (TextView) dialog.findViewById(R.id.alertTitle);
					alertTitle.setText("Success");
					ImageView icon = (ImageView) dialog.findViewById(R.id.alertError);
					icon.setImageResource(R.drawable.success_icon);
					Button btnOk = (Button) dialog.findViewById(R.id.alertbtnOK);
					btnOk.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					dialog.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Prefs objPrefs = new Prefs(context);
				objPrefs.Errormessage("Connection Error", "Internet Problem");
			}
		}
	}
}
