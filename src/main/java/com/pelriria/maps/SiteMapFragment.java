/*
 * Shows the google_map layout under a "Job Location" header with both right-hand header controls
 * and the search button hidden. On each start it clears the activity's shared llblank container
 * and builds a maintenance URL from AppData. It checks connectivity and shows an error dialog
 * through Prefs only when there is no connection. The crash and update reporters are registered in
 * onResume and onCreate.
 */
package com.pelriria.maps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriria.R;
import com.pelriria.ToolActivity;
import com.pelriria.others.AppData;
import com.pelriria.others.ConnectionDetector;
import com.pelriria.others.Prefs;
import com.pelriria.others.ViewHolderTool;
import com.pelriria.tools.Add_NewTool;

import java.util.ArrayList;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import org.json.JSONArray;

public class SiteMapFragment extends Fragment{
	
	 private View current_xml_view;        
	 private Context ctx;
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
	 private LinearLayout llblank;
	 TextView tvNoTools;
	 public Add_NewTool ObjAdd_NewTool;
	 /**
	  * Set in onAttach; attaching to any other activity type throws.
	  */
	 ToolActivity toolActivity;
	 /**
	  * getActivity() is null at construction; onAttach assigns the host activity, which the Prefs
	  * dialogs in onStart need.
	  */
	 Context context = getActivity();
	 private ArrayList<ViewHolderTool> objViewHolder;
	 ListAdapter adapter;
	 private String urlUnderMaintanance;
	 JSONArray posts = null;
	
	 @Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			context = activity;
				try {
					toolActivity = (ToolActivity) activity;
					}
					catch (ClassCastException e) {
					throw new ClassCastException(activity.toString() + " must implement ToolActivity");
					}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle config) {
		    // ctx is taken from the host activity once the view is created.
		    current_xml_view = inflater.inflate(R.layout.google_map, container, false);
		    ctx = getActivity();
			return current_xml_view;
						
		}
		
		public void onDestroy() { super.onDestroy(); }
		
		public void onDetach(){super.onDetach();}

		public void onPause(){ super.onPause();	}
		
	
		public void onStart() {
			super.onStart();
			DisplayHeader();
			AppData.imgURL=null;
			llblank =(LinearLayout) getActivity().findViewById(R.id.llblank);
			// Removes rows a previous screen left in the shared container.
			unbindDrawables(llblank);
			
			// The company id is read each time onStart runs, so a changed AppData.CompanyID shows
			// up on the next start.
			urlUnderMaintanance = AppData.ToolMaintenanceURL+"?company_id="+AppData.CompanyID;
			 ConnectionDetector cd = new ConnectionDetector(getActivity());
				
		        Boolean isInternetPresent = cd.isConnectingToInternet();
		     try {
                // The connected branch has no statements; only the offline branch produces a
                // visible result.
                if(isInternetPresent){
                  
			     }
			   else {
				   Prefs ObjPrefs=new Prefs(context);
				    // Relies on context having been set in onAttach.
				    ObjPrefs.Errormessage("You don't have internet connection.", "Internet Problem");

			   }
				} catch (Exception e) {
					// Any exception while checking or reporting shows "Connection failed."
					// instead.
					Prefs ObjPrefs=new Prefs(context);
					ObjPrefs.Errormessage("Connection failed.", "Internet Problem");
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
			checkForCrashes();  
			
				  }
		
		private void checkForCrashes()
	    {
	        
	        // Registers the crash reporter on every resume.
	        CrashManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	    }
		
	    private void checkForUpdates()
	    {
	      
	        UpdateManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	    }
	    
		 /**
		  * Row-click handler with an empty body; calling it has no effect.
		  */
		 public void UnderMainTenancerowClick(View v,int position)
			{
				
			}
        
        /**
         * Header views belong to the activity; the empty listeners replace ones a previous screen
         * attached.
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
			
			headerTitle.setText("Job Location");
			 header_RL_rightPannel.setVisibility(View.GONE);
			 header_RL_rightPannel.setBackgroundResource(R.drawable.addnewtool_btn);
			 header_RL_rightPannel.setEnabled(true);
			 header_ibtn_rightPannel2.setVisibility(View.GONE);
			 ((ToolActivity) getActivity()).VisibleSearchButton(false);
				
			
				
				
        }
		 
		 //****************************** Free some memories here **********************************
			protected void unbindDrawables(View view) 
			{
				 // Depth first: detaches each background drawable's callback, recurses into the
				 // children, then removes them once the loop is done.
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
		
	}
