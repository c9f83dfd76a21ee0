/*
 * Edits one existing contact: it fills a form from the fragment arguments, loads the company's
 * roles into a spinner, lets the user pick a new picture, and posts the edited contact to the
 * server as a multipart form. onActivityCreated reads the arguments, and onStart binds the views,
 * refills the fields and starts LoadRoleList, whose onPostExecute fills the spinner through
 * setRoleList. Choosing a role sets role1 and AppData.RoleID, and the save button validates the
 * input before running EditContactAsyntask. The chosen local picture path is shared through
 * AppData.ContactimgURL: onCreate clears it, onStart and onActivityResult read or set it, and the
 * upload attaches that file when it is non-null.
 */
package com.pelriria.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelriria.Capturecamera;
import com.pelriria.R;
import com.pelriria.ToolActivity;
import com.pelriria.others.AppData;
import com.pelriria.others.ConnectionDetector;
import com.pelriria.others.Contact;
import com.pelriria.others.JSONParser;
import com.pelriria.others.Prefs;
import com.pelriria.others.ViewHolderTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Edit_Contact extends Fragment
{
	private TextView headerTitle;
	private RelativeLayout header_RL_rightPannel;
	private ImageButton header_ibtn_rightPannel2;
	private TextView header_tv_emailText;
	private View current_xml_view;
	private Context ctx;
	private Button btnEditContact;
	private Bundle bundle;
	/**
	 * Static, so contact_no keeps the number saved in onPause across fragment instances.
	 */
	private static String contact_no, url;
	String user_image_path;
	String user_image_path_sd;
	String NAME;
	String EMAILID;
	String CONATACTID;
	String ROLENAME;
	private EditText etName, etPhone, etEmail, etRole;
	private Spinner  roll_spin;
	private View[] view;
	private String result;
	private static final String TAG_ID = "id";
	private static final String TAG_NAME = "name";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_COMPANY_ID = "company_id";
	private static final String TAG_POSTS = "posts";
	private static final String TAG_RESULT = "result";
	
    private LinearLayout llblank;
    private Button add_contact;
    private ArrayList<ViewHolderTool> objViewHolder;
    ImageView contactTapImg;
    ToolActivity obj1;
    Contact objContact;
	private ProgressBar progressBar;
	/**
	 * Holds the spinner's display text. Only the selection listener sets it, so before any
	 * selection it keeps whatever an earlier selection left, or null.
	 */
	private static String role1;
	private String spinRollxt;
	private EditText search;
	private String st_com_id;

	
	Context context;
/**
 * Every later call to getActivity() is cast to ToolActivity, so a host of any other type is
 * rejected here with a clearer message.
 */
@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			obj1 = (ToolActivity) activity;

		} catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement ToolActivity");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Views are not looked up here; onStart finds them through the activity once this layout
		// is attached.
		current_xml_view = inflater.inflate(R.layout.edit_contacts, container,	false);
		ctx = getActivity();
		context=getActivity();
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
	public void onPause()
	{
		super.onPause();
		// onStart refills the fields from these values after the camera or gallery returns.
		NAME = etName.getText().toString();
		EMAILID= etEmail.getText().toString();
		contact_no = etPhone.getText().toString();
		// Saving the role name lets setRoleList reselect the same role when the spinner is
		// refilled after the camera or gallery returns.
		ROLENAME=role1;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		try
		{
            // If the fragment has no arguments, getArguments gives null and the first getString
            // throws. The catch then sets every field to an empty string, so later setText calls
            // and the upload never see null from this path.
            bundle = getArguments();
            
    		contact_no =bundle.getString("contact_no");
    		NAME=bundle.getString("NAME");
    		EMAILID=bundle.getString("EMAILID");
    		user_image_path=bundle.getString("user_image_path");
    		CONATACTID=bundle.getString("CONATACTID");
    		ROLENAME=bundle.getString("ROLENAME");
            
		}
		catch (Exception e)
		{
			contact_no ="";
    		NAME="";
    		EMAILID="";
    		user_image_path="";
    		CONATACTID="";
    		ROLENAME="";
			e.printStackTrace();
		}
		
	}
	@Override
	/*
	 * @Description: onStart is called when the fragment is being shown to ui. 
	 */
	public void onStart()
	{
		super.onStart();
		
		// The header is set up before the views are bound because DisplayHeader also hides the
		// activity's search button through ToolActivity.
		DisplayHeader();
		// A failure to highlight the contact icon is only logged and does not stop the form from
		// loading.
		try
		{
			((ToolActivity) getActivity()).activeContactIcon();
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// The views are looked up again on every start, because the fragment's view is rebuilt
		// after it returns from another screen.
		btnEditContact=(Button) getActivity().findViewById(R.id.edtContacts_btnEditContact);
		etPhone=(EditText) getActivity().findViewById(R.id.newContacts_edtPhone);
		etEmail=(EditText) getActivity().findViewById(R.id.edtContacts_edtEmail);
		etName=(EditText) getActivity().findViewById(R.id.edtContacts_edtName);
		etRole=(EditText) getActivity().findViewById(R.id.edtContacts_edtRole);
		contactTapImg=(ImageView)getActivity().findViewById(R.id.edtContacts_ivContactImg);
		roll_spin=(Spinner) getActivity().findViewById(R.id.edtContacts_spinnerJobsite);
		progressBar=(ProgressBar) getActivity().findViewById(R.id.edtContacts_progressBar1);
		progressBar.setVisibility(View.GONE);
		
		// These values come from the arguments on the first start and from onPause on later
		// starts, so typed edits survive a trip to the camera or gallery.
		etName.setText(NAME);
		etEmail.setText(EMAILID);
		etPhone.setText(contact_no);
		AppData.EditContactimgURL=null;
		RelativeLayout rlimg=(RelativeLayout) getActivity().findViewById(R.id.CONimg);
		ImageView ivNoImg=(ImageView) getActivity().findViewById(R.id.edtContacts_ivToolImgNOIMG);
		// The role list is fetched only when online. Offline, the spinner stays empty and
		// AppData.RoleID keeps whatever value it already had.
		ConnectionDetector cd = new ConnectionDetector(getActivity());				
		Boolean isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) 
		{
			new LoadRoleList().execute();
		}
		
		// An empty path is treated the same as no chosen picture, so both cases fall through to
		// the contact's stored image.
		if("".equals(AppData.ContactimgURL)) AppData.ContactimgURL=null;
		try
		{
			if(AppData.ContactimgURL!=null)
			{
			    contactTapImg.setVisibility(View.VISIBLE);
			    ivNoImg.setVisibility(View.GONE);
			    rlimg.setVisibility(View.VISIBLE);
				// Android rounds inSampleSize down to a power of two, so 3 works as 2: a 3000x2400
				// file decodes to 1500x1200 before it is scaled down.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 3;
				options.inScaled = true;
				Bitmap bitMapImage = BitmapFactory.decodeFile(AppData.ContactimgURL,options);
				// The result is always 161x124, whatever the source aspect ratio. A false filter
				// means no smoothing. A file that no longer decodes leaves the view as it is.
				if(bitMapImage!=null)
				contactTapImg.setImageBitmap(Bitmap.createScaledBitmap(bitMapImage, 161, 124, false));
				// FIT_XY stretches the 161x124 bitmap to the view's bounds without keeping its
				// proportions.
				contactTapImg.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			else
			{
				
				// A contact opened without an image path shows the no-image view.
				if(user_image_path!=null && user_image_path.length()>0)
				{
					progressBar.setVisibility(View.VISIBLE);
					ivNoImg.setVisibility(View.GONE);
					contactTapImg.setVisibility(View.VISIBLE);
					rlimg.setVisibility(View.VISIBLE);
					
					// The cache name is the text after the last slash, so a path ending in
					// "/photos/abc.jpg" is looked up as "abc.jpg" in the media folder.
					String pathurl=user_image_path;
					String filename=pathurl.substring (pathurl.lastIndexOf("/")+1);
					String path=IsFileExist(filename);
					if(path.equalsIgnoreCase(""))
					{
						// With no cached copy, the shared image fetcher downloads the picture into
						// the view, but only when a connection was found.
						if (isInternetPresent)
						AppData.mImageFetcher.loadImage(pathurl, contactTapImg);
						
					}
					else
					{
						try{
							progressBar.setVisibility(View.GONE);
							BitmapFactory.Options options = new BitmapFactory.Options();			
							// A cached file is decoded at full size with default options, unlike
							// the subsampled decodes used for newly chosen pictures.
							Bitmap bitMapImage = BitmapFactory.decodeFile(path,options);
							contactTapImg.setImageBitmap(bitMapImage);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						
					}
					
				}
				else
				{
					contactTapImg.setVisibility(View.GONE);
					ivNoImg.setVisibility(View.VISIBLE);
					rlimg.setVisibility(View.GONE);
				}
				
			}
		}
		catch (Exception e)
		{
			// Returning here means none of the click or selection listeners below are attached
			// during this start.
			new Prefs(context).Errormessage("You don't have internet connection.","Internet Problem");
			return;
		}
		
		// The no-image placeholder and the picture itself both open the same camera-or-gallery
		// chooser.
		ivNoImg.setOnClickListener(new View.OnClickListener()
		{
		@Override
		public void onClick(View v)
		{
			
			final Dialog dialog = new Dialog(context,R.style.FullHeightDialog);
			dialog.setContentView(R.layout.popupcamerdialog);
	        ImageButton ibtnCross=(ImageButton) dialog.findViewById(R.id.popupCamera_ibtnCross);
	        final RadioGroup rdgTakeImage=(RadioGroup) dialog.findViewById(R.id.popupCamera_rdgCamera_Gallery);
	        ibtnCross.setOnClickListener(new View.OnClickListener()
	        { 
	           
	            @Override
	            public void onClick(View v) 
	            {
	                dialog.dismiss();
	            } 
	        }); 
	        // A choice acts as soon as a radio button is checked, and the dialog is dismissed
	        // before the camera or gallery screen starts.
	        rdgTakeImage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
	        {          
	            @Override
	            public void onCheckedChanged(RadioGroup group, int checkedId) {
	              switch(checkedId){
	                  case R.id.popupCamera_rdbtnCamera:
	                	  dialog.dismiss();
	                	  openCamera();
	                	  break;
	                 case R.id.popupCamera_rdbtnGallery:
	                	 dialog.dismiss();
                	     openGallery();
	                    break;
	               }
	            }
	        });                
	        dialog.show();
	        // Tapping outside does not close the chooser; the cross button or a choice does.
	        dialog.setCanceledOnTouchOutside(false);
		}		
		});
		
		// Same chooser as the placeholder, so the user can replace a picture that is already
		// shown.
		contactTapImg.setOnClickListener(new View.OnClickListener()
		{
		@Override
		public void onClick(View v)
		{
			
			final Dialog dialog = new Dialog(context,R.style.FullHeightDialog);
			dialog.setContentView(R.layout.popupcamerdialog);
	        ImageButton ibtnCross=(ImageButton) dialog.findViewById(R.id.popupCamera_ibtnCross);
	        final RadioGroup rdgTakeImage=(RadioGroup) dialog.findViewById(R.id.popupCamera_rdgCamera_Gallery);
	        ibtnCross.setOnClickListener(new View.OnClickListener()
	        { 
	           
	            @Override
	            public void onClick(View v) 
	            {
	                dialog.dismiss();
	            } 
	        }); 
	        rdgTakeImage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
	        {          
	            @Override
	            public void onCheckedChanged(RadioGroup group, int checkedId) {
	              switch(checkedId){
	                  case R.id.popupCamera_rdbtnCamera:
	                	  dialog.dismiss();
	                	  openCamera();
	                	  break;
	                 case R.id.popupCamera_rdbtnGallery:
	                	 dialog.dismiss();
                	     openGallery();
	                    break;
	               }
	            }
	        });                
	        dialog.show();
	        dialog.setCanceledOnTouchOutside(false);
		}		
		});
		
		
		 btnEditContact.setOnClickListener(new View.OnClickListener(){
  
		        @Override
				public void onClick(View arg0) 
		        {
		        	
		        	String strContactName=etName.getText().toString();
		        	String strContactEmail=etEmail.getText().toString();
		    		// Only the name and email are required; the phone number may be left empty.
		    		if(etName.getText().toString().equals("") || etEmail.getText().toString().equals("") )
		    		{
		    			Errormessage("All fields mandatory");
		    			return;
		    		}
		    			
		    		else
		    		{
		    			// The format is checked before connectivity, so an invalid email is
		    			// reported even when offline.
		    			Boolean valid=isEmailValid(strContactEmail);
		    			if(valid)
		    			{
		    				ConnectionDetector cd = new ConnectionDetector(getActivity());				
		    				Boolean isInternetPresent = cd.isConnectingToInternet();
		    				if (isInternetPresent)
		    				{
		    					new EditContactAsyntask().execute();
		    				}
		    				else 
		    				{
		    					new Prefs(context).Errormessage("You don't have internet connection.","Internet Problem");
		    				}
		    				
		    			}
		    			else
		    			{
		    				Errormessage("EmailID not valid format");
		    				return;
		    				
		    			}
		    			
		    		}
		    		
		        }
		    });
		 
		 roll_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
				{
					// The role id is taken from AppData.RoleList at the same position as the
					// display text. This works because LoadRoleList adds to listRole and
					// AppData.RoleList in the same loop and in the same order.
					role1=parent.getItemAtPosition(position).toString();
					AppData.RoleID = AppData.RoleList.get(position).get(TAG_ID);
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> arg0) 
				{
				}
			});
		
	}
@Override
public void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	// Runs full screen and keeps the soft keyboard hidden when the screen opens.
	getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	checkForUpdates();
	// Clearing the shared picture path means a picture chosen on an earlier screen is not attached
	// to this contact's upload.
	AppData.ContactimgURL=null;
}
@Override
public void onResume()
{
	super.onResume();
	// Crash reporting is registered on every resume, while the update check runs once per create.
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
 * Returns the absolute path of the named file in the tool/media folder on external storage, or ""
 * when the file is absent. The folder is created if it is missing, so onStart and saveFile both
 * use the same directory.
 */
private String IsFileExist(String filename)
{
	File sdCard = Environment.getExternalStorageDirectory();
	File dir=null; 
	try {
		dir= new File (sdCard.getAbsolutePath() + "/tool/media/");
	} catch (Exception e) {
	}
	    if(!dir.isDirectory())
	{
	    	dir.mkdirs();
	}
	
	File pathfile=new File(dir,filename);
	Log.i("pathfile", pathfile.getAbsolutePath().toString());
	if(pathfile.exists())
	{
		return pathfile.getAbsolutePath().toString();
	}
	else
	{
		 return "";
	} 
}
public void openCamera()
{  
	// The camera activity is started without a result callback. The new picture is picked up only
	// when onStart reads AppData.ContactimgURL again.
	startActivity(new Intent(getActivity(),Capturecamera.class).putExtra("from", "contact"));
	  
}
public void openGallery()
{    
	Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    // Request code 4 is the value onActivityResult checks to recognise a gallery pick.
    startActivityForResult(i, 4);
	
}
/*
 * @title: DisplayHeader
 * @Description: Show the header for the edit contact screen
 * */
private void DisplayHeader()
{
	
	// The header views belong to the host activity, which other screens share, so each value is
	// set again here.
	header_RL_rightPannel = (RelativeLayout) getActivity().findViewById(R.id.header_RL_rightPannel);
	header_ibtn_rightPannel2 = (ImageButton) getActivity().findViewById(R.id.header_ibtn_rightPannel2);
	headerTitle = (TextView) getActivity().findViewById(R.id.header_tv_Title);

	header_RL_rightPannel.setOnClickListener(new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
		
			
		}
	});
	header_ibtn_rightPannel2.setOnClickListener(new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			
			Toast.makeText(getActivity(), "header_ibtn_rightPannel2", Toast.LENGTH_SHORT).show();
			
		}
	});
	headerTitle.setText("Edit Contact");
		// The right panel is hidden and also disabled, so its empty click listener never acts on
		// this screen.
		header_RL_rightPannel.setVisibility(View.GONE);
		header_RL_rightPannel.setBackgroundResource(R.drawable.addnewtool_btn);
		header_RL_rightPannel.setEnabled(false);
		header_ibtn_rightPannel2.setVisibility(View.GONE);
		((ToolActivity) getActivity()).VisibleSearchButton(false);
	
 
} 
     
    // method to unbind the residual drawables
    protected void unbindDrawables(View view)
    {
        // Clearing the callback detaches the background drawable from this view before the view is
        // released.
        if (view.getBackground() != null) 
        {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) 
        {
            // Children are visited by index before removeAllViews, because removing them first
            // would leave nothing to visit.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
            {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
	/**
	 * Blocks the calling thread for one second. An interruption is ignored, so the call may return
	 * early.
	 */
	private void tareaLarga()
	{
		try 
		{
			Thread.sleep(1000);
		} catch (InterruptedException e) { }
	}
	/**
	 * Spinner labels. LoadRoleList replaces this list on its background thread, and setRoleList
	 * reads it on the UI thread afterwards.
	 */
	List<String> listRole=new ArrayList<String>();
	JSONArray posts = null;
	/**
	 * Background Async Task to Load all Role by making HTTP Request
	 * */
	public class LoadRoleList extends AsyncTask<String, Void, String>
	{

	    /**
	     * Before starting background thread
	     * Show Progress Dialog
	     * */
		private ProgressDialog pDialog1;
	    @Override
		protected void onPreExecute() 
	    {
	        super.onPreExecute();
	        // The dialog cannot be cancelled, so the form stays blocked until the role list has
	        // loaded.
	        pDialog1 = new ProgressDialog(getActivity());
	        pDialog1.setMessage("Loading ...Please Wait");
	        pDialog1.setIndeterminate(false);
	        pDialog1.setCancelable(false);
	        pDialog1.show();
	    }

	    @Override
		protected String doInBackground(String... params) 
	    {

	    	// Both lists are replaced before parsing, so roles from an earlier load never mix with
	    	// the new ones.
	    	AppData.RoleList = new  ArrayList<HashMap<String, String>>();
	    	listRole=new ArrayList<String>();
	        // getting JSON string from URL
	        JSONObject json;
	        JSONParser jParser = new JSONParser();
	        // Roles are requested for the current company, whose id is passed as the company_id
	        // query parameter.
	        json = jParser.getJSONFromUrl(AppData.RoleListURL+"?company_id="+AppData.CompanyID);

	        try 
	        {
	            // Getting Array of Role
	    		
	            posts = json.getJSONArray(TAG_POSTS);
	            // looping through all roles
				if(posts.length()>0)
				{
	            // Any missing key makes getString throw JSONException, which ends the loop; roles
	            // parsed before that entry are kept.
	            for (int i = 0; i < posts.length(); i++) 
	            {
	                JSONObject p = posts.getJSONObject(i);
	                // Storing each json item in variable
	                String id = p.getString(TAG_ID);
	                String name = p.getString(TAG_NAME);
	                // The description is read but not stored, so an entry without one still ends
	                // parsing at that point.
	                p.getString(TAG_DESCRIPTION);
	                String company_id = p.getString(TAG_COMPANY_ID);
	                listRole.add(name);
	                // creating new HashMap
	    			HashMap<String, String> map = new HashMap<String, String>();
	    			// adding each child node to HashMap key => value
	    			map.put(TAG_NAME, name); 
	    			map.put(TAG_ID, id);  
	    			map.put(TAG_COMPANY_ID, company_id);  
	                // adding HashList to ArrayList
	    			AppData.RoleList.add(map);
	            }

				}
	        }
	        
	        catch (JSONException e) 
	        {
	            e.printStackTrace();
	        }

	        return null;
	    }

	    /**
	     * After completing background task
	     * Dismiss the progress dialog
	     * **/
	    @Override
		protected void onPostExecute(String result)
	    {
	        // updating UI from Background Thread
	        super.onPostExecute(result);
	        // The spinner is filled before the dialog closes, so the user never sees an empty list
	        // after loading.
	        setRoleList();
	        pDialog1.dismiss();
		}
	    
	}
	private void setRoleList() 
	{
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_spinner_item, listRole);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		roll_spin.setAdapter(dataAdapter);
		try
		{
			// The initial selection is the role name from the arguments or from onPause. Selecting
			// it fires the item listener, which sets role1 and AppData.RoleID.
			int pos = dataAdapter.getPosition(ROLENAME);
			roll_spin.setSelection(pos);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	
		
	}
	private void Errormessage(String strMsg)
	{
		// Shows the message in the app's own alert layout; the OK button closes it.
		final Dialog dialog = new Dialog(context,R.style.FullHeightDialog);
        dialog.setContentView(R.layout.alert);
        TextView txtAlertBody=(TextView) dialog.findViewById(R.id.alertBody);
        txtAlertBody.setText(strMsg);
        Button btnOk=(Button) dialog.findViewById(R.id.alertbtnOK);
        btnOk.setOnClickListener(new View.OnClickListener(){
          
            @Override
			public void onClick(View v) {
                dialog.cancel();
            } 
        });
              
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
		
	}
	private Boolean isEmailValid(String email)
	{
	    Boolean isValid = false;

	    String expression = "^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+";
	    CharSequence inputStr = email;

	    Pattern pattern = Pattern.compile(expression);
	    Matcher matcher = pattern.matcher(inputStr);

	    if(matcher.matches())
	    {
	            isValid = true;
	    }
	    return isValid;
	}
	public class EditContactAsyntask extends AsyncTask<String, Void, String>
	{
		private ProgressDialog pDialog;

		@Override
		protected String doInBackground(String... params)
		{
			// The contact id comes from the fragment arguments and is sent as the id field.
			String txtContactId=CONATACTID;
			try
			{
			String c_name=etName.getText().toString();
			String c_mail=etEmail.getText().toString();
			String c_phone=etPhone.getText().toString();

			// The request is a multipart form, so the picture file and the text fields travel in
			// one POST.
			MultipartEntity entity = new MultipartEntity();
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(AppData.EditContactURL);
			// The image part is added only when a new local picture was chosen; otherwise only the
			// text fields are sent.
			if(AppData.ContactimgURL!=null)
			{
				FileBody fileBody = new FileBody(new File(AppData.ContactimgURL));
				entity.addPart("image_path", fileBody);
			}
			
			entity.addPart("name", new StringBody(c_name));
			entity.addPart("id", new StringBody(txtContactId));
			entity.addPart("email", new StringBody(c_mail));
			entity.addPart("contact_no", new StringBody(c_phone));
			entity.addPart("role_id", new StringBody(AppData.RoleID));
			entity.addPart("company_id", new StringBody(AppData.CompanyID));
			
			try {
				
				// The shared contact details are updated before the request is sent, so they hold
				// the edited values even if the request then fails.
				AppData.contact_ROLENAME = role1;
				AppData.contact_CONATACTID = txtContactId;
				AppData.contact_user_email = c_mail;
				AppData.contact_name = c_name;
				AppData.contact_contact_no = c_phone;
				AppData.contact_image = AppData.ContactimgURL;
				AppData.contact_role_id = AppData.RoleID;
			} catch (Exception e) {}
			httpPost.setEntity(entity);

			// we make the call 	
			HttpResponse response = httpClient.execute(httpPost);
			Log.e("Http Responce: ", response.toString());
			
			Log.i("Check 1 ------------- ", c_mail+"-------- Test 1 ----"+AppData.ContactimgURL);
				// The response body is returned as text; any exception in this block returns null
				// instead.
				return EntityUtils.toString( response.getEntity());

			} catch (UnsupportedEncodingException e) {
			}catch (ClientProtocolException e) 
			{				
			} catch (IOException e)
			{
			}catch (Exception e)
			{}
			return null;

		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			String resultStatus = null;
			// The dialog is closed before parsing, so it closes whether the reply is valid or not.
			pDialog.dismiss();
			    try
			    {
			    Log.e("result", "result : " + result);
				try
				{
					// A null result makes this constructor throw NullPointerException, which the
					// outer catch turns into the "Connection failed" message.
					JSONObject jsonObj = new JSONObject(result);

					JSONObject post = jsonObj.getJSONObject(TAG_POSTS);
					// Each pass reads the same key, so resultStatus ends up as the value of
					// posts.result.
					for (int i = 0; i < post.length(); i++) {
						resultStatus = post.getString(TAG_RESULT);
					}
					// "1" means saved: the chosen picture path is cleared and the screen goes
					// back. "2" reports a duplicate email. Any other value leaves the form open
					// with no message.
					if (resultStatus.equals("1"))
					{
						AppData.ContactimgURL=null;
						((ToolActivity) getActivity()).onBackPressed();	
					}
					if (resultStatus.equals("2"))
					{
						Errormessage("Email Id exists");
					}
				} catch (JSONException e1) 
				{
					e1.printStackTrace();
					Log.e("JSONException","JSONException : " + e1);

				}
			    }
			    catch (Exception e)
				{
			    	Log.e("result", "result : " + result);
			    	new Prefs(context).Errormessage("Connection failed","Internet Problem");
				}

		}

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading ...Please Wait");
			pDialog.setIndeterminate(false);
			// Unlike the role loader, this dialog can be dismissed with the back key.
			pDialog.setCancelable(true);
			pDialog.show();

		}
	}
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data) 
	{
		
		super.onActivityResult(requestCode, resultCode, data);
		// Only gallery picks arrive here; the camera screen is not started for a result.
		if(requestCode == 4)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				if(data!=null)
				{
				Uri selectedImage = data.getData();
				// The gallery gives a content Uri, and the DATA column is queried to turn it into
				// a file path.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getActivity().getContentResolver().query(selectedImage,filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// If the column is missing, the path is null, the decode below returns null, and
				// the method exits.
				String picturePath = columnIndex == -1 ? null : cursor.getString(columnIndex);
				cursor.close();
				
				System.gc();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decoding at half of each dimension keeps memory down: a 4000x3000 photo decodes
				// to 2000x1500 before it is scaled to 161x124.
				options.inSampleSize = 2;
				options.inScaled = true;
				Bitmap bitMapImage = BitmapFactory.decodeFile(picturePath,options);
				// No path or no image to decode leaves the picture and the preview as they are.
				if(bitMapImage==null) return;
				// This stored path is the file that EditContactAsyntask attaches as image_path.
				AppData.ContactimgURL=picturePath;
				contactTapImg.setImageBitmap(Bitmap.createScaledBitmap(bitMapImage, 161, 124, false));
				contactTapImg.setVisibility(View.VISIBLE);
				getActivity().findViewById(R.id.edtContacts_ivToolImgNOIMG).setVisibility(View.GONE);
				getActivity().findViewById(R.id.CONimg).setVisibility(View.VISIBLE);
			}
			
			}
		}
	}
		/**
		 * Writes the bitmap as PNG into the tool/media folder under the given name, which is the
		 * same place IsFileExist looks. Large images are then rewritten smaller.
		 */
		public void saveFile(Bitmap bitmap, String filename)
		{
			File sdCard = Environment.getExternalStorageDirectory();
			File dir=null; 
			try {
				dir= new File (sdCard.getAbsolutePath() + "/tool/media/");
			} catch (Exception e) {
			}
		    if(!dir.isDirectory())
			{
		    	dir.mkdirs();
			}
			
			File pathfile=new File(dir,filename);
			Log.i("pathfile", pathfile.getAbsolutePath().toString());
			if(!pathfile.exists())
				pathfile.delete();

			Log.i("filePath", filename);

			try
			{

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// PNG is lossless, so Android ignores the quality value of 95.
				bitmap.compress(Bitmap.CompressFormat.PNG, 95, bytes);
				pathfile.createNewFile();
				FileOutputStream fo = new FileOutputStream(pathfile);
				fo.write(bytes.toByteArray());
				fo.close();
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();

			}catch (Exception e) 
			{
				e.printStackTrace();
			}
			// shrink large images by re-decoding with a growing sample size
			try {
				// The image shrinks only when both sides are at least 800, so a 2000x700 image is
				// kept as it is. Each pass re-decodes the saved file with a larger sample size and
				// overwrites it. Because Android rounds the sample size down to a power of two, a
				// 2000x1600 image gives 1000x800 at size 2, the same again at size 3, and 500x400
				// at size 4, where the loop stops.
				if(bitmap.getWidth()>=800 && bitmap.getHeight()>=800)
				{
					BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
					bmpOptions.inSampleSize = 1;		
					while (bitmap.getWidth()>=800 && bitmap.getHeight()>=800) 
					{
						bmpOptions.inSampleSize++; 
						bitmap=BitmapFactory.decodeFile(pathfile.getAbsolutePath().toString(),bmpOptions);
						try
						{

							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.PNG, 95, bytes);
							pathfile.createNewFile();
							FileOutputStream fo = new FileOutputStream(pathfile);
							fo.write(bytes.toByteArray());
							fo.close();
						} catch (FileNotFoundException e)
						{
							e.printStackTrace();

						}catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
			        // The log shows the final sample size and the resulting width.
			        Log.d("Tooldetails","Resize: "+bmpOptions.inSampleSize+" width "+Integer.toString(bitmap.getWidth()));
				}
				
			}catch (Exception e) 
			{
				e.printStackTrace();
			}
		
			
			
		}
	 /**
	  * Downloads a bitmap from a URL, shows a 161x124 copy in the given view and caches the full
	  * image in the media folder, so that a later onStart finds it through IsFileExist.
	  */
	 private class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
	 {
		 ImageView bmImage;
	     public DownloadImageTask(ImageView bmImage)
	     {
	         this.bmImage = bmImage;
	     }
	     /**
	      * Set on the background thread and read in onPostExecute to build the cache file name.
	      */
	     String  urldisplay;
	     @Override
		protected void onCancelled()
	     {
	    	 super.onCancelled();
	     }
	     private ProgressDialog prDialog;
	     protected void onPreExecute() 
		  {
			  super.onPreExecute();
			  prDialog = new ProgressDialog(getActivity());
			  prDialog.setMessage("Loading ...Please Wait");
			  prDialog.setIndeterminate(false);
			  prDialog.setCancelable(true);
			  prDialog.setCanceledOnTouchOutside(false);
				prDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) 
					{
						// Cancelling the dialog also cancels the task, so onPostExecute will not
						// run.
						DownloadImageTask.this.cancel(true);
						
					}
				});
			  
		  }
	     @Override
		protected Bitmap doInBackground(String... urls)
	     {
	         System.gc();
	         // A one-second pause comes before the network request starts.
	         tareaLarga();
	          urldisplay = urls[0];
	          Bitmap bitmap = null;
	          try
	          {
	            InputStream in = new URL(urldisplay).openStream();
	             BitmapFactory.Options options = new BitmapFactory.Options();
	             // A failed open or decode is logged, and the method returns null.
	             bitmap = BitmapFactory.decodeStream(in,null,options);
	          }
	          catch (Exception e)
	          {
	             Log.e("Error", e.getMessage());
	             e.printStackTrace();
	          }
	          return bitmap;
	     }
	     protected void onPostExecute(Bitmap result)
	     {
	    	 // The view gets the small scaled copy, while saveFile receives the full bitmap.
	    	 bmImage.setImageBitmap( Bitmap.createScaledBitmap(result, 161, 124, false));
	    	 // The cache name is the last path segment of the URL, the same rule onStart uses to
	    	 // look for a cached copy.
	    	 String filename=urldisplay.substring (urldisplay.lastIndexOf("/")+1);
	    	 saveFile(result,filename);
	    		// The progress bar that onStart showed while the picture was loading is hidden
	    		// here.
	    		progressBar.setVisibility(View.GONE);
			
	    	 
	     }
	 } 
}
