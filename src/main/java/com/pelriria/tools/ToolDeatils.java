/*
 * Shows the details of one tool or tool box and leads on to its edit, service history and map
 * screens. onActivityCreated reads the tool's fields from the fragment arguments and lets
 * non-empty values in the shared AppData override them. onStart then binds those fields to views
 * found through the hosting ToolActivity and wires the map and history buttons, while
 * DisplayHeader sets up the header's edit action. AppData's tool fields are cleared in onAttach,
 * onCreate and onDetach, so values left by an earlier screen are dropped. An ImageFetcher with a
 * cache is built in onCreate and then paused, flushed and closed by the later lifecycle callbacks;
 * the tool image itself is shown with Picasso.
 */
package com.pelriria.tools;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.squareup.picasso.Picasso;
import com.pelriria.R;
import com.pelriria.ToolActivity;
import com.pelriria.others.AppData;
import com.pelriria.others.Prefs;
import com.pelriria.others.ViewHolderTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

public class ToolDeatils extends Fragment {
	/*
	 * Constant values
	 */
	private static final String IMAGE_CACHE_DIR = "thumbs_tool";
	private TextView header_tv_emailText;
	private RelativeLayout header_RL_rightPannel;
	private ImageButton header_ibtn_rightPannel2;
	private TextView headerTitle;
	private Context ctx;
	private View current_xml_view;
	/**
	 * objViewHolder, view, llblank, search and bundle are not read anywhere in this class.
	 */
	private ArrayList<ViewHolderTool> objViewHolder;
	private View[] view;
	ToolActivity obj1;
	private LinearLayout llblank;
	private EditText search;
	private Bundle bundle;
	TextView tool_details_tv_No_of_Tool;
	TextView tool_details_tvtooldescription;

	/**
	 * Declaring variables
	 */
	private ImageFetcher mImageFetcher;
	/**
	 * Tool fields filled from the arguments in onActivityCreated, shown in onStart and passed
	 * unchanged to the edit screen; after a failed read they are empty strings.
	 */
	private String ToolName;
	private String ToolId;
	private String ToolCatId;
	private String ToolCATName;
	private String ToolBarcode;
	private String ToolImagePath;
	private String ToolAssign;
	private String Tooljobsite;
	private String ToolStatus;
	private String no_of_tool_in_box;
	private String tool_box_description;
	/**
	 * Raw is_tool_box argument, kept so it can be forwarded to the edit screen; is_tool_box below
	 * holds its parsed form.
	 */
	private String _is_tool_box;
	private String Tooladdress;
	/**
	 * Both start as "" so the position check in onActivityCreated has a value even when no
	 * argument set them.
	 */
	private String jobsite_address = "";
	private String position = "";

	/**
	 * Declaring views
	 */
	TextView tvAssign;
	TextView tvCategory;
	TextView tvJobsite;
	TextView tvStatus;
	TextView tvbarcode;
	TextView toolid;
	private ProgressBar proDialog;
	int position1;
	/**
	 * Taken once in onCreate; every transaction started by the click handlers comes from this
	 * manager.
	 */
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	TextView txtHeaderTitle;
	Button btnHistroy;
	private Context context;
	private RelativeLayout RLToolDetailsnooftools;
	private RelativeLayout RLToolDetailstooldescription;
	/**
	 * True only when the is_tool_box argument equals "1", ignoring case; it picks both the visible
	 * rows and the edit screen.
	 */
	private boolean is_tool_box = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try
		{
		// The cast throws if the host is not a ToolActivity; the catch then skips the reset below
		// as well.
		obj1 = (ToolActivity) activity;
		
		/*reset all data member*/
		AppData.tool_tool_name = "";
		AppData.tool_cat_name = "";
		AppData.tool_job_name = "";
		AppData.tool_tool_name = "";
		AppData.tool_cat_id = "";
		AppData.tool_job_id = "";
		AppData.tool_status = "";
		AppData.tool_assigned_id = "";
		AppData.tool_assigned = "";
		AppData.tool_ToolId = "";
		AppData.tool_tool_box_description="";
		AppData.tool_no_of_tool_in_box ="";
		  
		}
		catch (ClassCastException e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mImageFetcher already exists here because onCreate always runs before onCreateView.
		current_xml_view = inflater.inflate(R.layout.tool_details, container, false);
		ctx = getActivity();
		context = getActivity();
		mImageFetcher.setPauseWork(true);
		return current_xml_view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try
		{
			/* reset all Data member when class is detach from memory*/
			AppData.tool_image_path = "";
			AppData.tool_tool_name ="";
			AppData.tool_cat_id= "";
			AppData.tool_job_id = "";
			AppData.tool_status = "";
			AppData.tool_assigned_id = "";
			AppData.tool_assigned = "";
		    AppData.tool_tool_name = "";
			AppData.tool_cat_name = "";
			AppData.tool_job_name = "";
		    AppData.tool_ToolId = "";
			AppData.tool_tool_box_description="";
			AppData.tool_no_of_tool_in_box ="";
		}
		catch(Exception ex)
		{
			
		}
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
		
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Resuming turns fetcher work back on; onPause sets the exit flag again, so the two calls
		// bracket the visible period.
		checkForCrashes();
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		// Pausing stops in-flight fetches early and flushes the cache so pending entries are
		// written before the fragment may be destroyed.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		
		super.onActivityCreated(savedInstanceState);
		
		// Called before the arguments are read; onStart calls it again and then overwrites the
		// title with the tool name.
		DisplayHeader();
		
		// A missing bundle makes the first getString throw, which sends control to the catch
		// below.
		Bundle bundle = this.getArguments();
		
		try 
		{
			position = bundle.getString("position");
			jobsite_address = bundle.getString("jobsite_address");
			ToolName = bundle.getString("TNAME");
			ToolId = bundle.getString("TID");
			AppData.ToolID = ToolId;
			ToolCatId = bundle.getString("TCATID");
			ToolCATName = bundle.getString("TCATName");
			ToolBarcode = bundle.getString("TBARCODE");
			ToolImagePath = bundle.getString("TIMGURL");
			ToolAssign = bundle.getString("TASSIGN");
			Tooljobsite = bundle.getString("TJOBSITE");
			ToolStatus = bundle.getString("TSTATUS");
	 		Tooladdress = bundle.getString("TCITY");
			no_of_tool_in_box = bundle.getString("no_of_tool_in_box");
			tool_box_description = bundle.getString("tool_box_description");
			_is_tool_box= bundle.getString("is_tool_box");
			Log.e("tool_box_description", tool_box_description);
			// A missing is_tool_box argument leaves _is_tool_box null, so this call throws and the
			// catch resets every field.
			if(_is_tool_box.equalsIgnoreCase("1"))
				is_tool_box = true;
			else
				is_tool_box = false;
			
			/*
			 * Non-empty values stored in AppData take precedence over the bundle values
			 */
			if(AppData.tool_job_name != null && !AppData.tool_job_name.equalsIgnoreCase(""))
			{
				Tooljobsite = AppData.tool_job_name;
				
			}
			if(AppData.tool_cat_name != null && !AppData.tool_cat_name.equalsIgnoreCase(""))
			{
				ToolCATName = AppData.tool_cat_name;
				
			}
			if(AppData.tool_assigned != null && !AppData.tool_assigned.equalsIgnoreCase(""))
			{
				ToolAssign = AppData.tool_assigned;
				
			}
			if(AppData.tool_image_path != null && !AppData.tool_image_path.equalsIgnoreCase(""))
			{
				ToolImagePath = AppData.tool_image_path;
				
			}
			if(AppData.tool_tool_name != null && !AppData.tool_tool_name.equalsIgnoreCase(""))
			{
				ToolName = AppData.tool_tool_name;
			}
			if(AppData.tool_cat_id != null && !AppData.tool_cat_id.equalsIgnoreCase(""))
			{
				ToolCatId= AppData.tool_cat_id;
			}
			if(AppData.tool_status != null && !AppData.tool_status.equalsIgnoreCase(""))
			{
				ToolStatus= AppData.tool_status;
			}
			if(AppData.tool_no_of_tool_in_box != null && !AppData.tool_no_of_tool_in_box.equalsIgnoreCase(""))
			{
				no_of_tool_in_box= AppData.tool_no_of_tool_in_box;
			}
			if(AppData.tool_tool_box_description != null && !AppData.tool_tool_box_description.equalsIgnoreCase(""))
			{
				tool_box_description= AppData.tool_tool_box_description;
			}
			
		} 
		catch (Exception e) 
		{
			// Every string field falls back to empty, and the box count to "0", so the setText
			// calls in onStart have values to show; is_tool_box keeps whatever value it had before
			// the exception.
			position = "";
			ToolName = "";
			ToolId = "";
			jobsite_address = "";
			tool_box_description = "";
			no_of_tool_in_box = "0";
			ToolCatId = "";
			ToolCATName = "";
			ToolBarcode = "";
			ToolImagePath = "";
			ToolAssign = "";
			Tooljobsite = "";
			ToolStatus = "";
			Tooladdress = "";
			e.printStackTrace();
		}
		// When present, position must be a decimal integer string, since parseInt throws on
		// anything else and nothing here catches it.
		if (!position.equalsIgnoreCase("")) {
			Log.d("position", position);
			position1 = Integer.parseInt(position);
		}

	}

	@Override
	public void onStart() 
	{
		super.onStart();
		
		// activeToolIcon is called on the host activity; a failure is only logged so the details
		// still bind.
		try {
			((ToolActivity) getActivity()).activeToolIcon();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		DisplayHeader();
		AppData.imgURL=null;
		// The two tool-box rows are found through this fragment's own view, while the other views
		// below are looked up through the activity.
		RLToolDetailsnooftools=(RelativeLayout) current_xml_view.findViewById(R.id.RLToolDetailsnooftools);
		
		RLToolDetailstooldescription =(RelativeLayout) current_xml_view.findViewById(R.id.RLToolDetailstooldescription);
		
		// Tool-box rows show only for boxes; for a plain tool they are GONE and take no space.
		if(is_tool_box)
		{
			 RLToolDetailsnooftools.setVisibility(View.VISIBLE);
			 RLToolDetailstooldescription.setVisibility(View.VISIBLE);
			
		}
		else
		{
			RLToolDetailsnooftools.setVisibility(View.GONE);
			RLToolDetailstooldescription.setVisibility(View.GONE);
		}
		
		tool_details_tv_No_of_Tool = (TextView) getActivity().findViewById(R.id.tool_details_tv_No_of_Tool);
	    tool_details_tvtooldescription  = (TextView) getActivity().findViewById(R.id.tool_details_tvtooldescription);
	    
	    // The box count and description are set inside a try, so if either view is missing the
	    // rest of the binding still runs.
	    try
	    {
	    	tool_details_tvtooldescription.setText(tool_box_description);
		    tool_details_tv_No_of_Tool.setText(no_of_tool_in_box);	
	    }
	    catch(Exception e)
	    {
	    
	    }
	    tvAssign = (TextView) getActivity().findViewById(R.id.tool_details_tvAssign);
		tvCategory = (TextView) getActivity().findViewById(R.id.tool_details_tvCategory);
		tvJobsite = (TextView) getActivity().findViewById(R.id.tool_details_tvJobSite);
		tvStatus = (TextView) getActivity().findViewById(R.id.tool_details_tvStatus);
		tvbarcode = (TextView) getActivity().findViewById(R.id.tool_details_txtBarcode);
		ImageView tool_map_location = (ImageView) getActivity().findViewById(R.id.tool_map_location);
		btnHistroy = (Button)getActivity().findViewById(R.id.tool_details_btnServiceHistroy);
		
		 
		
		toolid = (TextView) getActivity().findViewById(R.id.tool_details_tvToolID);

		
		proDialog = (ProgressBar) getActivity().findViewById(R.id.tool_details_progressBar1);
		proDialog.setVisibility(View.GONE);
		RelativeLayout rlIMG = (RelativeLayout)getActivity().findViewById(R.id.RLimg);
		  
		// Runs after DisplayHeader, so the header ends up showing the tool name, not "Tool
		// Details".
		toolid.setText(ToolId);
		headerTitle.setText(ToolName);
		tvAssign.setText(ToolAssign);
		tvCategory.setText(ToolCATName);
		tvJobsite.setText(Tooljobsite);
		tvStatus.setText(ToolStatus);
		tvbarcode.setText(ToolBarcode);
		/** Set the edit to set data when corresponding value is empty */
		if(ToolCATName.equals(""))
			tvCategory.setText("edit to set");
		if(Tooljobsite.equals(""))
		{
			tvJobsite.setText("edit to set");
			tool_map_location.setVisibility(View.GONE);
		}
		if(ToolAssign.equals(""))
			tvAssign.setText("edit to set");
		
		ImageView tool_details_ivToolImg = (ImageView) getActivity().findViewById(R.id.tool_details_ivToolImgNew);
		proDialog.setVisibility(View.GONE);
		// With an image path, the file name after the last "/" is looked up under tool/media;
		// "img/a.png" gives "a.png", and a path with no "/" is used whole because lastIndexOf
		// returns -1 and adding 1 gives 0.
		if (ToolImagePath.length() > 0) 
		{
			String url_image = ToolImagePath;
			String name = url_image.substring(url_image.lastIndexOf("/") + 1);
			String path = IsFileExist(name);

			// Displays the image from URL on image view in Details screen
			Picasso.with(getActivity()).load(ToolImagePath).into(tool_details_ivToolImg);

			if (!path.equalsIgnoreCase("")) 
			{
			}
		} 
		else 
		{
			// With no image path the whole image container is hidden.
			rlIMG.setVisibility(View.GONE);
		}
			

		tool_map_location.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				try 
				{
					// Puts SearchInvisible into the map holder on the back stack, then asks the
					// activity to show the location dialog for this job site with a tool count of
					// 0; any failure asks the activity to hide that dialog.
					SearchInvisible obj = new SearchInvisible();
					fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.llblank_map, obj);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
					String site = Tooljobsite;
					String address = jobsite_address;
					int tools = 0;
					((ToolActivity) getActivity()).ShowLocationDialog(true);
					((ToolActivity) getActivity()).setAddress(address,tools,site);
				} 
				catch (Exception e) 
				{
					((ToolActivity) getActivity()).ShowLocationDialog(false);
				}
			}
		});
		
		btnHistroy.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// Publishes the tool id in AppData and passes the title and id in the arguments of
				// the service history screen.
				AppData.ToolID = ToolId;
				Bundle hbundle  = new Bundle();
				hbundle.putString("TitleName", ToolName);
				hbundle.putString("ToolId", ToolId);
				Service_Histroy objService_Histroy = new Service_Histroy();
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.LL_panel_Body, objService_Histroy);
				fragmentTransaction.addToBackStack(null);
				// Arguments are set after replace but before commit, which still counts because
				// the transaction only runs at commit.
				objService_Histroy.setArguments(hbundle);
				try 
				{
					((ToolActivity) getActivity()).setObjectForService_Histroy(objService_Histroy);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				fragmentTransaction.commit();
				
			}
		});	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		/*Full screen window with the keyboard hidden*/
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
       checkForUpdates();
		
		// Any transaction begun here is replaced by the click handlers before use, since each
		// handler begins a new one.
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		try
		{
			// Unlike onAttach, this reset also clears the image path but leaves the job and
			// category names alone.
			AppData.tool_image_path = "";
			AppData.tool_tool_name ="";
			AppData.tool_cat_id= "";
			AppData.tool_job_id = "";
			AppData.tool_status = "";
			AppData.tool_assigned_id = "";
			AppData.tool_assigned = "";
			AppData.tool_ToolId = "";
			AppData.tool_tool_box_description="";
			AppData.tool_no_of_tool_in_box ="";
		}
		catch(Exception ex)
		{
			
		}
		// The memory cache share is set to 0.25, and the fetcher shows R.drawable.noimage until an
		// image arrives.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f);

		mImageFetcher = new ImageFetcher(getActivity(), 100);
		mImageFetcher.setLoadingImage(R.drawable.noimage);
		// The cache is attached through the activity's fragment manager, and onPause and onDestroy
		// flush and close it.
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);

	}

	private void checkForCrashes() {
		// Registers the HockeyApp crash reporter on each resume and update checks once per create,
		// each with the same app id string.
		CrashManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	}

	private void checkForUpdates() {
		UpdateManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	}
	/**
	 * Displays the header for this screen
	 */
	private void DisplayHeader() 
	{
		header_RL_rightPannel = (RelativeLayout) getActivity().findViewById(R.id.header_RL_rightPannel);
		header_ibtn_rightPannel2 = (ImageButton) getActivity().findViewById(R.id.header_ibtn_rightPannel2);
		headerTitle = (TextView) getActivity().findViewById(R.id.header_tv_Title);

		/**
		 * SetOnClickListener for header_RL_rightPannel
		 */
		header_RL_rightPannel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				/** Getting data from AppData to check whether the user is have permission */
				String PermissionGrante = AppData.permission_Tools_edit;

				// Permission "0" blocks editing with a message; AppData.permission_Tools_edit must
				// be non-null or equals throws.
				if (PermissionGrante.equals("0")) { // check permission
					new Prefs(context).PermissionMsg("You are not authorized to access this facility", "Note this: ");
				} else {

					// The status match is exact and case-sensitive, so "Maintenance" would still
					// open the editor.
					if (ToolStatus.equals("maintenance")) 
					{
						final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
						dialog.setContentView(R.layout.alert);
						TextView text = (TextView) dialog.findViewById(R.id.alertBody);
						text.setText("Tools under maintenance cannot be edited");
						((TextView) dialog.findViewById(R.id.alertTitle)).setText("Note this");
						((ImageView) dialog.findViewById(R.id.alertError)).setImageResource(R.drawable.info_icon);
						Button declineButton = (Button) dialog.findViewById(R.id.alertbtnOK);
						declineButton.setOnClickListener(new View.OnClickListener() 
						{
							@Override
							public void onClick(View v) {
								dialog.cancel();
							}
						});
						dialog.show();
					} 
					else
					{
						// Forwards the same keys this fragment reads in onActivityCreated, plus
						// the company id, so the edit screen receives the current values.
						Bundle bundle = new Bundle();
						bundle.putString("position", position);
						bundle.putString("TNAME", ToolName);
						bundle.putString("TID", ToolId);
						bundle.putString("TCATID", ToolCatId);
						bundle.putString("TCATName", ToolCATName);
						bundle.putString("TBARCODE", ToolBarcode);
						bundle.putString("TIMGURL", ToolImagePath);
						bundle.putString("TASSIGN", ToolAssign);
						bundle.putString("TJOBSITE", Tooljobsite);
						bundle.putString("TSTATUS", ToolStatus);
						bundle.putString("TCITY", Tooladdress);
						bundle.putString("TCOMPANYID", AppData.CompanyID);
						bundle.putString("no_of_tool_in_box", no_of_tool_in_box);
						bundle.putString("tool_box_description", tool_box_description);
						bundle.putString("is_tool_box", _is_tool_box);
						Edit_Tools objEdit_Tools = new Edit_Tools();
						Edit_ToolBox edit_ToolBox = new Edit_ToolBox();
						fragmentTransaction = fragmentManager.beginTransaction();
						// Tool boxes open Edit_ToolBox and plain tools open Edit_Tools, each
						// replacing the main body and added to the back stack.
						if (is_tool_box) 
						{
							fragmentTransaction.replace(R.id.LL_panel_Body, edit_ToolBox);
							fragmentTransaction.addToBackStack(null);
							edit_ToolBox.setArguments(bundle);
						} 
						else
						{
							fragmentTransaction.replace(R.id.LL_panel_Body, objEdit_Tools);
							fragmentTransaction.addToBackStack(null);
							objEdit_Tools.setArguments(bundle);
						}
						try 
						{
							((ToolActivity) getActivity()).setObjectForEditTool(objEdit_Tools);
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
						fragmentTransaction.commit();
					}
				}

			}
		});

		header_ibtn_rightPannel2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Toast.makeText(getActivity(), "header_ibtn_rightPannel2", Toast.LENGTH_SHORT).show();

			}
		});

		// Title is a placeholder until onStart sets the tool name; the edit panel is shown and
		// enabled, the second button hidden, and the activity's search button turned off.
		headerTitle.setText("Tool Details");
		header_RL_rightPannel.setVisibility(View.VISIBLE);
		header_RL_rightPannel.setBackgroundResource(R.drawable.edit_btn);
		header_RL_rightPannel.setEnabled(true);
		header_ibtn_rightPannel2.setVisibility(View.GONE);
		((ToolActivity) getActivity()).VisibleSearchButton(false);
	}

	/**
	 * Shows the shared alert layout with the given text; OK cancels it, and touching outside does
	 * not.
	 */
	private void Errormessage(String string) {
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.alert);
		TextView text = (TextView) dialog.findViewById(R.id.alertBody);
		text.setText(string);
		Button declineButton = (Button) dialog.findViewById(R.id.alertbtnOK);
		declineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	// to remove the image from the memory and to free the memory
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
	 * Blocks the calling thread for one second; an interrupt just ends the wait early.
	 */
	private void tareaLarga() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Downloads an image, shows a 161 by 124 copy in the given ImageView, and saves the full
	 * bitmap under the URL's last path segment.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;
		private ProgressDialog prDialog;
		String urldisplay;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prDialog = new ProgressDialog(getActivity());
			prDialog.setMessage("Loading ...Please Wait");
			prDialog.setIndeterminate(false);
			prDialog.setCancelable(true);
			prDialog.setCanceledOnTouchOutside(false);
			// Cancelling the progress dialog cancels this task with interruption.
			prDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		/**
		 * Runs off the main thread: after the one-second pause it decodes the first URL's stream,
		 * and on any failure returns null.
		 */
		protected Bitmap doInBackground(String... urls) {

			System.gc();
			tareaLarga();
			urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				BitmapFactory.Options options = new BitmapFactory.Options();
				mIcon11 = BitmapFactory.decodeStream(in, null, options);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return mIcon11;
		}

		/**
		 * A null result makes createScaledBitmap throw inside the try, so nothing is shown or
		 * saved, but the progress bar is still hidden.
		 */
		protected void onPostExecute(Bitmap result) {
			try {
				/*
				 * Scales the downloaded image to 161*124
				 * using createScaledBitmap() method of class Bitmap
				 */
				bmImage.setImageBitmap(Bitmap.createScaledBitmap(result, 161, 124, false));
				String name = urldisplay.substring(urldisplay.lastIndexOf("/") + 1);
				saveFile(result, name);
			} catch (Exception e) {

			}
			proDialog.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns the absolute path of the named file in tool/media on external storage, or "" when it
	 * is absent; the folder is created if missing.
	 */
	private String IsFileExist(String string) {
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = null;
		try {
			dir = new File(sdCard.getAbsolutePath() + "/tool/media/");
		} catch (Exception e) {

		}
		if (dir.isDirectory()) {
		} else {
			dir.mkdirs();
		}

		File pathfile = new File(dir, string);
		Log.i("pathfile", pathfile.getAbsolutePath().toString());

		if (pathfile.exists()) {
			String imagePath = pathfile.getAbsolutePath().toString();
			return imagePath;
		} else {
			return "";
		}
	}

	/**
	 * Writes the bitmap as PNG to tool/media under the given name, then, while both sides are at
	 * least 800 pixels, re-reads the file with a growing sample size and rewrites it.
	 */
	public void saveFile(Bitmap mAppBM, String filePath) {
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = null;
		try {
			dir = new File(sdCard.getAbsolutePath() + "/tool/media/");
		} catch (Exception e) {

		}
		if (dir.isDirectory()) {
		} else {
			dir.mkdirs();
		}

		File pathfile = new File(dir, filePath);
		Log.i("pathfile", pathfile.getAbsolutePath().toString());

		if (!pathfile.exists()) {
			pathfile.delete();
		}

		Log.i("filePath", filePath);

		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 95 has no effect on the output.
			mAppBM.compress(Bitmap.CompressFormat.PNG, 95, bytes);

			pathfile.createNewFile();
			FileOutputStream fo = new FileOutputStream(pathfile);
			fo.write(bytes.toByteArray());
			fo.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {

			int scaleSize = 1;
			// Re-decode with a growing sample size until the image is below 800x800
			if ((mAppBM.getWidth() >= 800) && (mAppBM.getHeight() >= 800))
			{
				BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
				bmpOptions.inSampleSize = scaleSize;

				// Each pass decodes the file just written, so reductions compound: 2000 by 1600 at
				// sample 2 becomes 1000 by 800, which still meets both bounds, so the next pass
				// shrinks it again; a null decode throws and ends in the outer catch.
				while ((mAppBM.getWidth() >= 800) && (mAppBM.getHeight() >= 800))
				{
					scaleSize++;
					bmpOptions.inSampleSize = scaleSize;
					mAppBM = BitmapFactory.decodeFile(pathfile.getAbsolutePath().toString(), bmpOptions);
					try {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						mAppBM.compress(Bitmap.CompressFormat.PNG, 95, bytes);
						pathfile.createNewFile();
						FileOutputStream fo = new FileOutputStream(pathfile);
						fo.write(bytes.toByteArray());
						fo.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				Log.d("Tooldetails", "Resize: " + bmpOptions.inSampleSize + " width " + Integer.toString(mAppBM.getWidth()));

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
