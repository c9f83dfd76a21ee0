/*
 * Shows the comment history for one tool as a vertical list of rows. The tool id comes from the
 * fragment arguments, and onStart fetches the history when a connection is present.
 * LoadCommentList shows a progress dialog, parses the "posts" array into AppData.CommentList on a
 * worker thread, and then either shows the no-comment image or builds one row per comment into the
 * activity's shared llblank container. Search and SearchEngine add prefix filtering over
 * AppData.MaintenanceList rows held in the view array.
 */
package com.pelriria.maintenance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriria.R;
import com.pelriria.ToolActivity;
import com.pelriria.others.AppData;
import com.pelriria.others.ConnectionDetector;
import com.pelriria.others.JSONParser;
import com.pelriria.others.Prefs;
import com.pelriria.others.ViewHolderTool;
import com.pelriria.tools.Add_NewTool;

import java.util.ArrayList;
import java.util.HashMap;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewComments extends Fragment{
	
	
	/**
	 * Keys read from each element of "posts" and reused as the keys of each map in
	 * AppData.CommentList; LoadViewCommetns reads "comment", "date" and "display_name" back as
	 * literal strings, so changing these values breaks the rows.
	 */
	private final static String TAG_POSTS= "posts";
	private final static String TAG_ID= "id";
	private final static String TAG_TOOL_ID= "tool_id";
	private final static String TAG_SERVICE_NAME= "service_name";
	private final static String TAG_COMMENT= "comment";
	private final static String TAG_DATE= "date";
	private final static String TAG_CONTENT= "content";
	private final static String TAG_DISPLAYNAME= "display_name";
	private final static String TAG_COMPANYID= "company_id";
	
	JSONObject jsonObj = null;
	/**
	 * Assigned by doInBackground on the worker thread.
	 */
	JSONArray  posts = null;

	 private View current_xml_view;        
	 private Context ctx;
	 /**
	  * Row views filtered by SearchEngine; slot i must hold the row for AppData.MaintenanceList
	  * entry i.
	  */
	 private View[] view;
	 private FragmentManager fragmentManager;
	 private FragmentTransaction fragmentTransaction;
	 private ImageButton ibtnBack;
	 private ImageButton ibtnAdd;
	 private RelativeLayout header_RL_rightPannel;
	 private ImageButton header_ibtn_rightPannel2;
	 private EditText search;
	 private TextView header_tv_emailText;
	 private TextView headerTitle;
	 /**
	  * Container found in the activity layout, not in this fragment's own view, so other screens
	  * place rows in it too.
	  */
	 private LinearLayout llblank;
	 /**
	  * Stays null when the arguments carry no "key_tool_id".
	  */
	 private String txtToolID;
	 TextView tvNoTools;
	 public Add_NewTool ObjAdd_NewTool;
	 ToolActivity obj1;
	 /**
	  * getActivity() is null while the fragment is being constructed; onAttach replaces this with
	  * the host activity before onStart uses it for Prefs.
	  */
	 Context context = getActivity();
	 private ArrayList<ViewHolderTool> objViewHolder;
	 ListAdapter adapter;
	 private String urlUnderMaintanance;
	 ImageView no_comment;
	 @Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			context = activity;
				try {
					obj1 = (ToolActivity) activity;
					}
					catch (ClassCastException e) {
					throw new ClassCastException(activity.toString() + " must implement ToolActivity");
					}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle config) {
		    // ctx is kept so LoadViewCommetns can inflate rows after the task finishes.
		    current_xml_view = inflater.inflate(R.layout.all_tools, container, false);
		    ctx = getActivity();
			return current_xml_view;
						
		}
		
		public void onDestroy() { super.onDestroy(); }
		
		public void onDetach(){super.onDetach();}

		public void onPause(){ super.onPause();	}
		
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			Bundle bundle = this.getArguments();
			try {
				// When getArguments() returns null, the exception is swallowed and txtToolID keeps
				// its previous value.
				txtToolID = bundle.getString("key_tool_id");		    
			} catch (Exception e) {
			} 
			
		}
		
		/**
		 * Runs on every return to the foreground, so the list is fetched again each time.
		 */
		public void onStart() {
			super.onStart();
			DisplayHeader();
			AppData.imgURL=null;
			llblank =(LinearLayout) getActivity().findViewById(R.id.llblank);
			// Removes rows another screen left in the shared container before this screen fills
			// it.
			unbindDrawables(llblank);
			   // A failure in the host's icon update is only logged, so it does not stop the load
			   // below.
			   try{
					((ToolActivity) getActivity()).activeMaintananceIcon();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				

			no_comment=(ImageView) getActivity().findViewById(R.id.commentlist_imgNOTool);
			// History endpoint with complete=1 and the tool id as query parameters.
			String urlComments		= AppData.ToolHistoryURL+"?complete=1&tool_id="+txtToolID;
			 ConnectionDetector cd = new ConnectionDetector(getActivity());
				
		        Boolean isInternetPresent = cd.isConnectingToInternet();
		     
		        if (isInternetPresent)
		        {
		        	// Result is handled in onPostExecute on the main thread.
		        	new LoadCommentList().execute(urlComments);

		        }
		        else
		        {
		        	Prefs ObjPrefs=new Prefs(context);
					ObjPrefs.Errormessage("You don't have internet connection.", "Internet Problem");

		        }
			
			
		}
		
		public void onCreate(Bundle onSavedInstance) {
			super.onCreate(onSavedInstance);
			// These flags set the host activity's window, so they affect the whole screen, not
			// only this fragment.
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		            WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			checkForUpdates();
			
			 fragmentManager=getFragmentManager();
			 fragmentTransaction=fragmentManager.beginTransaction();
			
		}
		public void onResume() { super.onResume();
			// Registers the crash reporter on every resume.
			checkForCrashes();  
			
				  }
		
		private void checkForCrashes()
	    {
	        
	        CrashManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	    }
		
	    private void checkForUpdates()
	    {
	      
	        UpdateManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	    }
	    
        /**
         * Header views belong to the activity; the empty click listeners replace whatever a
         * previous screen attached, and both right-hand controls are hidden.
         */
        private void DisplayHeader()
        {
        	
        	header_RL_rightPannel=	(RelativeLayout)getActivity().findViewById(R.id.header_RL_rightPannel);
        	header_ibtn_rightPannel2=(ImageButton)getActivity().findViewById(R.id.header_ibtn_rightPannel2);
       	 
            headerTitle=	(TextView)getActivity().findViewById(R.id.header_tv_Title);
           
         
			header_RL_rightPannel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
            
			header_ibtn_rightPannel2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			////////////////////////////////////////////////////////////////////////////////////
            ////////////////////////////////SETTING DISPLAY HEADER/////////////////////////////
            ///////////////////////////////////////////////////////////////////////////////////
			
			headerTitle.setText("View Comment");
			 header_RL_rightPannel.setVisibility(View.GONE);
			 header_RL_rightPannel.setBackgroundResource(R.drawable.addnewtool_btn);
			 header_RL_rightPannel.setEnabled(true);
			 header_ibtn_rightPannel2.setVisibility(View.GONE);
			 ((ToolActivity) getActivity()).VisibleSearchButton(false);
				
		
				
				
        }
        /***
         * *1) Sets up the search box; the filtering itself is done in SearchEngine
         */
		 public void Search()
			{
				// The box is emptied before the watcher is added, so this clearing does not start
				// a search.
				search=(EditText)getActivity().findViewById(R.id.edt_search);
		    	search.setText("");
		    	// An EditText is not a ViewGroup, so this only detaches its background drawable's
		    	// callback.
		    	unbindDrawables(getActivity().findViewById(R.id.edt_search));

				
				 // Sized from MaintenanceList at this moment; SearchEngine indexes it by the same
				 // positions, so the list must not grow afterwards.
				 view = new View[AppData.MaintenanceList.size()];
				   
				//adding text watcher with textbox
				search.addTextChangedListener(new TextWatcher()
									  {
											@Override
											public void afterTextChanged(Editable arg0) 
											{
												SearchEngine(search.getText().toString());
											}
											@Override
											public void beforeTextChanged(CharSequence arg0,int arg1, int arg2, int arg3) 
											{
											}
											@Override
											public void onTextChanged(CharSequence s, int start,int before, int count) 
											{
												// Both callbacks call SearchEngine, so each edit
												// filters twice with the same result.
												SearchEngine(search.getText().toString());
											} 
				             			});							
				
					}
		
		
		 /***
	         * *1) Search Engine to extract the strings start with the input characters
	         */
			 public void SearchEngine(String s_key)
			 {
				  //fetching those rows which starts with searchText 
				   llblank.removeAllViews();
				   // Keeps rows whose lowercased display_name starts with the lowercased key: key
				   // "Ab" keeps "abacus" and drops "cab"; an empty key keeps every row because
				   // startsWith("") is true.
				   for(int i = 0; i< AppData.MaintenanceList.size(); i++)
				   {
					  String f_name = (AppData.MaintenanceList.get(i).get("display_name")).toLowerCase();
				       if(f_name.startsWith(s_key.toLowerCase()))
				       {
				    	   
				    	   llblank.addView(view[i]);
				    	
				       }
				       
				   }
				   
				   
				 
			 }
		 //****************************** Free some memories here **********************************
			protected void unbindDrawables(View view) 
			{
				 // Depth first: detaches the background drawable's callback, recurses into each
				 // child, then removes the children; removal waits until after the loop so
				 // getChildCount stays fixed while iterating.
				 if (view.getBackground() != null) 
				    {
					 view.getBackground().setCallback(null); }
				 if (view instanceof ViewGroup) 
			    {
			    	for (int i = 0; i < ( ((ViewGroup) view).getChildCount()); i++) 
			    	{
			        unbindDrawables(((ViewGroup) view).getChildAt(i)); 
			    	}

				 ((ViewGroup) view).removeAllViews();
			    }
			}
			
			private void tareaLarga() {
			    try {
			      // Blocks the calling thread for 1000 ms; an interrupt ends the wait early
			      // without any error.
			      Thread.sleep(1000);
			    } catch (InterruptedException e) {
			     
			    }
			 
			  }
			

  		 @Override
  		    public void onActivityResult(int requestCode, int resultCode, Intent data) {
  		        super.onActivityResult(requestCode, resultCode, data);
  		       
  		 };
		 /**
		  * onPreExecute shows the dialog on the main thread, doInBackground fills
		  * AppData.CommentList on a worker, and onPostExecute renders it on the main thread.
		  */
		 public class LoadCommentList extends AsyncTask<String, Integer, String> {
				private ProgressDialog pDialog;
			protected String doInBackground(String... params) {
					
					// Only the worker thread waits here; cancel(true) interrupts this sleep.
					tareaLarga();
				    

					String url = params[0];					
					// Replaced before the fetch, so a failed parse leaves an empty list and
					// onPostExecute shows the no-comment image.
					AppData.CommentList =new ArrayList<HashMap<String, String>>();
					JSONParser jparser = new JSONParser();
					JSONObject jsonObj = jparser.getJSONFromUrl(url);
						try {
							// A missing "posts" key throws a JSONException, which the catch below
							// logs.
							posts = jsonObj.getJSONArray(TAG_POSTS);
							if(posts.length()> 0)
							{
							// looping through all comments
								
								for(int i = 0; i < posts.length(); i++){
							    	JSONObject c = posts.getJSONObject(i);
							    	
							    	
							         String id = c.getString(TAG_ID);
							         String tool_id = c.getString(TAG_TOOL_ID);
							         String service_name = c.getString(TAG_SERVICE_NAME);
							         String comment = c.getString(TAG_COMMENT);
							         String Date = c.getString(TAG_DATE);
							         String[] DateArray = Date.split("-");
							         // Reverses the three dash-separated parts: "YYYY-MM-DD"
							         // becomes "DD-MM-YYYY".
							         String date = DateArray[2]+"-"+DateArray[1]+"-"+DateArray[0];
							         String content = c.getString(TAG_CONTENT);
							         String display_name = c.getString(TAG_DISPLAYNAME);

							        										         			         	
								         // creating new HashMap
								         HashMap<String, String> map = new HashMap<String, String>();
								         map.put(TAG_ID,id);
								         map.put(TAG_TOOL_ID, tool_id);
								         map.put(TAG_SERVICE_NAME, service_name);
								         map.put(TAG_COMMENT, comment);
							             map.put(TAG_DATE, date);
							             map.put(TAG_CONTENT, content);
							             map.put(TAG_DISPLAYNAME, display_name);
							    	     
								    	 // adding the map to CommentList
								    	  AppData.CommentList.add(map);
								}
								
							}
						} catch (JSONException e) {
							// An exception on one element ends the loop; maps added before it stay
							// in the list.
							e.printStackTrace();
						}
					
					
					// onPostExecute ignores this value and reads AppData.CommentList instead.
					return null;
					
				}
				
				@Override
				protected void onProgressUpdate(Integer... values) {
				}
				
				@Override
				protected void onCancelled() {
				}
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					pDialog = new ProgressDialog(getActivity());
					pDialog.setMessage("Loading ...Please Wait");
					pDialog.setIndeterminate(false);
					// The back key cancels the load, but a touch outside the dialog does not.
					pDialog.setCancelable(true);
					pDialog.setCanceledOnTouchOutside(false);
					pDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
					
					@Override
					public void onCancel(DialogInterface dialog) {
					      
						 // With the task cancelled, AsyncTask calls onCancelled instead of
						 // onPostExecute, so no rows are built.
						 LoadCommentList.this.cancel(true);
					}
					});
					
					pDialog.show();
					
				}
				
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					
					try {
						// If dismissing fails, for example because the window is gone, the return
						// skips all view updates.
						pDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					
					
					try {
						// no_comment was looked up in onStart; any exception while rendering is
						// swallowed.
						if(AppData.CommentList.size()==0){no_comment.setVisibility(View.VISIBLE);}
						else{
							no_comment.setVisibility(View.GONE);
							LoadViewCommetns();
						
						}
					} catch (Exception e) {
					}
					
					
					
				}
				
				
				
				
				
			 }
			/**
			 * Rebuilds the list from AppData.CommentList, clearing the container first so rows are
			 * not duplicated across reloads.
			 */
			private void LoadViewCommetns()
			{
			
			       	
				//adding those text values to the rows respectively
				
				unbindDrawables(llblank);
				
				int i = 0;
				// A fresh list gets exactly one holder per loop pass, so holder i always belongs
				// to comment i.
				objViewHolder = new ArrayList<ViewHolderTool>();
				
				if( AppData.CommentList != null)
				{
					for(i =0; i < AppData.CommentList.size();i++)
					{


						// Inflated with no parent and then added to llblank, the container the
						// rows are shown in.
						View v = LayoutInflater.from(ctx).inflate(R.layout.viewcomment_row,null);
						llblank.addView(v);
						// The row's index is stored as a string tag so a handler on this view can
						// find the matching comment.
						v.findViewById(R.id.Indetails).setTag(""+ i);						
						// The row's text views are filled with the comment text, the reordered
						// date and the display name.
						ViewHolderTool hold = new ViewHolderTool(v);
						objViewHolder.add(hold);
						
						((TextView)objViewHolder.get(i).getv().findViewById(R.id.ViewComment_tvToolNAME_det)).setText(AppData.CommentList.get(i).get("comment"));					
						((TextView)objViewHolder.get(i).getv().findViewById(R.id.ViewComment_date)).setText(AppData.CommentList.get(i).get("date"));
						((TextView)objViewHolder.get(i).getv().findViewById(R.id.ViewComment_comment)).setText(AppData.CommentList.get(i).get("display_name"));
								
														
					}	
				}
			}
		}
