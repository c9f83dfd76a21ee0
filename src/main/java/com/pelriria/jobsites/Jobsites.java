/*
 * Lists the current company's jobsites as rows inflated into a container, with search by name
 * prefix, a delete mode and navigation to add or detail screens. onStart resets the header,
 * empties the container, checks the view permission and connectivity, then runs LoadJobList, which
 * refills the shared AppData lists in the background. Its onPostExecute either shows the empty
 * state or calls LoadJobSiteList, which first calls Search to size the row array and attach the
 * watcher, then inflates one row per entry. Index d lines up AppData.JobSitesList, view and
 * objViewHolder, so a row position always means the same jobsite in all three. Delete mode
 * collects the checked ids for DeleteJobsite, whose success dialog calls onStart again to reload.
 */
package com.pelriria.jobsites;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.CheckBox;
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
import com.pelriria.others.Jobsite;
import com.pelriria.others.Prefs;
import com.pelriria.others.ViewHolderTool;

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

public class Jobsites extends Fragment
  {
	private TextView				header_tv_emailText;
	private RelativeLayout			header_RL_rightPannel;
	private ImageButton				header_ibtn_rightPannel2;
	private Context					ctx;
	private EditText				search;
	private TextWatcher				searchWatcher;
	/**
	 * Row views in list order, kept outside the container so SearchEngine can re-add any subset of
	 * them without inflating again.
	 */
	private View[]					view;
	ListAdapter						adapter;
	/**
	 * Holders in list order; entry x belongs to AppData.JobSitesList.get(x), which is how the
	 * delete confirmation turns checked boxes into ids.
	 */
	private ArrayList<ViewHolderTool>      objViewHolder = new ArrayList<ViewHolderTool>();
	private TextView				headerTitle;
	private LinearLayout llblank;
	
	private ImageView 				imgNOTool;
	TextView 						tvNoTools, tvAlert;
	LinearLayout 					ll;
	private FragmentManager 		fragmentManager;
	private FragmentTransaction 	fragmentTransaction;
	private Bundle 					bundle;
	private ImageButton				header_ibtnCancel;	
	private View 					current_xml_view;
	String 							tool_cnt_flag = "";
	
	JSONArray posts = null;
	JSONObject jsonObj = null;
	
	/**
	 * Comma-separated ids built by the delete confirmation, each followed by a comma (rows with
	 * ids 4 and 9 checked give "4,9,"), and sent as the jobsite_id form field by DeleteJobsite.
	 */
	String selected_jobsite_id = "";
	Context context;
	private Jobsite objJobsites;
	
	
	/**
	 * These keys name the fields read from each JSON post and are also the keys of the row maps in
	 * AppData.JobSitesList; TAG_CITY reads the "address" field.
	 */
	private static final String TAG_POSTS = "posts";
	private static final String TAG_ID = "id";
	private static final String TAG_JOBSITE = "jobsite";
    private static final String TAG_CITY = "address";
    private static final String TAG_COMPANYID = "company_id";
    private static final String TAG_SITE_INCHARGE_ID = "jobsite_incharge_id";
    private static final String TAG_SITE_INCHARGE_NAME = "jobsite_incharge_name";
    private static final String TAG_NO_OF_TOOL ="cnt_tool";
    
	/**
	 * Set only when the host activity is a ToolActivity; a failed cast is swallowed and leaves it
	 * null.
	 */
	ToolActivity obj1 ;
	
	@Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try {
        	obj1 = (ToolActivity) activity;
        }
        catch (ClassCastException e) 
        {
        	 
        }
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		// Inflated without attaching; the rest of the class finds views through the activity,
		// which only works once this layout is part of the activity's hierarchy, from
		// onActivityCreated on.
		current_xml_view=inflater.inflate(R.layout.all_tools, container, false);
		ctx = getActivity();
		context = getActivity();
		

	  	return current_xml_view;
	}
		
		
		
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onDetach() 
	{
		super.onDetach();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
   		super.onActivityCreated(savedInstanceState);
		// DisplayHeader runs here and again in onStart; each run looks the header views up again
		// and replaces their click listeners, so repeated calls do not stack handlers.
		DisplayHeader();
		
		getArguments();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		
		// onStart also runs when the delete success dialog calls it directly, so every step below
		// must be repeatable: the header is reset, the container emptied and the list fetched
		// again.
		DisplayHeader();
		
		
		
		
		tvAlert = (TextView)getActivity().findViewById(R.id.allTools_txtTitleAlert);
		// The alert stays hidden until the delete button switches the screen into delete mode.
		tvAlert.setText("Jobsites with tools cannot be deleted.");
		tvAlert.setVisibility(View.GONE);
		
		llblank = (LinearLayout)getActivity().findViewById(R.id.llblank);
	 	// Empties the row container before any new load, so rows from an earlier load never remain
	 	// beside new ones.
	 	unbindDrawables(llblank);
		
		// Leaves delete mode: every checkbox is hidden and unchecked, rows can be clicked again
		// and the header returns to Add and Delete. The confirm handler also triggers this by
		// performClick before a delete request.
		header_ibtnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
				{
					for(int d = 0; d <objViewHolder.size(); d++)
					{
						objViewHolder.get(d).getv().findViewById(R.id.delete_chk).setVisibility(View.GONE);
						((CheckBox)objViewHolder.get(d).getv().findViewById(R.id.delete_chk)).setChecked(false);
						objViewHolder.get(d).getv().findViewById(R.id.jobsites_row_RLRow).setEnabled(true);
					}
					header_ibtnCancel.setVisibility(View.GONE);
					header_ibtn_rightPannel2.setVisibility(View.VISIBLE);
					header_RL_rightPannel.setBackgroundResource(R.drawable.add_btn);
					tvAlert.setVisibility(View.GONE);
					((ToolActivity)getActivity()).VisibleSearchButtonANDBackButton(true);
				}
		});
		
		AppData.barCode = null;
		// A permission value of "0" means denied; the list is then not fetched, and because the
		// container was emptied above, it stays blank.
		if(AppData.permission_Jobsite_view.equals("0"))
		{
			Prefs prefs = new Prefs(context);
			prefs.PermissionMsg( "You are not authorized to access this facility", "Note this: ");
		}
		else
        {
			imgNOTool 			= (ImageView)getActivity().findViewById(R.id.jobsitelist_imgNOTool);
	    	tvNoTools 			= (TextView)getActivity().findViewById(R.id.jobsites_txtNoItems);
	    	ll					= (LinearLayout)getActivity().findViewById(R.id.LLSearchJobsites);
	    	
	    	
	    	ConnectionDetector cd = new ConnectionDetector(getActivity());
				Boolean isInternetPresent = cd.isConnectingToInternet();
				if(isInternetPresent)
				{
				// A new task is built on each start because an AsyncTask instance can be executed
				// only once.
				new LoadJobList().execute();
				}
				else
				{
					Prefs prefs = new Prefs(context);
					prefs.Errormessage("You don't have internet connection.", "Internet Problem");
				}
				
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
	
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		checkForUpdates();

		// A committed transaction cannot be reused, so each navigation below begins a fresh
		// transaction on this manager.
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
	}
	
	private void checkForCrashes() 
	{
		CrashManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	}

	@Override
    public void onResume() 
	{
        super.onResume();
        checkForCrashes();
    }
	
	private void checkForUpdates() 
	{
		UpdateManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	}
	
	/**
	 * Binds the header views found in the activity, installs the Add/Done and Delete click
	 * handlers and puts the header into browse mode with Cancel hidden.
	 */
	private void DisplayHeader()
	{
		header_RL_rightPannel = (RelativeLayout) getActivity().findViewById(R.id.header_RL_rightPannel);
		header_ibtn_rightPannel2 =(ImageButton)getActivity().findViewById(R.id.header_ibtn_rightPannel2);
		headerTitle = (TextView) getActivity().findViewById(R.id.header_tv_Title);
		header_ibtnCancel = (ImageButton)getActivity().findViewById(R.id.header_ibtnCancel);
		header_ibtnCancel.setVisibility(View.GONE);
		
		
		
		header_RL_rightPannel.setOnClickListener(new View.OnClickListener() 
	      {
				@Override
				public void onClick(View arg0) 
				{
					
					  // The right panel serves as both Add and Done: a visible Cancel button means
					  // delete mode is on, so a click asks to confirm the delete; otherwise it
					  // opens the add screen.
					  if(header_ibtnCancel.getVisibility() == View.VISIBLE)
						{
	                         final Dialog dialog = new Dialog(context,R.style.FullHeightDialog); 
	                         
				        	 dialog.setContentView(R.layout.logout_alert);
				        	 
				        	 TextView txtAlertBody = (TextView)dialog.findViewById(R.id.Logout_alertBodyMSG);
				        	 txtAlertBody.setText("Are you sure you want to delete?");
				             
				         	 TextView txtAlertTitle = (TextView)dialog.findViewById(R.id.Logout_alertTitle);
				        	 txtAlertTitle.setText("Delete");
					         
				        	 
				        	 Button btnYes = (Button)dialog.findViewById(R.id.Logout_alertbtnYes);
				        	 btnYes.setOnClickListener(new View.OnClickListener() 
				        	 {
				        		 @Override
								 public void onClick(View v) 
				        		 {
									 dialog.cancel();
									 // Cleared before collecting so ids from an earlier
									 // confirmation are not sent again.
									 selected_jobsite_id = "";
									 
									 // collect the ids of all checked rows as a comma separated list
									 for(int x = 0; x<objViewHolder.size(); x++)
										{
										 if(((CheckBox)objViewHolder.get(x).getv().findViewById(R.id.delete_chk)).isChecked())
										  {
											 // Works because objViewHolder and
											 // AppData.JobSitesList are filled in the same loop,
											 // so position x in both is the same jobsite.
											 selected_jobsite_id =selected_jobsite_id+AppData.JobSitesList.get(x).get(TAG_ID)+",";
										  }
										}
									 
									 // An empty id list means no checkbox was ticked. The prompt
									 // to select one is then gated by permission_Jobsite_delete.
									 if(selected_jobsite_id.equalsIgnoreCase(""))
									 {
										 if(AppData.permission_Jobsite_delete.equals("0"))
											{
												Prefs prefs = new Prefs(context);
												prefs.PermissionMsg( "You are not authorized to access this facility", "Note this: ");
											}
										 else
										 {
											 final Dialog dialog = new Dialog(context,R.style.FullHeightDialog); 
											 dialog.setContentView(R.layout.alert);
											 TextView txtAlertBody = (TextView)dialog.findViewById(R.id.alertBody);
											 txtAlertBody.setText("Please Select Jobsite.");
									    			
											 Button btnOk = (Button) dialog.findViewById(R.id.alertbtnOK);
									    			 btnOk.setOnClickListener(new View.OnClickListener() 
									    			 {
														@Override
														public void onClick(View v) 
														{
															dialog.cancel();
														}
													});
									    			dialog.show();
										 }
									 }
									 else
									 {
										 ConnectionDetector cd = new ConnectionDetector(getActivity());
											Boolean isInternetPresent = cd.isConnectingToInternet();
											if(isInternetPresent)
											{
												// Leaving delete mode here unchecks every box, which
												// does not affect the request, since the ids are
												// already held in selected_jobsite_id.
												header_ibtnCancel.performClick();
												new DeleteJobsite().execute();
											}else
											{
												Prefs prefs = new Prefs(context);
											 	prefs.Errormessage("You don't have internet connection.", "Internet Problem");
												
											}	
										 }
								 	}
				        		 });
				        	
				        	 Button btnNo = (Button)dialog.findViewById(R.id.Logout_alertbtnNo);
				        	 btnNo.setOnClickListener(new View.OnClickListener() 
				        	 {
								 @Override
								 public void onClick(View v) 
								 {
									 dialog.cancel();
							 	}
				        	 });
				        	 dialog.show();
					}
		        else
		        {
		        	if(AppData.permission_Jobsite_add.equals("0"))
					{
						Prefs prefs = new Prefs(context);
						prefs.PermissionMsg( "You are not authorized to access this facility", "Note this: ");
					}
		        	else
		        	{
		        		// Cleared before the add screen opens so no earlier incharge or barcode
		        		// selection is carried into it.
		        		AppData.SiteInchargeID = null;
		        		AppData.barCode = null;
			        	try 
						{
							Add_JobSite ObjAdd_JobSite = new Add_JobSite();
							
							fragmentTransaction = fragmentManager.beginTransaction();
							fragmentTransaction.replace(R.id.LL_panel_Body, ObjAdd_JobSite);
							((ToolActivity)getActivity()).setObjectForAdd_JobSite(ObjAdd_JobSite);
							// With the back stack entry, going back removes the add screen and
							// shows this list again.
							fragmentTransaction.addToBackStack(null);
							fragmentTransaction.commit();
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
		        	  }
		        }
			}
		});
		
		header_ibtn_rightPannel2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				// Entering delete mode needs the delete permission; otherwise only a message is
				// shown and the rows stay unchanged.
				if(AppData.permission_Jobsite_delete.equals("0"))
				{
					Prefs prefs = new Prefs(context);
					prefs.PermissionMsg( "You are not authorized to access this facility", "Note this: ");
				}
				else
				{
					tvAlert.setVisibility(View.VISIBLE);
				// only jobsites without tools can be selected for deletion
				for(int d = 0; d <objViewHolder.size(); d++)
				{
					objViewHolder.get(d).getv().findViewById(R.id.jobsites_row_RLRow).setEnabled(false);
				    String b=((TextView)objViewHolder.get(d).getv()	.findViewById(R.id.no_of_tool)).getText().toString();
				    // Only rows whose count text is exactly "0 tool" (case ignored) get a
				    // checkbox; LoadJobList writes that text for a count of "0", so rows showing
				    // "1 tool" or "7 tools" can never be selected.
				    if(b.equalsIgnoreCase("0 tool"))
				    	objViewHolder.get(d).getv().findViewById(R.id.delete_chk).setVisibility(View.VISIBLE);
				}
				header_ibtnCancel.setVisibility(View.VISIBLE);
				header_ibtn_rightPannel2.setVisibility(View.GONE);
				header_RL_rightPannel.setBackgroundResource(R.drawable.done_btn);
				tvAlert.setVisibility(View.VISIBLE);
				((ToolActivity)getActivity()).VisibleSearchButtonANDBackButton(false);
				}
			}
		});
		// Resets the header to browse mode on every call: Add background, Delete button visible,
		// right panel enabled.
		headerTitle.setText("Jobsites");
		header_RL_rightPannel.setVisibility(View.VISIBLE);
		header_RL_rightPannel.setBackgroundResource(R.drawable.add_btn);
		
		header_RL_rightPannel.setEnabled(true);
		header_ibtn_rightPannel2.setVisibility(View.VISIBLE);
		header_ibtn_rightPannel2.setBackgroundResource(R.drawable.delete_btn);
		
		((ToolActivity)getActivity()).VisibleSearchButton(false);
		((ToolActivity)getActivity()).inVisibleSearchButtonANDBackButton(true);
	}
	
	
	
	private void Errormessage(String errorMsg)
	{
		final Dialog dialog = new Dialog(context,R.style.FullHeightDialog); 
		dialog.setContentView(R.layout.alert);
		TextView txtAlertBody = (TextView)dialog.findViewById(R.id.alertBody);
		txtAlertBody.setText(errorMsg);
			    			
		Button btnOk = (Button) dialog.findViewById(R.id.alertbtnOK);
			    			 btnOk.setOnClickListener(new View.OnClickListener() 
			    			 {
									@Override
									public void onClick(View v) 
									{
										dialog.cancel();
									}
							});
			    			dialog.show();
			    			dialog.setCanceledOnTouchOutside(false);
        
	}
	
	 /**
	  * Walks the tree depth-first, detaching each background drawable's callback and removing all
	  * children of every ViewGroup. On llblank this empties the row list; on the search EditText,
	  * which has no children, only its background callback is cleared.
	  */
	 protected void unbindDrawables(View view)
	   	{
	       
	       if (view.getBackground() != null)
	       		view.getBackground().setCallback(null);
	       
	       if (view instanceof ViewGroup)
	       	{
	       
	       	for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
	               {
	                   unbindDrawables(((ViewGroup) view).getChildAt(i));
	               }
	       	
	       	((ViewGroup) view).removeAllViews();
	       
	       	}
	   	}
	 
	 /**
	  * Blocks the calling thread for one second; it runs on DeleteJobsite's worker thread, not the
	  * UI thread. An interrupt, such as from cancel(true), ends the wait early without error.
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
	 * Called from LoadJobList.onPostExecute on the UI thread, and only when the fetched list is
	 * not empty.
	 */
	private void LoadJobSiteList() 
	{
		// Search has to run first: it allocates view with the list's size, and the loop below
		// writes view[d].
		Search();
		
		unbindDrawables(llblank);
		
		// A fresh holder list restarts indexing at 0, matching the newly loaded
		// AppData.JobSitesList.
		objViewHolder = new ArrayList<ViewHolderTool>();
		
		View v;
		int d;
		if(AppData.JobSitesList != null)
		{
			
		for (d=0;d<AppData.JobSitesList.size();d++)
		{
			// Inflated with no parent and then added, so each row stays its own view that
			// SearchEngine can later detach and re-add.
			v=LayoutInflater.from(ctx).inflate(R.layout.jobsites_row, null);
			llblank.addView(v);
			view[d]= v;
			
			
			// Rows carry their list position as a string tag, read back by ToolActivity's row
			// click handlers.
			v.findViewById(R.id.jobsites_row_RLRow).setTag(String.valueOf(d));
			// The tag keeps the original list position even after filtering, so a click on the
			// third jobsite still yields "2" while it is the only row shown.
			v.findViewById(R.id.delete_chk).setTag(String.valueOf(d));

			ViewHolderTool obj= new ViewHolderTool(v);
			objViewHolder.add(obj);

			// Rows start enabled; delete mode disables them so a tap cannot open details while
			// boxes are being ticked.
			objViewHolder.get(d).getv().findViewById(R.id.jobsites_row_RLRow).setEnabled(true);
			((TextView)objViewHolder.get(d).getv().findViewById(R.id.jobsites_row_txtID)).setText(AppData.JobSitesList.get(d).get(TAG_ID));
			((TextView)objViewHolder.get(d).getv().findViewById(R.id.jobsites_row_txtJobsitesName)).setText(AppData.JobSitesList.get(d).get(TAG_JOBSITE));
			
			((TextView)objViewHolder.get(d).getv().findViewById(R.id.jobsites_row_txtCompanyid)).setText(AppData.JobSitesList.get(d).get(TAG_COMPANYID));
			((TextView)objViewHolder.get(d).getv().findViewById(R.id.no_of_tool)).setText(AppData.JobSitesList.get(d).get(TAG_NO_OF_TOOL));
			((TextView)objViewHolder.get(d).getv().findViewById(R.id.jobsites_row_txtJobsitesAdress)).setText(AppData.JobSitesList.get(d).get(TAG_CITY));
			
			CheckBox cb = ((CheckBox)objViewHolder.get(d).getv().findViewById(R.id.delete_chk));
			// Checkboxes start hidden; only the delete button reveals them, and only on rows with
			// no tools.
			cb.setVisibility(View.GONE);
		}
		}
	}
	
	/**
	 * Resets the search field, allocates a new row array for the current list and attaches a
	 * watcher that filters the rows on each edit.
	 */
	public void Search()
	{
		search = (EditText)getActivity().findViewById(R.id.edt_search);
		
		// The watcher of an earlier load is removed and the text is reset before this call's
		// watcher is attached, so the reset triggers no watcher.
		search.removeTextChangedListener(searchWatcher);
		search.setText("");
		
		unbindDrawables(getActivity().findViewById(R.id.edt_search));
		
		
		// One slot per jobsite, rebuilt on every load so its length always matches
		// AppData.JobSitesList.
		view = new View[AppData.JobSitesList.size()];
		
		search.addTextChangedListener(searchWatcher = new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3)
			{
				// afterTextChanged filters again with the same text; since SearchEngine empties
				// the container first, the second pass only rebuilds the same set of rows.
				SearchEngine(search.getText().toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) 
			{
			
			}
			
			@Override
			public void afterTextChanged(Editable arg0)
			{
				SearchEngine(search.getText().toString());
			}
		});
		
	}
	
	/**
	 * Empties the container and re-adds in list order every row whose jobsite name starts with the
	 * key, comparing both in lower case. For example, "ma" keeps "Main Street" and "marina" but
	 * drops "Old Mill"; an empty key matches every row.
	 */
	public void SearchEngine(String s_key) 
	{
		llblank.removeAllViews();
		
		for(int i=0;i<AppData.JobSitesList.size();i++)
		{
			String f_name = AppData.JobSitesList.get(i).get(TAG_JOBSITE).toLowerCase();
			if(f_name.startsWith(s_key.toLowerCase()))
				{
					llblank.addView(view[i]);
				}
		}
	}

	/**
	 * pos comes from the row tag set in LoadJobSiteList, so it indexes AppData.JobSitesList
	 * directly even while the list is filtered.
	 */
	public void JobsitesRowClick(View v, int pos) 
	{
		
		Bundle bundle = new Bundle();
		// The detail screen gets a "where" pair naming "JB.jobsite" with this jobsite's name, plus
		// the jobsite's id, incharge, tool count text and address.
		bundle.putString("where" , "JB.jobsite");
		bundle.putString("where_value", AppData.JobSitesList.get(pos).get(TAG_JOBSITE));
		bundle.putString("jobsite_id", AppData.JobSitesList.get(pos).get(TAG_ID));
		bundle.putString("jobsite_incharge_name", AppData.JobSitesList.get(pos).get(TAG_SITE_INCHARGE_NAME));
		bundle.putString("jobsite_incharge_id", AppData.JobSitesList.get(pos).get(TAG_SITE_INCHARGE_ID));
		bundle.putString("jobsite_no_of_tool", AppData.JobSitesList.get(pos).get(TAG_NO_OF_TOOL));
		bundle.putString("jobsite_address", AppData.JobSitesList.get(pos).get(TAG_CITY));
		
		
		JobsiteDetails objJobsiteDetails = new JobsiteDetails();
		
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.LL_panel_Body, objJobsiteDetails);
		 fragmentTransaction.addToBackStack(null);
		// Arguments are set before commit, while the transaction has not run yet, so the detail
		// fragment has them when it is created.
		objJobsiteDetails.setArguments(bundle);
		
		try
		{
			((ToolActivity)getActivity()).setObjectForJobsiteDetails(objJobsiteDetails);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		fragmentTransaction.commit();
		
		
	}
	
	public void JobsiteRowClickCheckBox(View v, int pos) {
		
		
	}
	
	/**
	 * Fetches the company's jobsites and rebuilds the shared AppData lists in the background, then
	 * draws rows or the empty state on the UI thread.
	 */
	public class LoadJobList extends AsyncTask<String, Void, String> 
	{
		
		private ProgressDialog pDialog;
	    
		@Override
		protected String doInBackground(String... args) 
		{
			
			// The company is chosen only through the company_id query parameter on the list URL.
			String url = AppData.JobsiteListURL + "?company_id="+ AppData.CompanyID; 
			
			// The shared lists are replaced before parsing, so a failed or empty response leaves
			// them empty rather than holding the previous load.
			AppData.JobSitesList = new ArrayList<HashMap<String, String>>();
			AppData.arrJobSiteList = new ArrayList<Jobsite>(); 
			AppData.JobSitesList_object = new ArrayList<HashMap<String, Object>>();
			
			
			JSONParser jparser = new JSONParser();
			JSONObject jsonObj = jparser.getJSONFromUrl(url);
			
			try 
			{
					// If the response has no "posts" array, the JSONException is caught below and
					// the lists stay empty, which makes onPostExecute show the empty state.
					posts = jsonObj .getJSONArray(TAG_POSTS);
						
				if(posts.length() > 0)
				{
					// looping through All posts
					for (int i = 0; i < posts.length(); i++)
					{
						JSONObject c = posts.getJSONObject(i);
						
						String id = c.getString(TAG_ID);
						String jobsitename = c.getString(TAG_JOBSITE);
						String companyId = c.getString(TAG_COMPANYID);
						String jobsite_incharge_id = c.getString(TAG_SITE_INCHARGE_ID);
						String jobsite_incharge_name = c.getString(TAG_SITE_INCHARGE_NAME);
						String jobsite_no_of_tool = c.getString(TAG_NO_OF_TOOL);
						// user_id is stored only in the Jobsite object, not in the row map.
						String jobsite_user_id = c.getString("user_id");
						
						if(jobsite_no_of_tool.equalsIgnoreCase("0"))
						{
							tool_cnt_flag ="1";
						}
					
						// Count text rules: "0" becomes "0 tool", "1" becomes "1 tool" and any
						// other value, such as "7", becomes "7 tools". The "0 tool" form is what
						// delete mode checks.
						if(jobsite_no_of_tool.equals("0"))
						{
							jobsite_no_of_tool = jobsite_no_of_tool+" tool";
						}
						else if(jobsite_no_of_tool.equals("1"))
						{
							jobsite_no_of_tool = jobsite_no_of_tool+" tool";
						}
						else
						{
							jobsite_no_of_tool = jobsite_no_of_tool+" tools";
						}
						
						String city = c.getString(TAG_CITY);
						
						
						objJobsites= new Jobsite(id, jobsitename,city, companyId,jobsite_user_id,jobsite_incharge_id,jobsite_incharge_name,jobsite_no_of_tool,false);
						
						AppData.arrJobSiteList.add(objJobsites);
						
						HashMap<String, String> map = new HashMap<String, String>();
						
						map.put(TAG_ID, id);
						map.put(TAG_JOBSITE, jobsitename);
						map.put(TAG_CITY, city);
						map.put(TAG_NO_OF_TOOL, jobsite_no_of_tool);
						map.put(TAG_COMPANYID, companyId);
						map.put(TAG_SITE_INCHARGE_ID, jobsite_incharge_id);
						map.put(TAG_SITE_INCHARGE_NAME, jobsite_incharge_name);
						
							
						// adding HashMap to ArrayList
						AppData.JobSitesList.add(map);
					}
				}	
			} 
			catch (JSONException e1) 
			{
				e1.printStackTrace();
			}
					
			// The result is unused; onPostExecute reads AppData.JobSitesList directly.
			return null;
		}
		
		@Override
	    protected void onPostExecute(String result) 
	    {
	       	super.onPostExecute(result);
	       	
	       	try 
	       	{ 
	    		pDialog.dismiss();
	    		
	    		// Empty state: the delete and cancel buttons are hidden, the no-items image is
	    		// shown and the search bar is hidden.
	    		if(AppData.JobSitesList.size() == 0)
	    		{
	    			header_ibtn_rightPannel2.setVisibility(View.GONE);
	    			header_ibtnCancel.setVisibility(View.GONE);
	    			imgNOTool.setVisibility(View.VISIBLE);
	    			ll.setVisibility(View.GONE);
	    		} 
	    		else 
	    		{
	    			LoadJobSiteList();
	    		}
			} 
	       	catch (Exception e)
	       	{
	       		e.printStackTrace();
			}
	  }
		
		@Override
		protected void onPreExecute()
		{
		   	super.onPreExecute();
		    // The progress dialog cannot be cancelled, so the user waits until the list load ends.
		    pDialog = new ProgressDialog(getActivity());
		    pDialog.setMessage("Loading ...Please Wait");
		    pDialog.setIndeterminate(false);
		    pDialog.setCancelable(false);
		    pDialog.show();
		}
		
	}
	
	
	
	/**
	 * Posts the collected ids to the delete service and shows a dialog chosen by the returned
	 * message code.
	 */
	public class DeleteJobsite extends AsyncTask<String, Integer, String> 
	{
		private ProgressDialog pDialog;
		@Override
		protected String doInBackground(String... params)
		{
			tareaLarga();
			String response = null;
			try 
			{
				HttpClient httpClient = new DefaultHttpClient();
				 HttpPost httpPost = new HttpPost(AppData.DeleteJobsiteURL);
				 
				 List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				 nameValuePair.add(new BasicNameValuePair("jobsite_id",selected_jobsite_id));
				 httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				 
				 HttpResponse httpRespose = httpClient.execute(httpPost);
				 response = EntityUtils.toString(httpRespose.getEntity());
				 Log.i("Check 1 ------------- ",selected_jobsite_id+"-------- Test 1 ----");
				 // The response body is returned only when the request completes; any exception
				 // leads to a null result.
				 return response;
					
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			catch (Exception e) 
			{
				
			}
			
		return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) 
		{
			
		}
		
		@Override
		protected void onCancelled()
		{

		}
		
		@Override
	    protected void onPostExecute(String result) 
	    {
	       	super.onPostExecute(result);
	       	
	    	pDialog.dismiss();
	       	try 
	       	{
				 try 
						{
							jsonObj = new JSONObject(result);
				 
				 			// The response is read as {"posts":{"message_code":...}}, where "0"
				 			// shows a general error, "2" reports that a jobsite still has tools
				 			// and "1" reports success. Any other code shows no dialog.
				 			if (jsonObj.length() > 0)
				 			{
				 					JSONObject json1 = jsonObj.getJSONObject(TAG_POSTS);
			 				String status = json1.getString("message_code");
							if(status.equalsIgnoreCase("0"))
							{
								 final Dialog dialog = new Dialog(context,R.style.FullHeightDialog); 
								 dialog.setContentView(R.layout.alert);
								 TextView txtAlertBody = (TextView)dialog.findViewById(R.id.alertBody);
								 txtAlertBody.setText("Sorry,error occurred.");
						    			
								 Button btnOk = (Button) dialog.findViewById(R.id.alertbtnOK);
						    			 btnOk.setOnClickListener(new View.OnClickListener() 
						    			 {
											@Override
											public void onClick(View v) 
											{
												dialog.cancel();
											}
									});
						    			dialog.show();
							}
							if(status.equalsIgnoreCase("2"))
							{
								final Dialog dialog = new Dialog(context,R.style.FullHeightDialog); 
								 dialog.setContentView(R.layout.alert);
								 TextView txtAlertBody = (TextView)dialog.findViewById(R.id.alertBody);
								 txtAlertBody.setText("Jobsite has tools in it.");
						    			
								 Button btnOk = (Button) dialog.findViewById(R.id.alertbtnOK);
						    			 btnOk.setOnClickListener(new View.OnClickListener() 
						    			 {
											@Override
											public void onClick(View v) 
											{
												dialog.cancel();
											}
									});
						    			dialog.show();
							}
							if(status.equalsIgnoreCase("1"))
							{
								final Dialog dialog = new Dialog(context,R.style.FullHeightDialog); 
								 
								 dialog.setContentView(R.layout.alert);
								 
								 TextView txtAlertBody = (TextView)dialog.findViewById(R.id.alertBody);
								 TextView txtAlertTitle = (TextView)dialog.findViewById(R.id.alertTitle);
								 ImageView img =(ImageView)dialog.findViewById(R.id.alertError);
								 img.setImageResource(R.drawable.success_icon);
								 txtAlertTitle.setText("Success");
								 txtAlertBody.setText("Jobsite deleted successfully.");
						            
								 Button btnOk = (Button)dialog.findViewById(R.id.alertbtnOK);
								 btnOk.setOnClickListener(new View.OnClickListener() 
								 {
									 @Override
									 public void onClick(View v) 
									 {
										 dialog.cancel();
										 // Running onStart again reloads the list from the server,
										 // so deleted jobsites disappear from the list.
										 onStart();
									 }
								 });
								 dialog.show(); 
							}
			  			}
						} 
			 catch (JSONException e)
			 {
				e.printStackTrace();
				// A response that is not valid JSON is reported to the user as a connection
				// failure.
				try 
				{ 
					Log.e("JSONException", "JSONException : " + e);
					Prefs prefs = new Prefs(context);
				 	prefs.Errormessage("Connection failed", "Internet Problem");
				}
				catch (Exception e1) 
				{
			 		
				}
			 }
			}catch (Exception e)
			{
			  	
			}
	  	}
		
	  @Override
	  protected void onPreExecute()
	  {
		   	super.onPreExecute();
		    pDialog = new ProgressDialog(getActivity());
		    pDialog.setMessage("Loading ...Please Wait");
		    pDialog.setIndeterminate(false);
		    // Unlike the list load, this dialog can be cancelled with back; the listener then
		    // cancels the task with interruption, and AsyncTask skips onPostExecute for a
		    // cancelled task, so no result dialog appears.
		    pDialog.setCancelable(true);
		    pDialog.setCanceledOnTouchOutside(false);
		    pDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		           {
		       @Override
		       public void onCancel(DialogInterface dialog)
		        {
		       
		        DeleteJobsite.this.cancel(true);
		  }});
		   pDialog.show();
	  }
	}
	

 
}
