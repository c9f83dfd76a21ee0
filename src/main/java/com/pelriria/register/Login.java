/*
 * Runs the sign-in screen. onCreate fills the email and password fields from shared preferences,
 * clears the session fields in AppData and wires the buttons. A login tap passes three checks in
 * turn: both fields are filled, the email matches a pattern, and ConnectionDetector reports a
 * connection. Only then does VerifyLoginData post the credentials off the UI thread. Back on the
 * UI thread it parses the JSON reply into AppData, saves or blanks the remembered credentials, and
 * starts Verification or ToolActivity. frgPassword collects an email that GetPassword sends to the
 * reset service. Errors appear through the local Errormessage dialog or through
 * Prefs.Errormessage.
 */
package com.pelriria.register;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelriria.R;
import com.pelriria.ToolActivity;
import com.pelriria.others.AppData;
import com.pelriria.others.ConnectionDetector;
import com.pelriria.others.Prefs;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {

	/**
	 * The activity itself, used as the owner of every dialog and as the context given to Prefs.
	 */
	Context context = this;
	/**
	 * Holds the remembered credentials under "Emailx_" and "Passwordx_", plus the CompanyID and
	 * UserID written after each successful login.
	 */
	public SharedPreferences pelriRia_shared_preferences;
	private EditText etEmailID;
	private EditText etPassword;
	private CheckBox chkRemember;
	/**
	 * Set by the login click listener and written to preferences on success; the forgot-password
	 * dialog also overwrites strEmail.
	 */
	private String strEmail;
	private String strPassword;
	private Button btnLogin;
	private String strCompanyid;
	private Button btnLoginTab;
	private Button btnRegisterTab;
	JSONArray posts = null;
	JSONObject jsonObj=null;
	JSONObject itemno=null;
	Boolean isInternetPresent = false;
	LoginResult logStatus;
	private static final String TAG_POSTS = "posts";
	private static final String TAG_COMPANY_ID = "company_id";
	private static final String TAG_USER_ID = "user_id";
	private static final String TAG_RESULT = "result";
	private static final String TAG_PERMISIONFOR = "permission_for";
	private static final String TAG_VIEW = "view";
	private static final String TAG_EDIT= "edit";
	private static final String TAG_ADD = "add";
	private static final String TAG_DELETE= "delete";
	private static final String TAG_TITLE = "title";
	private static final String TAG_ROLEID = "role_id";	
	/**
	 * Key of the nested object inside "posts" that carries the user and package data; the same key
	 * "0" is read again later as item0 for the tool permissions.
	 */
	private static final String TAG_ITEM_NO = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.login);
		
		

		pelriRia_shared_preferences = this
				.getSharedPreferences("PelriRia_shared_preferences_key",
						Context.MODE_PRIVATE);

		chkRemember = (CheckBox) findViewById(R.id.login_chkRemember);
		etEmailID = (EditText) findViewById(R.id.login_edtEmail);
		etPassword = (EditText) findViewById(R.id.login_edtPassword);
		
		btnLoginTab = (Button) findViewById(R.id.login_btnLoginTab);
		btnRegisterTab = (Button) findViewById(R.id.login_btnRegiterTab);
		btnLogin = (Button) findViewById(R.id.login_btnLogin);

		// The default is null when nothing is remembered, and setText(null) leaves the field
		// empty.
		etEmailID.setText(pelriRia_shared_preferences.getString("Emailx_",null));
		etPassword.setText(pelriRia_shared_preferences.getString("Passwordx_",null));
		
		// Each time this screen is created, the session identifiers and cached lists in AppData
		// are reset to null, so a new login starts from empty values.
		AppData.ToolID=null;
		AppData.UserID=null;
		AppData.CompanyID=null;
		AppData.RoleID=null;
		AppData.JobSitesList=null;
		AppData.CommentList=null;
		AppData.ContactList=null;
		AppData.AllSearchedtoolList=null;
		AppData.AlltoolList=null;
		AppData.JobSitesSearchList=null;
		AppData.ContactListSearch=null;
		AppData.MaintenanceList=null;
		AppData.ServiceHistroy=null;
		AppData.mArrToolList=null;
		AppData.JobSitesList_object=null;
		
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The checks run in a fixed order (blank fields, then the email pattern, then
				// connectivity), and the network task starts only when all three pass.
				strEmail = etEmailID.getText().toString();
				strPassword = etPassword.getText().toString();
				if(strEmail.equals("")||strPassword.equals("")){
					Errormessage("Email Id or Password field cannot be blank");
				}else{
					Boolean valid=isEmailValid(strEmail);
					if(valid){
						ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
						Boolean isInternetPresent = cd.isConnectingToInternet();
					 if(isInternetPresent)
					 {
						 // No parameters are passed, because VerifyLoginData reads the text fields
						 // again itself.
						 new VerifyLoginData().execute();		
					 }
					 else
					 {
							Prefs objPrefs = new Prefs(context);
							objPrefs.Errormessage(
									"You don't have internet connection.","Internet Problem");
					 }
	
					}else
						Errormessage("EmailID not valid format");
				
				}

			}
		});

		btnRegisterTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Register is opened on top of this activity, and this activity is not finished.
				startActivity(new Intent(getApplicationContext(),Register.class));
				
			}
		});
		
	}
	// The back key is consumed so the login screen cannot be left with it.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only KEYCODE_BACK sets b; every other key goes to the default handling.
		boolean b=false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			b=true;
		}
		return b ? true:super.onKeyDown(keyCode, event);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	
	private Boolean isEmailValid(String strEmail){

	    Boolean isValid = false;
	    
	    String expression = "^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+";
	    CharSequence inputStr = strEmail;
	    
	    Pattern pattern = Pattern.compile(expression);
	    Matcher matcher = pattern.matcher(inputStr);
	    if(matcher.matches())
	    {
	        isValid = true;
	    }
	    return isValid;
	}
	private void Errormessage(String string){
		
		// Builds a modal alert from R.layout.alert that shows the given text; OK cancels it, and
		// tapping outside does not.
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.alert);
		TextView txtAlertBody = (TextView) dialog.findViewById(R.id.alertBody);
		txtAlertBody.setText(string);
		Button btnOk = (Button) dialog.findViewById(R.id.alertbtnOK);
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
	
	}

	/**
	 * The public (View) signature matches the form used by a layout onClick attribute; no method
	 * in this class calls it.
	 */
	public void  frgPassword(View v){
		
				final Dialog dialog = new Dialog(context,R.style.FullHeightDialog);
				dialog.setContentView(R.layout.forget_password);
				final EditText etLoginId = (EditText)dialog.findViewById(R.id.frg_alertBodyMSG);
				Button btnYes = (Button)dialog.findViewById(R.id.frg_alertbtnYes);
				btnYes.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// This overwrites the shared strEmail field that the login flow also uses.
						strEmail = etLoginId.getText().toString();						
						if(strEmail.equals("")){
							Errormessage("Email ID cannot be blank");
						}
						else{
							Boolean valid=isEmailValid(strEmail);
							if(valid){
								ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
								Boolean isInternetPresent = cd.isConnectingToInternet();
							 if(isInternetPresent)
							 {
								 // The dialog closes only after the request starts; on a blank,
								 // invalid or offline case it stays open so the user can correct
								 // the entry.
								 new GetPassword().execute(strEmail);	
								 dialog.cancel();	
									
							 }
							 else
							 {
									Prefs objPrefs = new Prefs(context);
									objPrefs.Errormessage(
											"You don't have internet connection.","Internet Problem");
							 }
							}
							else
								Errormessage("EmailID not valid format");
							}
					}
				});
				
				Button btnNo = (Button)dialog.findViewById(R.id.frg_alertbtnNo);
				btnNo.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.cancel();
						// Cancelling also resets AppData.barCode to an empty string.
						AppData.barCode = "";
					}
				});
				dialog.show(); 
				dialog.setCanceledOnTouchOutside(false);
	
			}


	/**
	 * Posts the credentials and returns the raw response body. It returns null when any exception
	 * is thrown, and onPostExecute treats that as a connection failure.
	 */
	public class VerifyLoginData extends AsyncTask<String, Void, String>{

		private ProgressDialog pDialog;
		@Override
		protected String doInBackground(String... params) {
			String url = "https://service.example/webservice/login.php";
			try {
				// The credentials are read from the fields rather than from params, and are sent
				// form-encoded as "login" and "password".
				String strEmail = etEmailID.getText().toString();
				String strPassword = etPassword.getText().toString();
				HttpClient httpClient =  new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("login", strEmail));
				nameValuePair.add(new BasicNameValuePair("password",strPassword));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = httpClient.execute(httpPost);
				return EntityUtils.toString(response.getEntity());
			} 
			catch (UnsupportedEncodingException e) {e.printStackTrace();} 
			catch (ClientProtocolException e) {e.printStackTrace();} 
			catch (IOException e) {e.printStackTrace();
			Log.e("IOException", " IOException"+e);}
			catch (Exception ex) {Log.e("Exception", " Exception :"+ex);
			}
			return null;
		
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog cannot be cancelled, so it blocks the screen until onPostExecute
			// dismisses it.
			pDialog = new ProgressDialog(Login.this);
			pDialog.setMessage("Authenticating....");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// resultStatus starts as the literal "null". A body that is the text "null" therefore
			// counts as a failure below, and the final "true" check fails unless parsing sets the
			// value.
			String resultStatus = "null";
			String verify = null;
			if (pDialog != null) {
				pDialog.dismiss();
			}
			
			// The username and password are copied into AppData before the reply is checked, so
			// they are set even when the login fails.
			AppData.username=etEmailID.getText().toString();
			AppData.password=etPassword.getText().toString();
			try{
				// The null test comes first so the later equals calls cannot run on a null result.
				if(result== null || result.equals(null) ||result.equals(resultStatus)||result.equals(""))
				{
					 Prefs objPrefs = new Prefs(context);
					 objPrefs.Errormessage("Connection failed","Internet Problem");
					return;
				}
			}
			catch (Exception e) {
				Prefs objPrefs = new Prefs(context);
				 objPrefs.Errormessage("Connection Error","Internet Problem");
					return;
			}
			
				
			if (result.length() <= 0){
				Prefs objPrefs = new Prefs(context);
				 objPrefs.Errormessage("Connection Error","Internet Problem");
			} else {
				// CompanyID and UserID are cleared before parsing, so they stay null if parsing
				// stops early.
				AppData.CompanyID=null;
				AppData.UserID=null;
				
				// The response carries the session token, so only its size is logged.
				Log.e("result", "result length : "+result.length());
				try{
					
					// The reply must be an object whose "posts" holds result, msg, token and
					// company_id, plus numbered objects "0" to "5". Any missing key throws a
					// JSONException, which shows "Connection Error", and fields assigned before
					// the throw keep their values.
					jsonObj = new JSONObject(result);
					JSONObject post = jsonObj.getJSONObject(TAG_POSTS);
						if(post.length()<=0)
						{
							 Prefs objPrefs = new Prefs(context);
							 objPrefs.Errormessage("Connection failed","Internet Problem");
							return;
						}
					resultStatus = post.getString(TAG_RESULT);
					String msg = post.getString("msg");
					// The token is stored before the result is checked, so it is set even when the
					// result is "false".
					AppData.TokenID = post.getString("token");
					if(resultStatus.equals("false")){
						// When the result is "false", the server's own msg text is shown to the
						// user.
						Errormessage(msg);
						return;
					}else{
						AppData.CompanyID = post.getString(TAG_COMPANY_ID);
						
						// Object "0" supplies the user id, the package counts and details, and
						// also the verify flag, the role name and the tool permissions.
						itemno = post.getJSONObject(TAG_ITEM_NO);
						
						AppData.UserID = itemno.getString(TAG_USER_ID);
						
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
						
						verify = item0.getString("verify");
						AppData.RoleName = item0.getString("role_name");
						
						AppData.permission_Tools_permission_for = item0.getString(TAG_PERMISIONFOR);
						AppData.permission_Tools_view = item0.getString(TAG_VIEW);
						AppData.permission_Tools_edit = item0.getString(TAG_EDIT);
						AppData.permission_Tools_add = item0.getString(TAG_ADD);
						AppData.permission_Tools_delete = item0.getString(TAG_DELETE);
						AppData.permission_Tools_title = item0.getString(TAG_TITLE);
						
						// Objects "1" to "5" fill the Category, Maintenance, User, Role and
						// Jobsite permission fields in that order; only "3" also carries role_id.
						JSONObject item1 = post.getJSONObject("1");
						AppData.permission_Category_permission_for = item1.getString(TAG_PERMISIONFOR);
						AppData.permission_Category_view = item1.getString(TAG_VIEW);
						AppData.permission_Category_edit = item1.getString(TAG_EDIT);
						AppData.permission_Category_add = item1.getString(TAG_ADD);
						AppData.permission_Category_delete = item1.getString(TAG_DELETE);
						AppData.permission_Category_title = item1.getString(TAG_TITLE);
						
						JSONObject item2 = post.getJSONObject("2");
						AppData.permission_Maintenance_permission_for = item2.getString(TAG_PERMISIONFOR);
						AppData.permission_Maintenance_view = item2.getString(TAG_VIEW);
						AppData.permission_Maintenance_edit = item2.getString(TAG_EDIT);
						AppData.permission_Maintenance_add = item2.getString(TAG_ADD);
						AppData.permission_Maintenance_delete = item2.getString(TAG_DELETE);
						AppData.permission_Maintenance_title = item2.getString(TAG_TITLE);
						
						JSONObject item3 = post.getJSONObject("3");
						AppData.permission_User_permission_for = item3.getString(TAG_PERMISIONFOR);
						AppData.permission_User_view = item3.getString(TAG_VIEW);
						AppData.permission_User_edit = item3.getString(TAG_EDIT);
						AppData.permission_User_add = item3.getString(TAG_ADD);
						AppData.permission_User_delete = item3.getString(TAG_DELETE);
						AppData.permission_User_title = item3.getString(TAG_TITLE);
						AppData.permission_User_roleid = item3.getString(TAG_ROLEID);
						
						JSONObject item4 = post.getJSONObject("4");
						AppData.permission_Role_permission_for = item4.getString(TAG_PERMISIONFOR);
						AppData.permission_Role_view = item4.getString(TAG_VIEW);
						AppData.permission_Role_edit = item4.getString(TAG_EDIT);
						AppData.permission_Role_add = item4.getString(TAG_ADD);
						AppData.permission_Role_delete = item4.getString(TAG_DELETE);
						AppData.permission_Role_title = item4.getString(TAG_TITLE);
						
						JSONObject item5 = post.getJSONObject("5");
						AppData.permission_Jobsite_permission_for = item5.getString(TAG_PERMISIONFOR);
						AppData.permission_Jobsite_view = item5.getString(TAG_VIEW);
						AppData.permission_Jobsite_edit = item5.getString(TAG_EDIT);
						AppData.permission_Jobsite_add = item5.getString(TAG_ADD);
						AppData.permission_Jobsite_delete = item5.getString(TAG_DELETE);
						AppData.permission_Jobsite_title = item5.getString(TAG_TITLE);
						
					}
					
					
					} catch (JSONException e) {
					e.printStackTrace();
					Log.e("JSONException", "JSONException : "+e);
					Prefs objPrefs = new Prefs(context);
					objPrefs.Errormessage("Connection Error","Internet Problem");
					return;
				}
				
				// Only the exact string "true" continues; any other value that parsed without
				// error shows the invalid-credentials message.
				if (resultStatus.equals("true")) {
					// Cached lists and tool selections in AppData are cleared before the next
					// screen opens.
					AppData.toolPkgList=null;
					AppData.barCode=null;
					AppData.ToolID=null;
					AppData.ContactList=null;
					AppData.JobSitesList=null;
					
					
					// With Remember checked, the email and password are stored. Unchecked, they
					// are saved as empty strings so that onCreate later fills empty fields. The
					// IDs are saved in both cases.
					if (chkRemember.isChecked()){
						Editor e = pelriRia_shared_preferences.edit();
						e.putString("Emailx_", strEmail);
						e.putString("Passwordx_", strPassword);
						e.putString("CompanyID", AppData.CompanyID);
						e.putString("UserID", AppData.UserID);
						// commit() writes the preferences synchronously before the next screen
						// starts.
						e.commit();
					}else{
						Editor e = pelriRia_shared_preferences.edit();
						e.putString("Emailx_", "");
						e.putString("Passwordx_", "");
						e.putString("CompanyID", AppData.CompanyID);
						e.putString("UserID", AppData.UserID);
						e.commit();	
					}
					// A verify value of "0" opens Verification and "1" opens ToolActivity. Any
					// other value starts nothing and leaves the user here. This activity is not
					// finished in either case.
					if (verify.equalsIgnoreCase("0")) {
						startActivity(new Intent(getApplicationContext(),
								Verification.class));
					}else if (verify.equalsIgnoreCase("1")) {
						startActivity(new Intent(getApplicationContext(),
								ToolActivity.class));
					}
				}else{
						Errormessage("Invalid Email Id or Password");
				}
			}
			
		}
		
	}
	
	/**
	 * Sends the email given as params[0] to the reset address held in AppData.ForgetPassword. It
	 * returns the response body, or null on any exception.
	 */
	public class GetPassword  extends AsyncTask<String, Void, String>{

		private ProgressDialog pDialog;
		@Override
		protected String doInBackground(String... params) {
			String url = AppData.ForgetPassword;
			String login = params[0];
			try {
				HttpClient httpClient =  new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("login", login));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = httpClient.execute(httpPost);
				return EntityUtils.toString(response.getEntity());
			} 
			catch (UnsupportedEncodingException e) {e.printStackTrace();} 
			catch (ClientProtocolException e) {e.printStackTrace();} 
			catch (IOException e) {e.printStackTrace();
			Log.e("IOException", " IOException"+e);}
			catch (Exception ex) {Log.e("Exception", " Exception :"+ex);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Login.this);
			pDialog.setMessage("Authenticating....");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String resultStatus = "null";
			// onPreExecute always runs before this and creates pDialog, so it is not null here.
			pDialog.dismiss();
			
			try{
				if(result== null || result.equals(null) ||result.equals(resultStatus)||result.equals(""))
				{
					 Prefs objPrefs = new Prefs(context);
					 objPrefs.Errormessage("Connection failed","Internet Problem");
					return;
				}
			}
			catch (Exception e) {
				Prefs objPrefs = new Prefs(context);
				 objPrefs.Errormessage("Connection Error","Internet Problem");
					return;
			}
			
				
			if (result.length() <= 0){
				Prefs objPrefs = new Prefs(context);
				 objPrefs.Errormessage("Connection Error","Internet Problem");
			} else {
				// A reset request also clears the session CompanyID and UserID.
				AppData.CompanyID=null;
				AppData.UserID=null;
				
				Log.e("result", "result : "+result);
				try{
					jsonObj = new JSONObject(result);
					
					// This reply is a flat object with a top-level "result". If parsing fails,
					// resultStatus keeps "null", and the user sees the not-found message.
					resultStatus = jsonObj.getString("result");
					if(resultStatus.equals("false"))
					{
						Errormessage("This emailid does not exist in our system!");
						return;	
					}
					
					} catch (JSONException e) {
					e.printStackTrace();
					Log.e("JSONException", "JSONException : "+e);
				}
				
				// The success dialog reuses the alert layout and swaps in a "Success" title and
				// the success icon.
				if (resultStatus.equals("true")) {
					final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
					dialog.setContentView(R.layout.alert);
					TextView txtAlertBody = (TextView) dialog.findViewById(R.id.alertBody);
					txtAlertBody.setText("Please check your email for the new password.");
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
				}else{
						Errormessage("This emailid does not exist in our system!");
				}
			}
		}
	}
	

}
