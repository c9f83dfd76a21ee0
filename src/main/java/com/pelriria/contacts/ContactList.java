/*
 * Shows the company's contacts as hand-built rows inside a LinearLayout, with prefix search,
 * calling, deleting and navigation to add or detail screens. The lifecycle drives the flow:
 * onCreate sets window flags and the fragment manager, onActivityCreated wires the header and the
 * image fetcher, and onStart checks connectivity and runs LoadAssignContacts. That task fills the
 * shared AppData.ContactList in the background, then LoadContactList builds one row per entry and
 * keeps it in both view[] and objViewHolder, all three indexed alike. Delete mode is marked by the
 * visible cancel button: checked rows become a comma-joined id string that DeleteContact posts,
 * and a successful delete calls onStart again to reload.
 */
package com.pelriria.contacts;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.pelriria.R;
import com.pelriria.ToolActivity;
import com.pelriria.others.AppData;
import com.pelriria.others.ConnectionDetector;
import com.pelriria.others.JSONParser;
import com.pelriria.others.Prefs;
import com.pelriria.others.ViewHolderTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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
 * Several methods cast getActivity() to ToolActivity, some outside a try block, so the host
 * activity is expected to be one.
 */
public class ContactList extends Fragment {

	private TextView headerTitle;

	/**
	 * tvAlert explains which contacts can be deleted; it is visible only while delete mode is
	 * active.
	 */
	TextView tvTitle, tvAlert;
	private View current_xml_view;
	/**
	 * Holds each contact's inflated row at the contact's index in AppData.ContactList; Search
	 * sizes it, LoadContactList fills it and SearchEngine re-adds rows from it when filtering.
	 */
	private View[] view;
	/**
	 * The same header button adds a contact in normal mode and confirms deletion in delete mode;
	 * DisplayHeader's listener tells the modes apart by the cancel button's visibility.
	 */
	private RelativeLayout  header_RL_rightPannel;
	private ImageButton header_ibtn_rightPannel2,ibtnLogOut;
	/**
	 * The cancel button's visibility is the delete-mode flag read by the header listener and by
	 * CallNow.
	 */
	private ImageButton header_ibtnCancel;
	private TextView header_tv_emailText;
	ListAdapter adapter;
	ImageView imgNOTool;
	private LinearLayout ll;
	private ImageButton ibtnContacts,ibtnScan,ibtnJobsites,ibtnMaintainence;
	private Bundle bundle;
	/**
	 * Both context fields are set to the hosting activity in onCreateView.
	 */
	private Context context;
	private Context ctx;
	private EditText search;
	private TextWatcher searchWatcher;
	String where,where_value,catName;
	private static final String TAG_USERLOGIN = "user_login";
	private static final String TAG_ROLENAME = "role_name";
	private static final String TAG_EMAILID = "user_email";
	private static final String TAG_ROLEID = "role_name";
	private static final String TAG_ID = "id";
	private static final String TAG_POSTS = "posts";
	/**
	 * Optional in the server reply; an empty or "0" value disables the row's call button.
	 */
	private static final String TAG_CONTACTNO = "contact_no";
	/**
	 * Key of the contact id in both the JSON reply and each contact map; these ids are what the
	 * delete request sends.
	 */
	private static final String TAG_CONATACTID = "ID";
	private static final String TAG_DISPLAYNAME = "display_name";
	/**
	 * After parsing, the map holds a label such as "0 tool" or "3 tools" under this key, not the
	 * bare count; delete mode and ContactRowClick both depend on that format.
	 */
	private static final String TAG_NO_OF_TOOL = "cnt";
	/**
	 * A new transaction is begun for each navigation, since a committed transaction cannot be
	 * reused.
	 */
	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;
	
		protected ListView lvTools;
		private static final String TAG_Image = "image_path";
		/**
		 * Directory name handed to ImageCacheParams for the fetcher's cache.
		 */
		private static final String IMAGE_CACHE_DIR = "images_audiobath";
		/**
		 * Jobsite count, shown as received; a row is only deletable when this text is "0".
		 */
		private static final String TAG_JOBSITE_COUNT = "jobcnt";
		/**
		 * One holder per row, in the same order as AppData.ContactList, so holder index c
		 * identifies contact c; LoadContactList replaces the whole list on every load.
		 */
		private ArrayList<ViewHolderTool> objViewHolder = new ArrayList<ViewHolderTool>();
		/**
		 * Created in onActivityCreated and used only for contact images not already stored on the
		 * device.
		 */
		private ImageFetcher mImageFetcher;
		ListView list;
		ImageView ivNoTools;
		/**
		 * Container that receives the rows directly; filtering and reloading work by removing and
		 * re-adding its children.
		 */
		private LinearLayout llblank;
		ToolActivity obj1;
	

	 /**
	  * Keeps the activity as a ToolActivity; if it is another type the ClassCastException is
	  * swallowed and obj1 stays null.
	  */
	 public void onAttach(Activity activity) {
		    super.onAttach(activity);

		    try {
		    	obj1 = (ToolActivity) activity;

		    } catch (ClassCastException e) {
		     
		    }
		  }
	    
		/**
		 * Written by LoadAssignContacts on its background thread.
		 */
		JSONArray posts = null;
		/**
		 * DeleteContact's onPostExecute stores the parsed delete reply here.
		 */
		JSONObject jsonObj = null;
		int length=0;
		
		/**
		 * Comma-joined ids of the checked contacts, each followed by a comma, e.g. "12,15,"; built
		 * by the confirm handler, read by DeleteContact and cleared in its onPostExecute.
		 */
		String selected_contact_id="";
		String tool_cnt_flag="";
		ArrayList arrList=null;
		String selected_flag2="";
		String flag="0";
		int f=0;
		
		private static final String[] toolsName = {
			"Air Compressor",
			"Bulldozer",
			"Jackhammer",
			"Bucket"
		};
		

	    
		/**
		 * Most views are found later through getActivity().findViewById instead of this inflated
		 * view, so those lookups wait for onActivityCreated and onStart, when the layout is
		 * attached.
		 */
		@Override
	    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	    {
	    	
			current_xml_view = inflater.inflate(R.layout.all_tools, container, false);
			
			ctx = this.getActivity();
			context=this.getActivity();
			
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
			public void onPause() {
				
				super.onPause();
			}
			
			@Override
			public void onActivityCreated(final Bundle savedInstanceState) 
			{
				super.onActivityCreated(savedInstanceState);
				
				// The header is set up here and again in every onStart, and each call replaces the
				// button listeners.
				DisplayHeader();
				
				getArguments();
				
				
				 ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
			      cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

			      // The ImageFetcher takes care of loading images into our ImageView children asynchronously
			      Bitmap launcherIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			      // The fetcher's target image size is the launcher icon's width in pixels, e.g. a
			      // 72 px icon asks for images about 72 px wide.
			      mImageFetcher = new ImageFetcher(getActivity(), launcherIcon.getWidth());
			      mImageFetcher.addImageCache(getFragmentManager(), cacheParams);
			      // Rows show this drawable while their remote image loads.
			      mImageFetcher.setLoadingImage(R.drawable.noimage);
			      mImageFetcher.setImageFadeIn(false);
				
			}
			
			
			
			/**
			 * Runs whenever the fragment becomes visible and is also called directly after a
			 * successful delete, so it must cope with being repeated: it resets the header, clears
			 * the rows and reloads from the server.
			 */
			@Override
			public void onStart() 
			{
				super.onStart();
				DisplayHeader();
				try {
					((ToolActivity) getActivity()).activeContactIcon();
				} catch (Exception e) {
				
					e.printStackTrace();
				}
				
				AppData.barCode=null;
				tvAlert = (TextView) getActivity().findViewById(R.id.allTools_txtTitleAlert);
				tvAlert.setVisibility(View.GONE);
				tvAlert.setText("Contact with tools & jobsites cannot be deleted.");
				ivNoTools  = (ImageView)getActivity().findViewById(R.id.ivNoTools);
				llblank = (LinearLayout) getActivity().findViewById(R.id.llblank);
				// Removes all rows from the previous load so a reload does not show them twice.
				unbindDrawables(llblank);
				ConnectionDetector cd = new ConnectionDetector(getActivity());
				Boolean isInternetPresent = cd.isConnectingToInternet();
				try {
					// When offline the method returns before the load and before the cancel
					// listener below is attached.
					if(!(isInternetPresent==true)){
						new Prefs(context).Errormessage("You don't have internet connection.","Internet Problem");
						return;
					}
						new LoadAssignContacts().execute();
					
				}catch(Exception e){
					new Prefs(context).Errormessage("Connection failed","Internet Problem");
					return;
				}
				// Leaving delete mode hides and unchecks every checkbox, re-enables the rows and
				// restores the normal header buttons.
				header_ibtnCancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						for(int d=0;d<objViewHolder.size();d++){
							
							((CheckBox)objViewHolder.get(d).getv().findViewById(R.id.delete_chk)).setVisibility(View.GONE);
							((CheckBox)objViewHolder.get(d).getv().findViewById(R.id.delete_chk)).setChecked(false);
							((RelativeLayout)objViewHolder.get(d).getv().findViewById(R.id.contact_row_RLRow)).setEnabled(true);
						}
						header_ibtnCancel.setVisibility(View.GONE);
						header_ibtn_rightPannel2.setVisibility(View.VISIBLE);
						header_RL_rightPannel.setBackgroundResource(R.drawable.add_btn);
						tvAlert.setVisibility(View.GONE);
						((ToolActivity) ContactList.this.getActivity()).VisibleSearchButtonANDBackButton(true);
					}
				});
			
		
			}
	    
			public void onCreate(final Bundle savedInstanceState) {

				super.onCreate(savedInstanceState);
				
				// Runs the window changes on the hosting activity, so they affect the whole
				// screen, not just this fragment.
				getActivity().getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				checkForUpdates();
				fragmentManager = getFragmentManager();
				// This first transaction is never committed; ContactRowClick and the add handler
				// each begin their own before committing.
				fragmentTransaction = fragmentManager.beginTransaction();
				
				
				
			}
			
			@Override
			public void onResume() {

				super.onResume();

				// Crash registration is repeated on each resume, while the update check runs once,
				// in onCreate.
				checkForCrashes();
				
			}
			
			private void checkForCrashes() {
				CrashManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
			}

			private void checkForUpdates() {
				UpdateManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
			}
			
			/**
			 * Search runs first because it allocates view[] at the list's size before the loop
			 * fills it; the stale rows are then cleared and the holder list rebuilt, with one row
			 * inflated per contact.
			 */
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			private void LoadContactList() {
				Search();
				unbindDrawables(llblank);
				objViewHolder=new ArrayList<ViewHolderTool>();
				if(AppData.ContactList != null){
					for (int d=0; d<AppData.ContactList.size(); d++) {
						
						View v = LayoutInflater.from(ctx).inflate(R.layout.contact_row, null);
						llblank.addView(v);
						view[d] = v;
						
						// Each row's clickable parts carry the contact's index as a string, e.g.
						// "3" for the fourth contact, so the index can be read back from the
						// clicked view.
						v.findViewById(R.id.contact_row_RLRow).setTag("" + d);
						v.findViewById(R.id.delete_chk).setTag("" + d);
						v.findViewById(R.id.call).setTag("" + d);
						
						ViewHolderTool obj=new ViewHolderTool(v);
						objViewHolder.add(obj);
						
						// A missing or zero number greys the call button to 40% opacity and
						// disables it.
						if((AppData.ContactList.get(d).get(TAG_CONTACTNO).equalsIgnoreCase("")) || (AppData.ContactList.get(d).get(TAG_CONTACTNO).equalsIgnoreCase("0"))){
							
							((ImageButton)objViewHolder.get(d).getv().findViewById(R.id.call)).setEnabled(false);
							((ImageButton)objViewHolder.get(d).getv().findViewById(R.id.call)).setAlpha(0.4f);
							
						}
						((RelativeLayout)objViewHolder.get(d).getv().findViewById(R.id.contact_row_RLRow)).setEnabled(true);
						
						((TextView)objViewHolder.get(d).getv().findViewById(R.id.contact_row_txtJobsitecount)).setText(AppData.ContactList.get(d).get(TAG_JOBSITE_COUNT));
						((TextView)objViewHolder.get(d).getv().findViewById(R.id.contact_row_tvContactName)).setText(AppData.ContactList.get(d).get(TAG_DISPLAYNAME));
						((TextView)objViewHolder.get(d).getv().findViewById(R.id.contact_row_txtEmail)).setText(AppData.ContactList.get(d).get(TAG_NO_OF_TOOL));
						((TextView)objViewHolder.get(d).getv().findViewById(R.id.contact_row_txtRole)).setText(AppData.ContactList.get(d).get(TAG_ROLENAME));
						((TextView)objViewHolder.get(d).getv().findViewById(R.id.contact_row_id)).setText(AppData.ContactList.get(d).get(TAG_CONATACTID));
		
						((CheckBox)objViewHolder.get(d).getv().findViewById(R.id.delete_chk)).setVisibility(View.GONE);
						
						// The stored file name is the part of the image URL after its last slash,
						// e.g. ".../u/42.jpg" gives "42.jpg"; a file already on external storage
						// is decoded directly, otherwise the fetcher downloads it, and an empty
						// URL leaves the row's default image.
						try{
							
							String url_image=AppData.ContactList.get(d).get(TAG_Image);
							String name=url_image.substring(url_image.lastIndexOf("/")+1); 
							
							String path=IsFileExist(name);
								if(!(url_image.equalsIgnoreCase(""))){
									if(!(path.equalsIgnoreCase(""))){
										try {
											// Image already stored locally
											BitmapFactory.Options options = new BitmapFactory.Options();
											// A sample size of 1 decodes the file without
											// downscaling.
											options.inSampleSize = 1;
											options.inScaled = true;
											Bitmap bitMapImage = BitmapFactory.decodeFile(path, options);
											
											((ImageView)objViewHolder.get(d).getv().findViewById(R.id.contact_row_imgContactImgae)).setImageBitmap(bitMapImage);
										} catch (Exception e) {
											e.printStackTrace();
										}
										
									}else{
										
										try {
												// A failure here is ignored, and the row keeps the
												// loading image.
												mImageFetcher.loadImage(AppData.ContactList.get(d).get(TAG_Image), (ImageView)objViewHolder.get(d).getv().findViewById(R.id.contact_row_imgContactImgae));
											} catch (Exception e) {
											}
										
									}
								}
							
							
							}catch(Exception e){
								e.printStackTrace();
							}
					}
				}
			}
			
			/**
			 * The old watcher is removed before the field is cleared, so clearing does not run
			 * SearchEngine; a fresh watcher is attached afterwards and kept in searchWatcher for
			 * the next call to remove.
			 */
			public void Search(){
				
				search = (EditText)getActivity().findViewById(R.id.edt_search);
				search.removeTextChangedListener(searchWatcher);
				search.setText("");
				unbindDrawables(getActivity().findViewById(R.id.edt_search));
				// The row array is reallocated to the current list size on every load.
				view = new View[AppData.ContactList.size()];
				search.addTextChangedListener(searchWatcher = new TextWatcher() {

					@Override
					public void onTextChanged(final CharSequence arg0, final int arg1,
							final int arg2, final int arg3) {
						
						// onTextChanged and afterTextChanged both run the filter, so each edit
						// filters twice; the result is the same because SearchEngine starts from
						// an empty container.
						SearchEngine(search.getText().toString());
						
					}

					@Override
					public void beforeTextChanged(final CharSequence arg0, final int arg1,
							final int arg2, final int arg3) {

					}

					@Override
					public void afterTextChanged(final Editable arg0) {
						
						SearchEngine(search.getText().toString());
					}
				});
			}
			

			/**
			 * Case-insensitive prefix match on the display name: key "jo" keeps "John" and "Joan"
			 * but not "Mary Jo", and an empty key keeps every row because any string starts with
			 * "". Matching rows are re-added in list order.
			 */
			public void SearchEngine(String s_key){
				
				llblank.removeAllViews();
				
				for(int i=0; i<AppData.ContactList.size(); i++){
					
					String f_name = AppData.ContactList.get(i).get(TAG_DISPLAYNAME).toLowerCase();
					
					if((f_name.startsWith(s_key.toLowerCase()))){
						
						llblank.addView(view[i]);
					}
				}
			}
	
		/**
		 * Background Async Task to Load all contacts by making HTTP Request
		 * */
		
		public class LoadAssignContacts extends AsyncTask<String, Void, String> {
			
			/**
			 * The dialog cannot be cancelled by the user and stays up until onPostExecute
			 * dismisses it.
			 */
			private ProgressDialog pDialog;
	 
			        
			/**
			 * Before starting background thread Show Progress Dialog
			 * */
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage("Loading ...Please Wait");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			}
	 
			
			/**
			 * getting All Assign Contacts from url
			 * */
			protected String doInBackground(String... args) {
				
				// The company id goes in as a query parameter, e.g. the base URL followed by
				// "?company_id=7".
				String url = AppData.ContactListURL +"?" + "company_id="+AppData.CompanyID;
				
				// The shared list is replaced before the request, so a failed or empty reply
				// leaves it empty, and onPostExecute then shows the no-contacts image.
				AppData.ContactList=new ArrayList<HashMap<String, String>>();
				
				
				JSONParser jparser = new JSONParser();
		 
				 /*Getting JSON from URL */
		     	JSONObject jsonObj = jparser.getJSONFromUrl(url);
				 
				try {
					posts = jsonObj.getJSONArray(TAG_POSTS);
					// An empty "posts" array returns at once with the list left empty.
					if(posts.length()>0){
						
						for (int i = 0; i < posts.length(); i++) {

							JSONObject c = posts.getJSONObject(i);
							
							/*Storing each json item*/
							String id = c.getString(TAG_CONATACTID);
							// A missing key throws JSONException, which ends the loop at that
							// entry; contacts parsed before it stay in the list.
							String username =  c.getString(TAG_USERLOGIN);
							String rolename =  c.getString(TAG_ROLENAME);
							String email = c.getString(TAG_EMAILID);
							String roleid = c.getString(TAG_ROLEID);
							String no_of_tool = c.getString(TAG_NO_OF_TOOL);
							String displayname = c.getString(TAG_DISPLAYNAME);
							String image_path = c.getString(TAG_Image);
							
							String contact_no ="";
							// The contact number is optional, and it stays "" when the key is
							// absent.
							try {
								contact_no = c.getString(TAG_CONTACTNO);
							} catch (Exception e) {}
							
							c.getString(TAG_DISPLAYNAME);
							String jobcnt = c.getString(TAG_JOBSITE_COUNT);
							if(no_of_tool.equalsIgnoreCase("0")){
								tool_cnt_flag="1";
							}
							
							// Builds the label stored for the tool count: "0" becomes "0 tool",
							// "1" becomes "1 tool" and "5" becomes "5 tools".
							if(no_of_tool.equals("0")){
								no_of_tool = no_of_tool +" tool";
							}else if(no_of_tool.equals("1")){
									no_of_tool=no_of_tool +" tool";
							}else{
								no_of_tool = no_of_tool +" tools";
							}
							
							// Add ID and  Usernames/rolename to HashMap
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TAG_CONATACTID, id);
							map.put(TAG_USERLOGIN, username);
							map.put(TAG_ROLENAME, rolename);
							map.put(TAG_EMAILID, email);
							map.put(TAG_ROLEID, roleid);
							map.put(TAG_DISPLAYNAME, displayname);
							map.put(TAG_NO_OF_TOOL,no_of_tool );
							map.put(TAG_Image,image_path);
							map.put(TAG_CONTACTNO,contact_no);
							map.put(TAG_JOBSITE_COUNT,jobcnt );
							AppData.ContactList.add(map);
							
						}
					}else{
						return null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Every return gives null, so onPostExecute decides by the size of
				// AppData.ContactList, not by the result.
				return null;
			}
	 
			/**
			 * With no contacts the delete button is hidden and the no-contacts image shown;
			 * otherwise the rows are built, and any exception while building them is reported as a
			 * connection failure.
			 */
			protected void onPostExecute(final String result)
			{
				
				super.onPostExecute(result);
				
				try 
				{
					pDialog.dismiss();
					
					if (AppData.ContactList.size()==0) {
						header_ibtn_rightPannel2.setVisibility(View.GONE);
						ivNoTools.setVisibility(View.VISIBLE);
					}else{
						LoadContactList();
					}
				}
				catch (Exception e)
				{	
					Log.e("result", "result : " + result);
					new Prefs(context).Errormessage("Connection failed","Internet Problem");
					return;
					
				}
	 
			}
	 

		}
	
		/**
		 * Posts the comma-joined ids in selected_contact_id as the form field contact_id, e.g.
		 * contact_id=12,15, and hands the raw reply text to onPostExecute.
		 */
		public class DeleteContact extends AsyncTask<String, Void, String> {
			private ProgressDialog pDialog;
		    @Override
		    protected String doInBackground(String... params) {
		        String result = null;
		        try {
		        	
		            HttpClient httpClient = new DefaultHttpClient();
		            HttpPost httpPost = new HttpPost(AppData.DeleteContactURL);
		            
		            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
					nameValuePair.add(new BasicNameValuePair("contact_id", selected_contact_id));
					
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
					HttpResponse response = httpClient.execute(httpPost);
					
					// The response body is read as a string; an IOException or any other failure
					// leaves result null, and onPostExecute reports that as a failed connection.
					result = EntityUtils.toString(response.getEntity());
					Log.i("Check 1 ------------- " , selected_contact_id+"-------- Test 1 ----");
		            
		            		
		        } catch (IOException e) {
		            e.printStackTrace();
		        } catch (Exception e) {
		            
		        }

		        return result;
		    }
		    
		    @Override
			protected void onPostExecute(String result) {
		    	
				super.onPostExecute(result);
				pDialog.dismiss();
				
							
				try 
				{
					// The ids are cleared before the reply is examined, so the next selection
					// starts from an empty string whatever the outcome.
					selected_contact_id = "";
					// No response means the request failed
					if(result == null){
						new Prefs(context).Errormessage("Connection failed","Internet Problem");
						return;
					}
					jsonObj = new JSONObject(result);
					
					// The reply is read as an object whose "posts" object holds message_code: "0"
					// shows a generic error, "2" says tools are assigned, "1" reports success, and
					// any other code shows nothing.
					if(jsonObj.length()>0){
						
							JSONObject c = jsonObj.getJSONObject(TAG_POSTS);
							String message_code = c.getString("message_code");
							
							if(message_code.equalsIgnoreCase("0")){
								
								final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
								dialog.setContentView(R.layout.alert);
									
								TextView txtAlertBody = (TextView) dialog.findViewById(R.id.alertBody);
								txtAlertBody.setText("Sorry error occured.");
									
								Button btnOk = (Button) dialog.findViewById(R.id.alertbtnOK);
								
								btnOk.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialog.cancel();
									}
								});
								
								dialog.show();		
							}
							
							if(message_code.equalsIgnoreCase("2")){
								
								final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
								dialog.setContentView(R.layout.alert);
									
								TextView txtAlertBody = (TextView) dialog.findViewById(R.id.alertBody);
								txtAlertBody.setText("Tool is assigned with this contact.");
									
								Button btnOk = (Button) dialog.findViewById(R.id.alertbtnOK);
								
								btnOk.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialog.cancel();
									}
								});
								
								dialog.show();		
							}
							
							if(message_code.equalsIgnoreCase("1")){
								
								final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
								dialog.setContentView(R.layout.alert);
									
								TextView txtAlertBody = (TextView) dialog.findViewById(R.id.alertBody);
								TextView txtAlertTitle = (TextView) dialog.findViewById(R.id.alertTitle);
								ImageView image = (ImageView) dialog.findViewById(R.id.alertError);
								image.setImageResource(R.drawable.success_icon);
								txtAlertTitle.setText("Success");
								txtAlertBody.setText("Contact deleted successfully.");
									
								Button btnOk = (Button) dialog.findViewById(R.id.alertbtnOK);
								
								btnOk.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialog.cancel();
										// Calling onStart directly after the user acknowledges
										// success resets the header and reloads the list from the
										// server.
										ContactList.this.onStart();
									}
								});
								
								dialog.show();		
							}
						}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("JSONException", "JSONException : " + e);
					new Prefs(context).Errormessage("Connection failed","Internet Problem");
					return;
				}
		    }
		    
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage("Loading ...Please Wait");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			}
		}
		
		
		/**
		 * Opens ContactDetails for the contact at position, passing its fields in a bundle; the
		 * arguments are set before the commit so the new fragment sees them.
		 */
		public void ContactRowClick(View v, int position)
		{	
			
			Bundle bundle = new Bundle();
			bundle.putString("where", "URS."+TAG_CONATACTID);
			bundle.putString("ROLENAME", AppData.ContactList.get(position).get(TAG_ROLENAME));
			bundle.putString("CONATACTID", AppData.ContactList.get(position).get(TAG_CONATACTID));
			bundle.putString("where_value", AppData.ContactList.get(position).get(TAG_DISPLAYNAME));
			// The tool label is cut back to its number, e.g. "3 tools" becomes "3".
			bundle.putString("tools_ammount", AppData.ContactList.get(position).get(TAG_NO_OF_TOOL).split(" ")[0]);
			bundle.putString(TAG_EMAILID, AppData.ContactList.get(position).get(TAG_EMAILID));
			bundle.putString("user_image_path", AppData.ContactList.get(position).get(TAG_Image));
			bundle.putString(TAG_CONTACTNO, AppData.ContactList.get(position).get(TAG_CONTACTNO));
			bundle.putString(TAG_JOBSITE_COUNT, AppData.ContactList.get(position).get(TAG_JOBSITE_COUNT));
			
			final ContactDetails objContactDetails = new ContactDetails();
			 fragmentTransaction = fragmentManager.beginTransaction();
		     fragmentTransaction.replace(R.id.LL_panel_Body, objContactDetails);
		     fragmentTransaction.addToBackStack(null);
		     objContactDetails.setArguments(bundle);
		     
		     // The host is told about the details fragment; if that fails it is only logged and
		     // navigation still proceeds.
		     try {
				((ToolActivity) this.getActivity()).setObjectForContactDetails(objContactDetails);
			} catch (Exception e) {
				e.printStackTrace();
			}
		     
		     fragmentTransaction.commit();
		}
		
		
		public void CallNow(View v, int position)
		{	
			// Calling is ignored while delete mode is active.
			if(header_ibtnCancel.getVisibility()!=View.VISIBLE){
				
				Bundle bundle = new Bundle();
				bundle.putString("where", "URS."+TAG_CONATACTID);
				bundle.putString("ROLENAME", AppData.ContactList.get(position).get(TAG_ROLENAME));
				bundle.putString("CONATACTID", AppData.ContactList.get(position).get(TAG_CONATACTID));
				bundle.putString("where_value", AppData.ContactList.get(position).get(TAG_DISPLAYNAME));
				bundle.putString("tools_ammount", AppData.ContactList.get(position).get(TAG_NO_OF_TOOL));
				bundle.putString(TAG_EMAILID, AppData.ContactList.get(position).get(TAG_EMAILID));
				bundle.putString("user_image_path", AppData.ContactList.get(position).get(TAG_Image));
				
				try {
					
					String contact_no = AppData.ContactList.get(position).get(TAG_CONTACTNO);
					Log.i(""	, contact_no);
					// ACTION_CALL starts dialing directly. Any exception, such as a missing call
					// permission, is reported and the list stays as it was.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:"+contact_no));
					startActivity(callIntent);
					
					
				} catch (Exception e) {
					new Prefs(context).Errormessage("The call could not be started.");
				}
			}
		}
		
		public void ContactRowClickCheckBox(View v, final int position)
		{	
		}
	
		/**
		 * Looks up the shared header views on the activity, wires both header buttons and puts the
		 * header into normal mode with the cancel button hidden; calling it again replaces the
		 * listeners.
		 */
		private void DisplayHeader() {
			
			header_RL_rightPannel = (RelativeLayout) getActivity().findViewById(R.id.header_RL_rightPannel);
			header_ibtn_rightPannel2 = (ImageButton) getActivity().findViewById(R.id.header_ibtn_rightPannel2);
			headerTitle = (TextView) getActivity().findViewById(R.id.header_tv_Title);
			header_ibtnCancel = (ImageButton) getActivity().findViewById(R.id.header_ibtnCancel);
			header_ibtnCancel.setVisibility(View.GONE);
			
			header_RL_rightPannel.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View arg0) {
					
					// A visible cancel button means delete mode, so this press asks for
					// confirmation of the deletion.
					if(header_ibtnCancel.getVisibility()==View.VISIBLE){
						
							final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
							dialog.setContentView(R.layout.logout_alert);
							TextView txtbodyMsg = (TextView) dialog.findViewById(R.id.Logout_alertBodyMSG);
							
							txtbodyMsg.setText("Are you sure you want to delete?");
							TextView txtTitle = (TextView) dialog.findViewById(R.id.Logout_alertTitle);
							txtTitle.setText("Delete");
							ImageView image = (ImageView) getActivity().findViewById(R.id.logout_alertInfoIcon);
							Button btnYes = (Button) dialog.findViewById(R.id.Logout_alertbtnYes);
							btnYes.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
					
									dialog.cancel();
									selected_contact_id = "";
									// Holder index c is also the contact index, because
									// LoadContactList builds both lists in the same order.
									for(int c=0;c<objViewHolder.size();c++){
										
										if(((CheckBox)objViewHolder.get(c).getv().findViewById(R.id.delete_chk)).isChecked()){
											
											selected_contact_id = selected_contact_id +
										    		
										    		AppData.ContactList.get(c).get(TAG_CONATACTID)+",";
										}
									}
									
									// An empty id string means no checkbox was ticked. Without the contact-delete
									// permission nothing is deleted either way.
									if(selected_contact_id.equalsIgnoreCase("") || AppData.permission_User_delete.equals("0")){
										if(AppData.permission_User_delete.equals("0")){
		
											new Prefs(context).PermissionMsg("You are not authorized to access this facility","Note this: ");
											
										}else{
											final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
											dialog.setContentView(R.layout.alert);
												
											TextView txtAlertBody = (TextView) dialog.findViewById(R.id.alertBody);
											txtAlertBody.setText("Please Select Contact.");
												
											Button btnOk = (Button) dialog.findViewById(R.id.alertbtnOK);
											
											btnOk.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													dialog.cancel();
												}
											});
											
											dialog.show();
										}
									}else{
										
										ConnectionDetector cd = new ConnectionDetector(ContactList.this.getActivity());
										Boolean isInternetPresent = cd.isConnectingToInternet();
										if(isInternetPresent==true){

											// The ids are already collected, so leaving delete
											// mode here unchecks the boxes without losing the
											// selection before the request runs.
											header_ibtnCancel.performClick();
											new DeleteContact().execute();
											
										}else{
											new Prefs(context).Errormessage("You don't have internet connection.","Internet Problem");
											return;
										}
									}	
								}
							});
							
							Button btnNo = (Button) dialog.findViewById(R.id.Logout_alertbtnNo);
							btnNo.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.cancel();
								}
							});
					    	dialog.show();
						
					}else{
						
						// Outside delete mode the button adds a contact; a permission value of "0"
						// blocks it, otherwise the body panel is replaced with the add screen and
						// the step is put on the back stack.
						if(AppData.permission_User_add.equals("0")){
		
							new Prefs(context).PermissionMsg("You are not authorized to access this facility","Note this: ");
							
						}else{
							AppData.barCode=null; 
							try {
								final Add_NewContact ObjAdd_NewContact = new Add_NewContact();
								fragmentTransaction = fragmentManager.beginTransaction();
							    fragmentTransaction.replace(R.id.LL_panel_Body, ObjAdd_NewContact);
							    fragmentTransaction.addToBackStack(null);
							    fragmentTransaction.commit();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
					}	
				}
			});
		
			
			// Entering delete mode depends on AppData.permission_Tools_delete; the rows are
			// disabled so taps on them do not navigate while items are being selected.
			header_ibtn_rightPannel2.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View arg0) {
					if(AppData.permission_Tools_delete.equals("0")){

						new Prefs(context).PermissionMsg("You are not authorized to access this facility","Note this: ");
						
					}else{	
						tvAlert.setVisibility(View.VISIBLE);
						for(int d=0;d<objViewHolder.size();d++){
							((RelativeLayout)objViewHolder.get(d).getv().findViewById(R.id.contact_row_RLRow)).setEnabled(false);
							// Only contacts without tools and jobsites can be selected for deletion
							if((((TextView)(objViewHolder.get(d).getv().findViewById(R.id.contact_row_txtEmail))).getText().toString()).equalsIgnoreCase("0 tool")&&
								((TextView)(objViewHolder.get(d).getv().findViewById(R.id.contact_row_txtJobsitecount))).getText().toString().equalsIgnoreCase("0")){

								((CheckBox)objViewHolder.get(d).getv().findViewById(R.id.delete_chk)).setVisibility(View.VISIBLE);
								
							}
						}
						
						header_ibtnCancel.setVisibility(View.VISIBLE);
						header_ibtn_rightPannel2.setVisibility(View.GONE);
						// The add button switches to a done image and acts as the delete
						// confirmation until the mode ends.
						header_RL_rightPannel.setBackgroundResource(R.drawable.done_btn);
						tvAlert.setVisibility(View.VISIBLE);
						((ToolActivity) ContactList.this.getActivity()).VisibleSearchButtonANDBackButton(false);
					}	
				}
			});
			
			// Resets the header to normal mode: title, add button, delete button and the
			// activity's search and back buttons.
			headerTitle.setText("Contacts");
			
			header_RL_rightPannel.setVisibility(View.VISIBLE);
			header_RL_rightPannel.setBackgroundResource(R.drawable.add_btn);
			header_RL_rightPannel.setEnabled(true);
			header_ibtn_rightPannel2.setVisibility(View.VISIBLE);
			header_ibtn_rightPannel2.setBackgroundResource(R.drawable.delete_btn);
			
			((ToolActivity) getActivity()).VisibleSearchButton(false);
			((ToolActivity) getActivity()).inVisibleSearchButtonANDBackButton(true);
		}
		
		/**
		 * Shows the message in the app's alert layout; the OK button closes the dialog, and a
		 * touch outside it does not.
		 */
		private void Errormessage(String string) {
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
		 * Works recursively: each view's background drawable is detached from its view, and each
		 * ViewGroup is emptied after its children are handled, so the view passed in ends with no
		 * children.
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
		 * Blocks the calling thread for one second, and an interrupt is ignored.
		 */
		private void tareaLarga() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
		}
		
		/**
		 * Looks for the file in the "tool/media" folder of external storage, creating the folder
		 * if needed; returns its absolute path when the file exists, e.g. ".../tool/media/42.jpg",
		 * and "" otherwise, which callers take as "not stored locally".
		 */
		private String IsFileExist(String filename) {
			
			String ExternalStorageDirectoryPath = null;
			String targetpath = null;
			File targetDirector = null;
			File sdCard = Environment.getExternalStorageDirectory();
		    try {
		    	ExternalStorageDirectoryPath = sdCard.getAbsolutePath();
		    	targetpath = ExternalStorageDirectoryPath + "/tool/media/";
		    	targetDirector = new File(targetpath);
			} catch (Exception e) {
			}
		    

		    // The folder is created on first use, so a later call can store files there.
		    if(!targetDirector.isDirectory()){
		    	targetDirector.mkdirs();
		    }
		    
			File pathfile = new File(targetDirector,filename);
			
			Log.i("pathfile" , pathfile.getAbsolutePath().toString());
			if(pathfile.exists()){
			return pathfile.getAbsolutePath().toString();
			
			}
			return "";
			
		}

}
