/*
 * Fragment that shows a three-row search menu and, when a row is chosen, swaps in a jobsite,
 * contact or status list fragment. The lifecycle order matters. onCreateView stores the host
 * activity as ctx and context. onActivityCreated keeps the FragmentManager and fills the shared
 * header. onStart empties the activity's llblank container and inflates one row into it per entry
 * of the static arrays. SearchRowClick maps a row index to one of three methods, and each of those
 * replaces LL_panel_Body with a new fragment, pushes this menu onto the back stack and registers
 * the new fragment with ToolActivity.
 */
package com.pelriria.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelriria.R;
import com.pelriria.ToolActivity;
import com.pelriria.others.ViewHolderTool;

import java.util.ArrayList;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

public class Search extends Fragment {

	private View[] view;
	private ArrayList<ViewHolderTool> objViewHolder;

	private Context ctx, context;
	private Bundle bundle;
	private LinearLayout llblank;

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	private RelativeLayout header_RL_rightPannel;
	private ImageButton header_ibtn_rightPannel2;
	private TextView headerTitle,header_tv_emailText;
	
	private EditText search;
	
	ToolActivity obj1;
	/**
	 * Parallel arrays read by the same index in onStart, so row d shows toolItems[d],
	 * toolItemsDetails[d] and toolItemsICON[d]. The loop is bounded by toolItems.length, so the
	 * other two arrays need at least as many entries or the row build throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int[] toolItemsICON = new int[] { R.drawable.by_jobsite, R.drawable.by_contact, R.drawable.by_status };
	private static final String[] toolItems = new String[] { "By JobSites", "By Contacts", "By Status"};
	private static final String[] toolItemsDetails = new String[] {"See tools filter by JobSites", "See tools filter by Contacts", "See tools filter by Status"};
	
	private View current_xml_view;

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		try 
		{
			// If the host is not a ToolActivity, the ClassCastException is swallowed and obj1
			// stays null; the rest of this class casts getActivity() directly rather than reading
			// obj1.
			this.obj1 = (ToolActivity) activity;
		} 
		catch (final ClassCastException localClassCastException) 
		{}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		this.current_xml_view = inflater.inflate(R.layout.search, container,false);
		// Both fields hold the host activity from here on. Row inflation in onStart and the dialog
		// in Errormessage use them, so neither works before this method has run.
		this.ctx = getActivity();
		this.context = this.getActivity();

		return this.current_xml_view;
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
		// Kept for SearchJobsite, SearchContact and SearchStatus, which begin their transactions
		// on it; a row click handled before this point would hit a null manager.
		this.fragmentManager = getFragmentManager();
		this.fragmentTransaction = fragmentManager.beginTransaction();
		// Runs here because the header views are looked up in the activity's layout rather than in
		// this fragment's own view.
		this.DisplayHeader();
	}

	@Override
	public void onStart() 
	{
		super.onStart();

		// llblank is looked up in the activity's view tree and emptied first, because onStart runs
		// again each time this fragment comes back, for example after Back pops a list fragment.
		// If the container still held the earlier rows, skipping the clear would take it from 3
		// rows to 6, then 9.
		this.llblank = (LinearLayout) getActivity().findViewById(R.id.llblank);
		unbindDrawables(llblank);

		try  
		{
			((ToolActivity)getActivity()).activeToolIcon(); 
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}	
		
		this.objViewHolder = new ArrayList<ViewHolderTool>();
		for (int d = 0; d < toolItems.length; d++) 
        {
			View v = LayoutInflater.from(this.ctx).inflate(R.layout.search_row,null);
            llblank.addView(v);
            // The tag is the index as a string, "0", "1" or "2", matching the positions
            // SearchRowClick switches on.
            v.findViewById(R.id.search_row_RLRow).setTag(d + "");
            ViewHolderTool obj = new ViewHolderTool(v);
            this.objViewHolder.add(obj);
            
            ((TextView)this.objViewHolder.get(d).getv().findViewById(R.id.search_row_txtSearchType)).setText(toolItems[d]);
            ((TextView)this.objViewHolder.get(d).getv().findViewById(R.id.search_row_txtSearchDetails)).setText(toolItemsDetails[d]);
            ((ImageView)this.objViewHolder.get(d).getv().findViewById(R.id.search_row_imgSearchType)).setImageResource(toolItemsICON[d]);
         }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Applies to the whole host window, not only this fragment: fullscreen plus an
		// always-hidden soft keyboard, and nothing in this class clears them.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//keep the keyboard hidden
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.checkForUpdates();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		// Crash registration repeats on every resume, while update registration in onCreate runs
		// once per fragment creation.
		this.checkForCrashes();
	}

	/*************************** HocKeyPlugIn *******************************/

	private void checkForCrashes() 
	{CrashManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");}

	private void checkForUpdates() 
	{UpdateManager.register(getActivity(),"YOUR_HOCKEYAPP_APP_ID");}
	/************************************************************************/

	private void DisplayHeader() 
	{
		// These header views belong to the activity layout, so this method overwrites whatever
		// text, listeners and visibility a previous screen left on them.
		this.header_RL_rightPannel = (RelativeLayout) getActivity().findViewById(R.id.header_RL_rightPannel);
		this.header_ibtn_rightPannel2 = (ImageButton) getActivity().findViewById(R.id.header_ibtn_rightPannel2);
		this.headerTitle = (TextView) getActivity().findViewById(R.id.header_tv_Title);
		
		
		header_RL_rightPannel.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){}});

		header_ibtn_rightPannel2.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){Toast.makeText(getActivity(), "header_ibtn_rightPannel2", Toast.LENGTH_SHORT).show();}});

		headerTitle.setText("Search");

		// Both right-side header controls end up GONE; the listeners above only take effect if
		// other code makes them visible again.
		header_RL_rightPannel.setVisibility(View.GONE);
		header_RL_rightPannel.setBackgroundResource(R.drawable.done_btn);
		header_RL_rightPannel.setEnabled(true);
		header_ibtn_rightPannel2.setVisibility(View.GONE);
		
		//ocultar el boton de Search
		((ToolActivity) this.getActivity()).VisibleSearchButton(false);
	}

	/**
	 * Shows a modal alert built from the alert layout with the given text, and OK cancels it. It
	 * relies on context, which is set in onCreateView.
	 */
	private void Errormessage(final String string)// AlertOK
	{
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.alert);
		TextView txtAlertBody = (TextView) dialog.findViewById(R.id.alertBody);
		txtAlertBody.setText(string);
		Button btnOk = (Button) dialog.findViewById(R.id.alertbtnOK);
		btnOk.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) 
		{dialog.cancel();}});

		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
	}
	
	/****************** Metodo Para Borrar Memoria - Reducir Recursos Consumidos ***************/

	protected void unbindDrawables(View view)
	{
		//remove the background of the parent
	    if (view.getBackground() != null) 
	    {view.getBackground().setCallback(null);} 
	
	    //if is a viewgroup call the recursive function for it's children
	    if (view instanceof ViewGroup) 
	    {
	        // Each child is handled depth-first before this group's removeAllViews; removing first
	        // would make getChildCount return 0 and skip the children's backgrounds.
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
	        {unbindDrawables(((ViewGroup) view).getChildAt(i));}  
	        
	        //remove all the views
	        ((ViewGroup) view).removeAllViews();
	    }
	}
	
	/**
	 * Blocks the calling thread for about one second. An interruption ends the wait early and is
	 * not rethrown, so the thread's interrupt status is left cleared.
	 */
	private void tareaLarga() 
	{ try { Thread.sleep(1000); } 
	  	catch(InterruptedException e){} }
	/***********************************************************************************************/
	
    public void SearchRowClick(View v, int position)
    {
    	// Any position other than 0, 1 or 2 falls through without navigating.
    	switch(position)
    	{
     	   case 0:
     		   SearchJobsite();
     		   break;
     		   
     	   case 1:
     		  SearchContact();
    		   break;  
    				
           case 2:
        	   SearchStatus();
        	   break;
    				
    	}
    }
	
	public void SearchJobsite()
	{
		Search_JobSites objSearch_JobSites = new Search_JobSites();
		
		// A new transaction is begun on every call because a FragmentTransaction can be committed
		// only once. addToBackStack(null) then lets Back return to this menu.
		this.fragmentTransaction = this.fragmentManager.beginTransaction();

		//Siempre se carga dentro de LL_panel_Body
		this.fragmentTransaction.replace(R.id.LL_panel_Body, objSearch_JobSites);

		//Agrego El Tag de Retorno
		this.fragmentTransaction.addToBackStack(null);

		//Declaro el objeto asignandole el contexto del usuario
		try 
		{((ToolActivity) getActivity()).setObjectForSearch(objSearch_JobSites);}
		catch(Exception e)
		{e.printStackTrace();}

		// Se realiza La  transaccion
		this.fragmentTransaction.commit();
	}
	
	/**
	 * Same sequence as SearchJobsite: the fragment is handed to ToolActivity before commit, and a
	 * failure in that hand-off is only logged, so the commit still happens.
	 */
	public void SearchContact()
	{
		Search_ContactList objSearch_ContactList = new Search_ContactList();
		
		this.fragmentTransaction = this.fragmentManager.beginTransaction();

		//Siempre se carga dentro de LL_panel_Body
		this.fragmentTransaction.replace(R.id.LL_panel_Body, objSearch_ContactList);

		//Agrego El Tag de Retorno
		this.fragmentTransaction.addToBackStack(null);

		//Declaro el objeto asignandole el contexto del usuario
		try 
		{((ToolActivity) getActivity()).setObjectForSearch_ContactList(objSearch_ContactList);}
		catch(Exception e)
		{e.printStackTrace();}

		// Se realiza La  transaccion
		this.fragmentTransaction.commit();
	}
	
	public void SearchStatus()
	{
		Search_StatusList objSearch_StatusList = new Search_StatusList();
		
		this.fragmentTransaction = this.fragmentManager.beginTransaction();

		//Siempre se carga dentro de LL_panel_Body
		this.fragmentTransaction.replace(R.id.LL_panel_Body, objSearch_StatusList);

		//Agrego El Tag de Retorno
		this.fragmentTransaction.addToBackStack(null);

		//Declaro el objeto asignandole el contexto del usuario
		try 
		{((ToolActivity) getActivity()).setObjectForSearch_StatusList(objSearch_StatusList);}
		catch(Exception e)
		{e.printStackTrace();}

		// Se realiza La  transaccion
		this.fragmentTransaction.commit();
	}
}
