/*
 * Shows a registration form and, once the email, password and company name pass local checks and a
 * connection is found, posts them to a remote registration service from the insertData background
 * task. doInBackground only sends the form and returns the raw reply; onPostExecute parses it as
 * JSON on the UI thread. A status of "1" copies user, company, package and six permission entries
 * into static AppData fields, stores the email and IDs in shared preferences, and shows a success
 * dialog leading to Verification. A status of "2" reports a duplicate email, and a missing or
 * empty reply reports a connection failure.
 */
package com.pelriria.register;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelriria.R;
import com.pelriria.others.AppData;
import com.pelriria.others.ConnectionDetector;
import com.pelriria.others.Prefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class Register extends Activity
{
	private static String url = "https://app-service.example/webservice/packagelist.php";


	/**
	 * Key of the top-level object in the service reply; onPostExecute reads the status and every
	 * numbered entry from inside it.
	 */
	private static final String TAG_POSTS = "posts";
	private static final String TAG_PERMISIONFOR = "permission_for";
	private static final String TAG_ROLEID = "role_id";
	private static final String TAG_TOOLS = "tools";
	private static final String TAG_USERS = "users";
	private static final String TAG_ID = "id";
	private static final String TAG_TITLE = "title";
	private static final String TAG_PRICE = "price";
	private static final String TAG_VIEW = "view";
	private static final String TAG_EDIT = "edit";
	private static final String TAG_ADD = "add";
	private static final String TAG_DELETE = "delete";


	private Button btnRegister,btnLoginTab;
	private EditText etEmail,etPassword,etCompName,etPkgId;

	/**
	 * Set only by doInBackground, to the message of a non-IO exception; onPostExecute's parameter
	 * of the same name shadows it, so that method reads the reply and not this field.
	 */
	String result;

	private Spinner spnPkgToolList;

	public SharedPreferences pelriRia_shared_preferences;

	/**
	 * Initialised during construction to this activity; used as the owner context for every dialog
	 * and Prefs instance built here.
	 */
	Context context=this;

	JSONArray posts = null;
	/**
	 * Backing data for the adapter built in setPKGList.
	 */
	List<String> list = new ArrayList<String>();





	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the platform throws when
		// the feature is added after the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.register);

		btnRegister = (Button) findViewById(R.id.register_btnRegister);
		btnLoginTab = (Button) findViewById(R.id.register_btnLoginTab);
		etEmail = (EditText) findViewById(R.id.register_edtEmail);
		etPassword = (EditText) findViewById(R.id.register_edtPassword);
		etCompName = (EditText) findViewById(R.id.register_edtComp_Name);
		etPkgId = (EditText) findViewById(R.id.register_edtPackageId);
		// The same private preferences file that onPostExecute writes to after a successful
		// registration.
		pelriRia_shared_preferences = getSharedPreferences("PelriRia_shared_preferences_key", Context.MODE_PRIVATE);

		btnRegister.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				String strEmail = etEmail.getText().toString();
				String strPassword = etPassword.getText().toString();
				String strCompName = etCompName.getText().toString();
				// Only exact empty strings are rejected, so a field holding just spaces passes
				// this check; the package id field is not read here.
				if(strEmail.equals("") || strPassword.equals("") || strCompName.equals(""))
				{
					// Show an Alert for Mandatory Fields...
					Errormessage("All fields are mandatory.");
				}
				else
				{
					// The format check runs before the connectivity check, so a bad address is
					// reported even when offline.
					Boolean valid =isEmailValid(strEmail);
					if(valid)
					{
						ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
						Boolean isInternetPresent = cd.isConnectingToInternet();
						// The task is started only when the detector reports a connection;
						// otherwise a Prefs dialog is shown with a message and a title.
						if (isInternetPresent)
						{
							// call the registration service...........
							new insertData().execute();
						}
						else
						{
							Prefs objPrefs = new Prefs(context);
							objPrefs.Errormessage("You don't have internet connection.", "Internet Problem");
						}
					}
					else
					{
						Errormessage("Email Id format is wrong.");
					}
				}
			}
		});

		btnLoginTab.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// This activity is not finished, so it stays on the back stack beneath Login.
				startActivity(new Intent(getApplicationContext(), Login.class));

			}
		});

	}


	private Boolean isEmailValid(String email)
	{
		Pattern pattern;
		Matcher matcher;
		String EMAIL_PATTERN = "^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+";
		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern .matcher(email);
		return matcher.matches();
	}


	/**
	 * Builds a dialog from the shared alert layout, keeping the layout's default title and icon.
	 * Only the OK button closes it, because touches outside the dialog are disabled after it is
	 * shown.
	 */
	private void Errormessage(String msg) 
	{
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.alert);
		TextView txtAlertBody = (TextView) dialog.findViewById(R.id.alertBody);
		txtAlertBody.setText(msg);
		Button btnOk=(Button) dialog.findViewById(R.id.alertbtnOK);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Precondition: spnPkgToolList must already be assigned. The adapter wraps list, so the
	 * spinner shows whatever list holds when the adapter is drawn.
	 */
	private void setPKGList()
	{
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);

		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		spnPkgToolList.setAdapter(dataAdapter);

	}





	/**
	 * Runs in order: onPreExecute shows a progress dialog, doInBackground sends the form, and
	 * onPostExecute handles the reply. The execute params are ignored, and the fields are read
	 * again inside the task.
	 */
	@SuppressWarnings("deprecation")
	public class insertData extends AsyncTask<String, Void, String> 
	{
		/**
		 * Created in onPreExecute and dismissed at the start of onPostExecute. It is not
		 * cancelable, so the user waits until the reply arrives.
		 */
		private ProgressDialog pDialog;
		@Override
		protected String doInBackground(String... params) {

			String urllink = "https://app-service.example/webservice/registration.php";

			try {
				String strEmail = etEmail.getText().toString();
				String strPassword = etPassword.getText().toString();
				String strCompName = etCompName.getText().toString();

				HttpClient httpClient = new DefaultHttpClient();

				// In a POST request, we don't pass the values in the URL. Therefore 
				// we use only the web page URL as the parameter of the HttpPost argument
				HttpPost httpPost = new HttpPost(urllink);

				//Here is the data that we will send to the remote server.
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				// The service expects exactly these three form fields: email, password and
				// company_name.
				nameValuePair.add(new BasicNameValuePair("email", strEmail));
				nameValuePair.add(new BasicNameValuePair("password", strPassword));
				nameValuePair.add(new BasicNameValuePair("company_name", strCompName));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				// We will get the response from the HttpResponse object.
				HttpResponse response = httpClient.execute(httpPost);

				// The body is returned whatever the HTTP status code; success is decided only by
				// the JSON that onPostExecute reads.
				return EntityUtils.toString(response.getEntity());
			}
			catch (IOException e)
			{
				// Both catch paths fall through to return null, which onPostExecute reports as
				// "Connection failed".
				e.printStackTrace();
			}
			catch (Exception ex)
			{
				Register.this.result = ex.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Dismissed first so that the result dialogs below are not shown underneath the
			// spinner.
			pDialog.dismiss();
			// Starts as "null", so the guard rejects a null, empty or literal "null" reply. If
			// parsing throws before the status is read, the value stays "null" and neither the "1"
			// nor the "2" branch runs.
			String resultStatus = "null";
			if(result!=null && result.length()!=0 && !result.equals(resultStatus) && !result.equals("") && !result.equals(null))
			{
				try
				{
					JSONObject jsonObj = new JSONObject(result);
					JSONObject post = jsonObj.getJSONObject(TAG_POSTS);
					// An empty posts object is treated as a connection error, and the method
					// returns without showing either result dialog.
					if(post.length()>0)
					{

						// Because the status is stored before the entries are read, a
						// JSONException in a later getString leaves it at "1". The success dialog
						// then still appears with only the AppData fields read so far set.
						resultStatus = post.getString("result");

						if(resultStatus.equals("1"))
						{
							// Entry "0" carries the user, company and package values as well as
							// the Tools permission row read further down.
							JSONObject itemno = post.getJSONObject("0");
							AppData.UserID = itemno.getString("user_id");
							AppData.CompanyID = itemno.getString("company_id");
							String strEmail = etEmail.getText().toString();
							SharedPreferences.Editor e = pelriRia_shared_preferences.edit();
							e.putString("Emailx_", strEmail);
							// Only the email is kept; the password key is written as an empty
							// string, and commit writes synchronously.
							e.putString("Passwordx_", "");
							e.putString("CompanyID", AppData.CompanyID);
							e.putString("UserID", AppData.UserID);
							e.commit();

							AppData.CurrentPackageID = itemno.getString("pack_id");
							AppData.no_of_users = itemno.getString("no_of_users");
							AppData.no_of_tools = itemno.getString("no_of_tools");
							AppData.total_users = itemno.getString("total_users");
							AppData.total_tools = itemno.getString("total_tools");
							AppData.pkgPrice = itemno.getString("pck_price");
							AppData.pkgTitle = itemno.getString("pck_title");
							AppData.pkgTools = itemno.getString("pck_tools");
							AppData.pkgUsers = itemno.getString("pck_users");

							JSONObject item0 = post.getJSONObject("0");
							// The value is not kept, but a missing "verify" key still throws and
							// ends the parsing here.
							item0.getString("verify");
							AppData.RoleName = item0.getString("role_name");

							AppData.permission_Tools_permission_for = item0.getString("permission_for");
							AppData.permission_Tools_view = item0.getString("view");
							AppData.permission_Tools_edit = item0.getString("edit");
							AppData.permission_Tools_add = item0.getString("add");
							AppData.permission_Tools_delete = item0.getString("delete");
							AppData.permission_Tools_title = item0.getString("title");


							// Entries "1" to "5" fill the Category, Maintenance, User, Role and
							// Jobsite permissions in that order. Only entry "3" must also carry
							// role_id.
							JSONObject item1= post.getJSONObject("1");
							AppData.permission_Category_permission_for = item1.getString("permission_for");
							AppData.permission_Category_view = item1.getString("view");
							AppData.permission_Category_edit = item1.getString("edit");
							AppData.permission_Category_add = item1.getString("add");
							AppData.permission_Category_delete = item1.getString("delete");
							AppData.permission_Category_title = item1.getString("title");

							JSONObject item2= post.getJSONObject("2");
							AppData.permission_Maintenance_permission_for = item2.getString("permission_for");
							AppData.permission_Maintenance_view = item2.getString("view");
							AppData.permission_Maintenance_edit = item2.getString("edit");
							AppData.permission_Maintenance_add = item2.getString("add");
							AppData.permission_Maintenance_delete = item2.getString("delete");
							AppData.permission_Maintenance_title = item2.getString("title");


							JSONObject item3= post.getJSONObject("3");
							AppData.permission_User_permission_for = item3.getString("permission_for");
							AppData.permission_User_view = item3.getString("view");
							AppData.permission_User_edit = item3.getString("edit");
							AppData.permission_User_add = item3.getString("add");
							AppData.permission_User_delete = item3.getString("delete");
							AppData.permission_User_title = item3.getString("title");
							AppData.permission_User_roleid = item3.getString("role_id");

							JSONObject item4= post.getJSONObject("4");
							AppData.permission_Role_permission_for = item4.getString("permission_for");
							AppData.permission_Role_view = item4.getString("view");
							AppData.permission_Role_edit = item4.getString("edit");
							AppData.permission_Role_add = item4.getString("add");
							AppData.permission_Role_delete = item4.getString("delete");
							AppData.permission_Role_title = item4.getString("title");

							JSONObject item5= post.getJSONObject("5");
							AppData.permission_Jobsite_permission_for = item5.getString("permission_for");
							AppData.permission_Jobsite_view = item5.getString("view");
							AppData.permission_Jobsite_edit = item5.getString("edit");
							AppData.permission_Jobsite_add = item5.getString("add");
							AppData.permission_Jobsite_delete = item5.getString("delete");
							AppData.permission_Jobsite_title = item5.getString("title");
						}
					}
					else
					{
						Prefs objPrefs = new Prefs(context);
						objPrefs.Errormessage("Connection Error", "Internet Problem");
						return;
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					Log.e("JSONException", "JSONException : " + e);
				}
				// Any status other than "1" or "2" ends the method silently.
				if(resultStatus.equals("2"))
				{
					Errormessage("Email Id already exists");
				}
				if(resultStatus.equals("1"))
				{
					// Reuses the alert layout but replaces its title and icon, unlike
					// Errormessage. Pressing OK opens Verification with the extra FromRegister set
					// to "1", leaving this activity on the stack.
					final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
					dialog.setContentView(R.layout.alert);

					TextView txtAlertBody = (TextView) dialog.findViewById(R.id.alertBody);
					txtAlertBody.setText("Registration successful.");

					TextView txtAlertTitle = (TextView) dialog.findViewById(R.id.alertTitle);
					txtAlertTitle.setText("Success");

					ImageView icon= (ImageView) dialog.findViewById(R.id.alertError);
					icon.setImageResource(R.drawable.success_icon);

					Button btnOk=(Button) dialog.findViewById(R.id.alertbtnOK);
					btnOk.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.cancel();
							startActivity(new Intent(getApplicationContext(), Verification.class).putExtra("FromRegister","1"));
						}
					});
					dialog.show();
					dialog.setCanceledOnTouchOutside(false);
				}
			}
			else
			{
				Prefs objPrefs = new Prefs(context);
				objPrefs.Errormessage("Connection failed", "Internet Problem");
			}
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// The activity itself is passed as the context, so the dialog is attached to this
			// screen's window.
			pDialog = new ProgressDialog(Register.this);
			pDialog.setMessage("Authenticating....");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

	}



}
