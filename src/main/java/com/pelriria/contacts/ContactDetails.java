/*
 * Shows one contact's details and the tools assigned to that contact. onCreate clears the shared
 * AppData.contact_* overrides. onStart reads the contact fields from the fragment arguments, lets
 * any non-empty AppData override replace them, fills the labels and, when online, starts ToolList.
 * ToolList posts the company id, "where" and the contact id to AppData.ListToolURL off the main
 * thread, parses the "posts" array into AppData.ContactDetails_list, and then calls SetToolList.
 * SetToolList inflates one row per entry into llblank, while Search wires the search box to
 * SearchEngine, which filters those rows by prefix. The header edit button hands the contact
 * fields to Edit_Contact.
 */
package com.pelriria.contacts;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelriria.R;
import com.pelriria.ToolActivity;
import com.pelriria.others.AppData;
import com.pelriria.others.ConnectionDetector;
import com.pelriria.others.Prefs;
import com.pelriria.others.ViewHolderTool;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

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

public class ContactDetails extends Fragment  {

	/**
	 * JSON keys read from every element of "posts" and reused as HashMap keys in
	 * AppData.ContactDetails_list. TAG_CITY reads "address" and TAG_CATID reads "cat_name", so the
	 * constant names differ from the server field names.
	 */
	private static final String TAG_ASSIGN = "display_name";
	private static final String TAG_BARCODE = "barcode";
	private static final String TAG_CATID = "cat_name";
	private static final String TAG_CID = "cid";
	private static final String TAG_CITY = "address";
	private static final String TAG_DATE = "date";
	private static final String TAG_ID = "id";
	private static final String TAG_IMAGE_PATH = "image_path";
	private static final String TAG_JOBSITE = "jobsite";
	private static final String TAG_POSTS = "posts";
	private static final String TAG_STATUS = "status";
	private static final String TAG_TOOLNAME = "tool_name";
	
	private LinearLayout llblank , LLSearchContact2;
	
	/**
	 * Rows inflated by SetToolList, indexed by list position. SearchEngine re-adds rows from here
	 * instead of inflating them again, and Search allocates the array with the size of
	 * AppData.ContactDetails_list.
	 */
	private View[] view ; 
	
	
	/**
	 * Contact fields set in onStart from the arguments or the AppData overrides. They feed the
	 * call number, the tool request and the arguments given to Edit_Contact.
	 */
	String CONATACTID,ROLENAME,contact_no,where,where_value,user_email,user_image_path,tools_ammount;
	
    private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private TextView no_of_Tools ,headerTitle;
	private ImageView ivNoTools ;
	private View current_xml_view;
	private Context context , ctx;
	private EditText search;
	private TextWatcher searchWatcher;
	String tool_nos;
	private ArrayList<ViewHolderTool> objViewHolder;
	
	private TextView header_tv_emailText;
	private ImageButton header_ibtn_rightPannel2;
	private RelativeLayout header_RL_rightPannel;
	private Bundle bundle;
	ToolActivity obj1;
	
	JSONArray posts = null;
	JSONObject jsonObj = null;
	private View rowView;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host is not a ToolActivity the cast exception is swallowed and obj1 stays
			// null.
			obj1=(ToolActivity) activity;
		} catch (ClassCastException e) {
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		current_xml_view = inflater.inflate(R.layout.contactdetails, container, false);
		// ctx and context both hold the host activity: ctx inflates rows, and context backs
		// dialogs and Prefs.
		ctx = getActivity();
		context=getActivity();
		
		return current_xml_view;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	@Override
	public void onStop() {
		super.onStop();
		
	}
	@Override
	public void onResume() {
		super.onResume();

		checkForCrashes();
	}

	@Override
	public void onPause() {
		super.onPause();


	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// DisplayHeader also runs in onStart, so the header title and listeners are applied again
		// on every start, including a return from Edit_Contact through the back stack.
		DisplayHeader();
		
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onStart() {
		super.onStart();

		DisplayHeader();

		// Highlights the contact icon in the host; any failure, including a cast error, is only
		// printed.
		try {
			((ToolActivity) getActivity()).activeContactIcon();
		} catch(Exception e) {
			e.printStackTrace();
		}

		Bundle bundle = getArguments();
		
		
		// When there are no arguments, bundle is null and the first getString throws; the catch
		// then resets every field to an empty string so the later string checks run on non-null
		// values.
		try {
			contact_no = bundle.getString("contact_no");
			
			where = bundle.getString("where");
			ROLENAME = bundle.getString("ROLENAME");
			CONATACTID = bundle.getString("CONATACTID");
			where_value = bundle.getString("where_value");

			tools_ammount = bundle.getString("tools_ammount");
			user_email = bundle.getString("user_email");
			user_image_path=bundle.getString("user_image_path");
			// Each AppData.contact_* value that is non-null and non-empty replaces the argument
			// value. Because onCreate sets them all to "", only values stored after onCreate take
			// effect here. tools_ammount has no override.
			if (AppData.contact_ROLENAME!=null && !AppData.contact_ROLENAME.equalsIgnoreCase("")) {
				ROLENAME=AppData.contact_ROLENAME;
			}
			if (AppData.contact_CONATACTID!=null && !AppData.contact_CONATACTID.equalsIgnoreCase("")) {
				CONATACTID=AppData.contact_CONATACTID;
			}

			if (AppData.contact_user_email!=null && !AppData.contact_user_email.equalsIgnoreCase("")) {
				user_email=AppData.contact_user_email;
			}
			if (AppData.contact_name!=null && !AppData.contact_name.equalsIgnoreCase("")) {
				where_value=AppData.contact_name;
			}
			if (AppData.contact_contact_no!=null && !AppData.contact_contact_no.equalsIgnoreCase("")) {
				contact_no=AppData.contact_contact_no;
			}
			if (AppData.contact_image!=null && !AppData.contact_image.equalsIgnoreCase("")) {
				user_image_path=AppData.contact_image;
			}
			
		} catch (Exception e) {
			contact_no="";
			user_email="";
			user_image_path ="";
			tools_ammount ="";
			where_value = "";
			CONATACTID="";
			ROLENAME="";
			where="";
			
			e.printStackTrace();
		}

		// Clears the shared image URL on every start.
		AppData.imgURL=null;
		
		ConnectionDetector cd = new ConnectionDetector(getActivity());

		Boolean isInternetPresent = cd.isConnectingToInternet();

		ivNoTools=(ImageView)getActivity().findViewById(R.id.ivNoTools);
		LLSearchContact2=(LinearLayout)getActivity().findViewById(R.id.LLSearchContact2);

		llblank=(LinearLayout)getActivity().findViewById(R.id.llblank);

		// A contact number of "" or "0" dims the call row to 40% opacity and disables it.
		if(contact_no.equalsIgnoreCase("") || contact_no.equalsIgnoreCase("0")){
			getActivity().findViewById(R.id.RLCall).setAlpha(0.4f);
			getActivity().findViewById(R.id.RLCall).setEnabled(false);
		}

		// Empties rows left from an earlier start before ToolList rebuilds the list.
		unbindDrawables(llblank);
		// The labels are filled only when a connection is present; offline, only the error dialog
		// appears and the list stays empty.
		if (isInternetPresent) {


			new ToolList().execute();

			no_of_Tools = (TextView) getActivity().findViewById(R.id.contactDetails_row_txtRole);
			// For example, tools_ammount "3" shows "3 tools assigned".
			no_of_Tools.setText(tools_ammount+" tools assigned");

			TextView contactDetails_row_txtEmail = (TextView) getActivity().findViewById(R.id.contactDetails_row_txtEmail);
			contactDetails_row_txtEmail.setText(user_email);


			TextView contactDetail_row_tvContactName = (TextView) getActivity().findViewById(R.id.contactDetail_row_tvContactName);
			contactDetail_row_tvContactName.setText(where_value);
			
			
		} else {
			Prefs objPrefs = new Prefs(context);
			objPrefs.Errormessage("You don't have internet connection.","Internet Problem");
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			checkForUpdates();
	

		// The edit click in DisplayHeader reuses fragmentManager and begins a fresh transaction of
		// its own.
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();

		try {
			// Clears the shared overrides when the fragment is created, so values left from
			// another contact are not applied in onStart.
			AppData.contact_ROLENAME ="";
			AppData.contact_CONATACTID ="";
			AppData.contact_tools_ammount ="";
			AppData.contact_user_email ="";
			AppData.contact_name ="";
			AppData.contact_contact_no ="";
			AppData.contact_image ="";
		} catch (Exception e) {
		}		
		
		
	}
	/**
	 * Crash reporting registers on every resume; update checks register once in onCreate.
	 */
	private void checkForCrashes() {

		CrashManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");

	}
	private void checkForUpdates() {
		UpdateManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	}

	/**
	 * Looks the header views up in the host activity's layout, not in this fragment's view, so
	 * that layout must contain them. Sets the title, shows the edit button, and hides the second
	 * button and the host's search button.
	 */
	private void DisplayHeader(){

		header_RL_rightPannel=(RelativeLayout)getActivity().findViewById(R.id.header_RL_rightPannel);
		header_ibtn_rightPannel2=(ImageButton)getActivity().findViewById(R.id.header_ibtn_rightPannel2);

		headerTitle=(TextView)getActivity().findViewById(R.id.header_tv_Title);

		header_RL_rightPannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// A permission value of "0" blocks editing with a message; any other value opens
				// Edit_Contact.
				if(AppData.permission_User_edit.equals("0")){

					Prefs objPrefs = new Prefs(context);
					objPrefs.PermissionMsg("You are not authorized to access this facility","Note this: ");

				}else {

					String txtRoleName = ROLENAME;
					String txtContactId = CONATACTID;
					String txtName = where_value;
					String txtEmailid = user_email;
					// The name and email go out under "NAME" and "EMAILID", while this fragment
					// reads them from "where_value" and "user_email", so the keys differ between
					// the two fragments.
					Bundle arguments = new Bundle();
					arguments.putString("NAME", txtName);
					arguments.putString("contact_no",contact_no);
					arguments.putString("ROLENAME", txtRoleName);
					arguments.putString("CONATACTID", txtContactId);
					arguments.putString("EMAILID", txtEmailid);
					arguments.putString("user_image_path", user_image_path);


					Edit_Contact obEdit_Contact = new Edit_Contact();
					fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.LL_panel_Body, obEdit_Contact);
					fragmentTransaction.addToBackStack(null);

					// The arguments are set before commit, so Edit_Contact has them when it
					// attaches. The back-stack entry returns here, where onStart reloads the
					// contact.
					obEdit_Contact.setArguments(arguments);

					// Gives the host a reference to the new fragment; a failure is only printed.
					try {
						((ToolActivity) getActivity()).setObjectForEdit_Contact(obEdit_Contact);
					} catch(Exception e) {
						e.printStackTrace();
					}

					fragmentTransaction.commit();

				}

			}
		});

		header_ibtn_rightPannel2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Toast.makeText(getActivity(), "header_ibtn_rightPannel2", Toast.LENGTH_SHORT).show();
			}
		});
		headerTitle.setText("Contact Details");
		
		header_RL_rightPannel.setVisibility(View.VISIBLE);
		header_RL_rightPannel.setBackgroundResource(R.drawable.edit_btn);
		header_RL_rightPannel.setEnabled(true);
		
		header_ibtn_rightPannel2.setVisibility(View.GONE);
		((ToolActivity) getActivity()).VisibleSearchButton(false);


	}

	/**
	 * Shows the alert layout with the given text. OK cancels the dialog, and a touch outside does
	 * not close it.
	 */
	private void Errormessage(String str){
		final Dialog dialog = new Dialog(context,R.style.FullHeightDialog);
		dialog.setContentView(R.layout.alert);

		TextView txtAlertBody = (TextView)dialog.findViewById(R.id.alertBody);
		txtAlertBody.setText(str);


		Button btnOk = (Button)dialog.findViewById(R.id.alertbtnOK);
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
	 * Depth-first, clears each background drawable's callback and then removes all children of
	 * every ViewGroup. The view passed in stays attached. For the search EditText, which has no
	 * children, only the background callback is cleared.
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
	
	/**
	 * Blocks the calling thread for one second and ignores interruption.
	 */
	private void tareaLarga()
	{
		try
		{
			Thread.sleep(1000);
		}
		catch(InterruptedException e){}
	}

	/**
	 * Builds external storage + "/tool/media/" + fileName and creates the directory if it is
	 * missing. Returns the absolute path if the file exists, else "".
	 */
	private String IsFileExist(String fileName) {

        File sdCard = Environment.getExternalStorageDirectory();
        File dir = null;
        try {
            dir = new File(sdCard.getAbsolutePath() + "/tool/media/");
        }
        catch (Exception ex){}

        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        File pathfile = new File(dir, fileName);

        Log.i("pathfile",pathfile.getAbsolutePath().toString());

        if (pathfile.exists()) {
          return pathfile.getAbsolutePath().toString();
        }
        else {
            return "";
        }
    }

    private void SetToolList() {

		// Search must run first because it allocates view with the current list size before rows
		// are stored into it.
		Search();		// Search bar display and also perform  searching
		
		unbindDrawables(llblank);
        objViewHolder = new ArrayList<ViewHolderTool>();

		if(AppData.ContactDetails_list!=null){

		  for(int d = 0; d < AppData.ContactDetails_list.size(); d++){

          // Inflated with no parent, added to llblank, and kept in view[d] so SearchEngine can
          // show it again later.
          View v = LayoutInflater.from(ctx).inflate(R.layout.contactdetails_row, null);
           llblank.addView(v);
            view[d] = v;
              // The row's tag holds its list index as a string, e.g. "2" for the third tool, so a
              // row can be mapped back to its entry.
              v.findViewById(R.id.jobsites_row_RLRow).setTag(""+d);

              ViewHolderTool obj = new ViewHolderTool(v);

			  objViewHolder.add(obj);

			  ((TextView)objViewHolder.get(d).getv().findViewById(R.id.contact_details_row_txtJobsitesName)).setText( AppData.ContactDetails_list.get(d).get(TAG_TOOLNAME));

         }

		}

    }


    /**
     * Removes the previous watcher before setText(""), so clearing the box does not trigger a
     * filter, and adds the new watcher only after view is reallocated. Both onTextChanged and
     * afterTextChanged call SearchEngine, so each edit filters twice with the same text.
     */
    public void Search(){

		search = (EditText)getActivity().findViewById(R.id.edt_search);
		search.removeTextChangedListener(searchWatcher);
		search.setText("");
		unbindDrawables(getActivity().findViewById(R.id.edt_search));
		view = new View[AppData.ContactDetails_list.size()];

        search.addTextChangedListener(searchWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                SearchEngine(search.getText().toString());

            }@Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }@Override
            public void afterTextChanged(Editable arg0) {


                SearchEngine(search.getText().toString());
            }
        });

    }


    /**
     * Matches case-insensitively on the start of tool_name: "dr" keeps "Drill" but not "Hand
     * drill". An empty key matches every entry, so all rows come back. Rows keep their list order.
     */
    public void SearchEngine(String s_key){

        llblank.removeAllViews();
        for(int i = 0; i < AppData.ContactDetails_list.size(); i++){

            String f_name =  AppData.ContactDetails_list.get(i).get(TAG_TOOLNAME).toLowerCase();
            if(f_name.startsWith(s_key.toLowerCase())){

             llblank.addView(view[i]);
            }
        }
    }

	/**
	 * ACTION_CALL places the call directly. A failure to start it is reported.
	 */
	public void CallNow_details(View v, int position) {


		try {

			Log.i("",contact_no);
			// The number is used as given, e.g. "5551234" becomes "tel:5551234".
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + contact_no));
			startActivity(callIntent);

		}catch(Exception e){
			new Prefs(context).Errormessage("The call could not be started.");
		}


	}



	/**
	 * onPreExecute shows the host's loading dialog, doInBackground returns the raw response body
	 * or null, and onPostExecute hides the dialog, parses the body and builds the rows.
	 */
	public class ToolList extends AsyncTask<String, Void, String> {
		
		
		@Override
		protected String doInBackground(String... params) {

			String strWhereValue="";
		
		    String strWhere = "";
			
			try {
			 strWhere = where;
			 // The request's where_value is the contact id, not the where_value field, which holds
			 // the display name.
			 strWhereValue = CONATACTID;
			 
			}catch(Exception e){
				Log.e("Exception", " Exception :" + e);
			}

			
			
			// The shared list is replaced before the request, so a failed request leaves an empty
			// list rather than the previous contact's tools.
			AppData.ContactDetails_list = new ArrayList<HashMap<String, String>>();
			
			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(AppData.ListToolURL);
			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
				
				nameValuePairs.add(new BasicNameValuePair("company_id",AppData.CompanyID));
				nameValuePairs.add(new BasicNameValuePair("where",strWhere));
				nameValuePairs.add(new BasicNameValuePair("where_value",strWhereValue));
	
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = client.execute(post);
				
				String message_body = EntityUtils.toString(response.getEntity());
				
				
				// The body is returned whatever the HTTP status; any exception falls through to
				// return null, which onPostExecute reports as a connection failure.
				return message_body;
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("IOException", " IOException" + e);
			}
			catch (Exception e) {

				Log.e("Exception", " Exception :" + e);

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The loading dialog is hidden before anything else, for good and bad results alike.
			try {
				((ToolActivity) getActivity()).ShowDefaultDialog(false, "Loading...Please wait");
			} catch(Exception ex){}

			try{
				String resultStatus = "null";
				// Rejects a null or empty result and the literal text "null".
				if(result!=null && result.length()!=0 && !result.equals(null) && !result.equals(resultStatus) && !result.equals("")){

					Log.e("result" ,"result : "+ result);
					JSONObject jsonObj = null;
					try {
						jsonObj = new JSONObject(result);

					} catch (JSONException e1) {
						e1.printStackTrace();
					}



					//Getting JSON Array node
					try {
						// getString throws if any key is missing from an element, which ends the
						// loop; entries added before it stay and SetToolList still shows them.
						posts = jsonObj.getJSONArray(TAG_POSTS);
						// looping through all posts according to the json object returned


						if (posts.length() > 0) {
							for (int i = 0; i < posts.length(); i++) {
								JSONObject c = posts.getJSONObject(i);

								String id = c.getString(TAG_ID);

								String toolname = c.getString(TAG_TOOLNAME);
								String categoryId = c.getString(TAG_CATID);
								String jobid = c.getString(TAG_JOBSITE);
								String assigned  = c.getString(TAG_ASSIGN);
								String barcode  = c.getString(TAG_BARCODE);
								String imagepath  = c.getString(TAG_IMAGE_PATH);
								String date  = c.getString(TAG_DATE);
								String status  = c.getString(TAG_STATUS);
								String cid  = c.getString(TAG_CID);
								String city  = c.getString(TAG_CITY);

								// tmp hashmap for single tool
								HashMap<String, String> map = new HashMap<String, String>();

								// adding each child node to HashMap key => value
								map.put(TAG_ID, id);

								map.put(TAG_TOOLNAME, toolname);
								map.put(TAG_CATID, categoryId);
								map.put(TAG_JOBSITE, jobid);
								map.put(TAG_ASSIGN, assigned);
								map.put(TAG_BARCODE, barcode);
								map.put(TAG_IMAGE_PATH, imagepath);
								map.put(TAG_DATE, date);
								map.put(TAG_STATUS, status);
								map.put(TAG_CID, cid);
								map.put(TAG_CITY, city);

								// adding tool to tool list
								AppData.ContactDetails_list.add(map);

							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					// SetToolList runs even for an empty list; an empty list also hides the search
					// bar.
					SetToolList();
					if(AppData.ContactDetails_list.size()==0){
						
						LLSearchContact2.setVisibility(View.GONE);
						
					}
					
					
				}else {

					Prefs objPrefs = new Prefs(context);
					objPrefs.Errormessage("Connection failed","Internet Problem");
				}
				
			}catch(Exception ex){

				// Any other error while parsing or building rows is reported as a connection
				// failure.
				Log.e("result" ,"result : "+ result);

				Prefs objPrefs = new Prefs(context);
				objPrefs.Errormessage("Connection failed", "Internet Problem");

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Errors, such as a host that is not a ToolActivity, are ignored, so no loading dialog
			// appears then.
			try {
				((ToolActivity) getActivity()).ShowDefaultDialog(true, "Loading...Please wait");
			}catch(Exception e){}
		}
	
	
	}
}
