/*
 * Lets the user edit one existing toolbox record and delete it. Arguments read in
 * onActivityCreated prefill the form. onStart then sets up the header and widgets, shows the
 * current picture from a gallery path, a local cache or the server, and starts three chained
 * background loads (categories, then jobsites, then contacts) whose onPostExecute steps fill and
 * preselect the spinners. Spinner listeners and the gallery result write the chosen ids, status
 * text and image path into static AppData fields, which UpdateToolBoxItem reads to build a
 * multipart POST when Done passes validation. The header delete button asks for confirmation and
 * then runs DeleteTool.
 */
package com.pelriria.tools;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelriria.Capturecamera;
import com.pelriria.R;
import com.pelriria.ToolActivity;
import com.pelriria.jobsites.Add_JobSite;
import com.pelriria.others.AppData;
import com.pelriria.others.CategoryList;
import com.pelriria.others.ConnectionDetector;
import com.pelriria.others.Contact;
import com.pelriria.others.JSONParser;
import com.pelriria.others.Jobsite;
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

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment behind the edit-toolbox screen. Its widgets are found with getActivity().findViewById
 * in onStart, so they can only be reached once the inflated layout is attached to the activity.
 * Every onStart looks them up and sets their listeners again.
 */
public class Edit_ToolBox extends Fragment{
	
	/* =================================================
	 * Variables Declaration
	 * ================================================= */
	
		private TextView headerTitle;
		/**
		 * Form and header widgets, looked up in onStart or DisplayHeader; any code that touches
		 * them before onStart meets null.
		 */
		private RelativeLayout RLScanBarcode,header_RL_rightPannel;
		private ImageButton header_ibtn_rightPannel2;
		private TextView tvBarcode,header_tv_emailText;
		private ImageView ivScanBarcode,ivToolTapImg;
		private Spinner spnCategory,spnStatus ,spnAssign, spnJobsite;
		private Button ibtnDone,btnAddJobsite;	
		private EditText etToolName, search,et_no_of_tool,et_description;
		/**
		 * Assigned in onCreate and used later by the add-jobsite button and by the delete success
		 * dialog to move between fragments.
		 */
		private FragmentManager fragmentManager;
		/**
		 * onCreate begins a transaction here without committing it; the add-jobsite handler
		 * replaces it with a fresh transaction before each replace and commit.
		 */
		private FragmentTransaction fragmentTransaction;
		
		private View current_xml_view;
		private Bundle bundle;
		private Context context;
		private LinearLayout llblank;
		/**
		 * Read from the "position" argument, and reset to an empty string when reading the
		 * arguments fails.
		 */
		private String position="";
		/**
		 * Copies of the tool's current values taken from the arguments. Besides prefilling the
		 * form, the names are used as display text to preselect spinner rows through
		 * ArrayAdapter.getPosition. ToolId identifies the record in both the update and the delete
		 * request.
		 */
		private String ToolName,ToolId,ToolCatId,ToolCATName,ToolBarcode,ToolImagePath,ToolAssign,ToolStatus,Tooljobsite,Tooladdress;
		private Context ctx;
		/**
		 * Modal loading dialog shown in onStart before LoadCategory starts. It is dismissed at the
		 * end of LoadAssignContacts, so it stays up across all three chained loads.
		 */
		private ProgressDialog pDialog1 = null;
		/**
		 * Inline progress bar found in onStart; DownloadImageTask also hides it when its download
		 * finishes.
		 */
		private  ProgressBar proDialog;
	    /**
	     * Each list-loading task reuses this field to hold the last parsed "posts" array. Only one
	     * of the chained tasks writes it at a time, because each task starts the next from its
	     * onPostExecute.
	     */
	    JSONArray posts = null;
		/**
		 * Category objects in server order. Index i matches row i of list because both are filled
		 * in the same loop of LoadCategory, and the category spinner listener depends on that
		 * match to turn a row position into an id. Entries are appended and not cleared here,
		 * while list is replaced on each load.
		 */
		ArrayList <CategoryList> mArrCategoryList = new ArrayList<CategoryList>();
		/**
		 * Contacts in server order, filled in the same loop as listAssign, so row i of the assign
		 * spinner maps to element i here.
		 */
		ArrayList <Contact> mArrContactlist = new ArrayList<Contact>();
		ArrayList <Jobsite> mArrJobSiteList = new ArrayList<Jobsite>();		
		private ArrayList<ViewHolderTool> objViewHolder;
		CategoryList objCategoryList;	
		Contact objContact;	
		Jobsite objJobsite;	
		public String[] catname=null;
		private View[] view ;
		private String _is_tool_box;
		/* =================================================
		 * "list" used to store category names in Array List
		 * ================================================= */
		List<String> list = new ArrayList<String>();
		/**
		 * Display names for the assign spinner, rebuilt by LoadAssignContacts.
		 */
		List<String> listAssign = new ArrayList<String>();
		/**
		 * Replaced by setStatusList with a fixed set of three values.
		 */
		List<String> liststatus =new ArrayList<String>();
		/**
		 * Jobsite names, rebuilt by LoadJobList in step with AppData.JobSitesList, so a spinner
		 * row index also indexes that shared list.
		 */
		List<String> listJobSite =new ArrayList<String>();
		/**
		 * Host activity, set in onAttach.
		 */
		ToolActivity obj1;
		/**
		 * Box count and description from the arguments. They prefill their edit texts in onStart,
		 * and the update request sends whatever those fields hold at submit time.
		 */
		private String no_of_tool_in_box;
		private String tool_box_description;
		/* =================================================
		 * new tag
		 * ================================================= */
		private static final String TAG_CATNAME = "cat_name";
		/**
		 * JSON keys read from each list response. The same strings are reused as keys in the
		 * HashMaps added to AppData.JobSitesList and AppData.ContactList, so the jobsite spinner's
		 * get("id") relies on TAG_ID.
		 */
		private static final String TAG_ID     = "id";
		private static final String TAG_USERLOGIN     = "user_login";
		private static final String TAG_COMPANYID     = "company_id";
		private static final String TAG_EMAILID     = "user_email";
		private static final String TAG_ROLEID     = "role_id";
		private static final String TAG_DISPLAYNAME     = "display_name";		
		/**
		 * Contacts carry their id under this upper-case key, which differs from the lower-case key
		 * used for categories and jobsites.
		 */
		private static final String TAG_CONATACTID     = "ID";
		/**
		 * A jobsite's address is read into the map under this key, which the code calls city.
		 */
		private static final String TAG_CITY     = "address";
		private static final String TAG_JOBSITE     = "jobsite";
		private static final String TAG_POSTS = "posts";
		private static final String TAG_GEOLOCATION = "geolocation";
		/* =================================================
		 * onAttach() method call when fragment actually attach to the activity
		 * ================================================= */
		 @Override
		   public void onAttach(Activity activity) {
			 super.onAttach(activity);
			 // The cast makes ToolActivity a hard requirement for the host; any other activity
			 // fails here with a ClassCastException that carries the host's description.
			 try {
		            obj1=(ToolActivity) activity;
		        } catch (ClassCastException e) {
		            throw new ClassCastException(activity.toString() + " must implement ToolActivity");
		        }
		    }
		 
		 /* =================================================
		  * onCreateView() method define the design of layout and to declare the things
		  * current_xml_view is a View 
		  * ================================================= */ 
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			current_xml_view =  inflater.inflate(R.layout.edit_toolbox, container,false);
			// Both fields hold the hosting activity; context is the one used for dialogs and Prefs
			// messages.
			context = getActivity();
			ctx = getActivity();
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
		public void onPause() {
			super.onPause();
		}
		
		
		/* =================================================
		 * onActivityCreated() method call when Activity is created and execute after
		 * onCreateView() method
		 * ================================================= */ 
		
		
		 // This method is called when the Activity is created
		@Override 
		public void onActivityCreated(Bundle savedInstanceState) {        
			super.onActivityCreated(savedInstanceState); //Call the onActivityCreated() Method 
			// getArguments returns null when the fragment was created without a Bundle; the first
			// getString then throws, and the catch below blanks the fields.
			bundle=this.getArguments();
			
			
			
			try {
				position=bundle.getString("position");
				
				ToolName=bundle.getString("TNAME");
				ToolId=bundle.getString("TID");
				ToolCatId=bundle.getString("TCATID");
				ToolCATName=bundle.getString("TCATName");					
				ToolBarcode=bundle.getString("TBARCODE");
				ToolImagePath=bundle.getString("TIMGURL");
				
				ToolAssign=bundle.getString("TASSIGN");
				Tooljobsite=bundle.getString("TJOBSITE");
				
				ToolStatus=bundle.getString("TSTATUS");
				Tooladdress=bundle.getString("TCITY");
				
				no_of_tool_in_box = bundle.getString("no_of_tool_in_box");
				tool_box_description = bundle.getString("tool_box_description");
				
				_is_tool_box  = bundle.getString("is_tool_box");
				
				// A missing is_tool_box argument leaves _is_tool_box null. This line or the
				// comparison below then throws and sends control to the catch block, which blanks
				// the tool fields even though they were read.
				Log.e("_is_tool_box", _is_tool_box);
				
				// Only the text "1", in any letter case, marks the item as a toolbox; any other
				// text gives false.
				if( _is_tool_box.equalsIgnoreCase("1")) is_tool_box = true;
				else is_tool_box = false ;
				
			} catch (Exception e) {
				// Fallback for failed argument reads. The count, description and _is_tool_box are
				// not touched here, so they keep whatever was read before the exception, or null.
				position="";
				
				ToolName="";
				ToolId="";
				ToolCatId="";
				ToolCATName="";
				ToolBarcode="";
				ToolImagePath="";
				
				ToolAssign="";
				Tooljobsite="";
				
				ToolStatus="";
				Tooladdress="";
				e.printStackTrace();
			}
			
		}
		/* =================================================
		 * onStart() method call when Activity is created then after 
		 * onActivityCreated() method and deal with UI
		 * ================================================= */ 
		@Override 
		public void onStart() {        
			// onStart runs on every return to this screen, including after the add-jobsite screen
			// is popped. The header, widget lookups, AppData seeding and the whole loading chain
			// are therefore repeated each time.
			super.onStart(); //Call the onStart() Method 
			DisplayHeader();
			// Failures from the host's activeToolIcon call are logged and do not stop the rest of
			// onStart.
			try {
				((ToolActivity) getActivity()).activeToolIcon();
		}catch (Exception e) {
			e.printStackTrace();
			}
			btnAddJobsite=(Button)getActivity().findViewById(R.id.edtTool_btnJobsite);
			spnCategory=(Spinner)getActivity().findViewById(R.id.edtTool_spinnerCategory);
			spnStatus=(Spinner)getActivity().findViewById(R.id.edtTool_spinnerStatus);
			spnAssign=(Spinner)getActivity().findViewById(R.id.edtTool_spinnerAssign);
			spnJobsite=(Spinner)getActivity().findViewById(R.id.edtTool_spinnerJobsite);
			etToolName = (EditText) getActivity().findViewById(R.id.edtTool_edtToolName);
			et_no_of_tool = (EditText) getActivity().findViewById(R.id.newTools_edt_no_of_tool);
			et_description = (EditText) getActivity().findViewById(R.id.newTools_edt_description);
			ivScanBarcode = (ImageView) getActivity().findViewById(R.id.edtTool_ivScan);
			RLScanBarcode = (RelativeLayout) getActivity().findViewById(R.id.RLEdtToolBarcode);
			ivToolTapImg = (ImageView) getActivity().findViewById(R.id.edtTool_ivToolTapImg);
			ibtnDone = (Button) getActivity().findViewById(R.id.edtTool_ibtnDone);
			tvBarcode = (TextView) getActivity().findViewById(R.id.edtTool_txtBarcode);
			proDialog  = (ProgressBar)getActivity().findViewById(R.id.edtTool_progressBar1);
			// The bar is only shown while a server image is being fetched.
			proDialog.setVisibility(View.GONE);
		
		
	        	  
				// Declared final because the click listeners set up below capture these two views.
				final RelativeLayout rlimg = (RelativeLayout) getActivity().findViewById(R.id.edtimg);
		        final ImageView ivNoImg = (ImageView)getActivity().findViewById(R.id.edtTool_ivToolImgNOIMG);		        
				
		        
				// Seeds the shared selection with the tool's current values, so pressing Done
				// without touching a spinner still sends them. The spinner listeners overwrite
				// these fields as soon as they report a selection, including the preselection made
				// after each list loads.
				AppData.strAssignId=ToolAssign;
				AppData.strCategoryId=ToolCatId;
				AppData.strJobsiteId=Tooljobsite;
				AppData.strStatusName=ToolStatus;
				// AppData.barCode is what the update sends; this screen only displays the barcode
				// and does not change it.
				AppData.barCode=ToolBarcode;
				tvBarcode.setText(ToolBarcode);
				etToolName.setText(ToolName);
				et_no_of_tool.setText(no_of_tool_in_box);
				et_description.setText(tool_box_description);
				// Connectivity is sampled once here; the same value decides both the loading chain
				// and whether the server image is fetched.
				ConnectionDetector cd = new ConnectionDetector(getActivity());
				Boolean isInternetPresent = cd.isConnectingToInternet();
				
				try {
						// The modal dialog is shown before the chain starts and is closed only by
						// LoadAssignContacts.
						if (isInternetPresent) {
							pDialog1 = ProgressDialog.show(getActivity(), "", "Loading. Please wait...", true);
							new LoadCategory().execute();
						} 
						else {
									// Being offline returns before the image is shown and before
									// any listener below is set. The text fields are filled, but
									// the spinners stay empty and the Done button and image taps
									// do nothing on this start.
									new Prefs(context)
								.Errormessage("You don't have internet connection.","Internet Problem");
									return;
						}
				} catch (Exception e) {
				// An exception while showing the dialog or starting the task takes the same early
				// exit as being offline.
				new Prefs(context)
					.Errormessage("Connection failed","Internet Problem");	
					return;
				}

		        /* =================================================
				 * Loading Live Image Start
				 * ================================================= */
		
				try {
					
					// A gallery pick stored in AppData.imgURL takes precedence over the tool's
					// server image. The field is static, so it also outlives this screen.
					if(AppData.imgURL != null)
					{
							ivToolTapImg.setVisibility(View.VISIBLE);
							ivNoImg.setVisibility(View.GONE);
							rlimg.setVisibility(View.VISIBLE);
							
							BitmapFactory.Options options = new BitmapFactory.Options();
							// The decoder rounds inSampleSize down to a power of two, so 3 acts as
							// 2: a 1600x1200 file decodes to 800x600 before the thumbnail scaling
							// below.
							options.inSampleSize = 3;
							options.inScaled = true;
							Bitmap bitMapImage = BitmapFactory.decodeFile(AppData.imgURL, options);
							// 161x124 is a fixed thumbnail size. Aspect ratio is not kept, so
							// FIT_XY below stretches nothing further. A file that no longer decodes
							// leaves the view as it is.
							if(bitMapImage!=null)
							ivToolTapImg.setImageBitmap(Bitmap.createScaledBitmap(bitMapImage, 161, 124, false));
							ivToolTapImg.setScaleType(ScaleType.FIT_XY);
						
						
					}
					
					else{	
						
						// An empty or missing server path shows the no-image placeholder in the else
						// branch.
						if(ToolImagePath!=null && ToolImagePath.length()>0){
							
						// For a server image path, the bar is shown while the picture is looked up
						// in the local cache or handed to the fetcher.
						proDialog.setVisibility(View.VISIBLE);
						 ivNoImg.setVisibility(View.GONE);
						 ivToolTapImg.setVisibility(View.VISIBLE);
						 rlimg.setVisibility(View.VISIBLE);
					    final String url_image  = ToolImagePath;
					
						// The cache key is the text after the last slash, e.g.
						// "media/uploads/drill.png" gives "drill.png". A path without a slash is
						// used whole, since lastIndexOf returns -1 and the substring starts at 0.
						String name = url_image.substring(url_image.lastIndexOf("/")+1);
						// IsFileExist returns the absolute cached path, or an empty string when
						// there is no such file.
						String path  = IsFileExist(name);
						
						// not cached locally yet: fetch it from the server
						if(path.equalsIgnoreCase("")){	
									if(isInternetPresent==true)
									{
										AppData.mImageFetcher.loadImage(url_image,ivToolTapImg);
										// The fetcher shows its own loading image until the
										// picture arrives, and tells nothing back to hide the bar.
										proDialog.setVisibility(View.GONE);
									}
						}else{
							
							
							try{
								proDialog.setVisibility(View.GONE);
								// A cached file is decoded at full size with default options,
								// unlike the sampled decodes used for a gallery path.
								Options options = new BitmapFactory.Options();
								Bitmap bitMapImage = BitmapFactory.decodeFile(path, options);
								ivToolTapImg.setImageBitmap(bitMapImage);
																
							}
							catch(Exception e){
								e.printStackTrace();
							}
							
							
						}
						
						
						
					}
					
					else{
	
						// With neither a gallery path nor a server path, the image frame is hidden
						// and only the placeholder remains; the placeholder can still be tapped to
						// add a picture.
						ivToolTapImg.setVisibility(View.GONE);
						ivNoImg.setVisibility(View.VISIBLE);
						rlimg.setVisibility(View.GONE);
			
					}
				}
				
	
				if (isInternetPresent) {
	
				} else {
					new Prefs(context).Errormessage("You don't have internet connection.",
							"Internet Problem");
	
					return;
				}
				
			} catch (Exception e) {
			// Any other exception in the image block ends up here. It shows the offline message
			// and skips listener registration.
			new Prefs(context).Errormessage("You don't have internet connection.",
					"Internet Problem");
	
			return;
	        }
				
				// Row positions index mArrCategoryList directly, which works because list and
				// mArrCategoryList are filled together. The id goes to AppData for the update
				// request, and the row text is kept in category1 for the camera extras and the
				// saved tool snapshot.
				spnCategory.setOnItemSelectedListener(new OnItemSelectedListener(){
					 public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						 	 AppData.strCategoryId = mArrCategoryList.get(position).getid();

							 category1 = parent.getItemAtPosition(position).toString();
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}
				});
				
				// Same index match as for categories, using listAssign and mArrContactlist. The
				// stored id is the contact's getContactId value, and assign1 keeps the display
				// name.
				spnAssign.setOnItemSelectedListener(new OnItemSelectedListener(){
					 public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						 	AppData.strAssignId = mArrContactlist.get(position).getContactId();
						 	assign1 = parent.getItemAtPosition(position).toString();
					
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
							
					}
				});
				// Status has no id: the row text itself is stored and sent, and Done compares it
				// with "maintenance" to check permission.
				spnStatus.setOnItemSelectedListener(new OnItemSelectedListener(){
					 public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						 AppData.strStatusName = parent.getItemAtPosition(position).toString();
						 status1 = parent.getItemAtPosition(position).toString();
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
							
					}
				});
				
				
				// The id comes from the shared AppData.JobSitesList, which LoadJobList fills in
				// the same loop as listJobSite, so row position and list index agree.
				spnJobsite.setOnItemSelectedListener(new OnItemSelectedListener(){
					 public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						
				    	AppData.strJobsiteId = AppData.JobSitesList.get(position).get("id");
						job1 = parent.getItemAtPosition(position).toString();
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
							
					}
				});
				
				// Opens the add-jobsite screen in the body panel and pushes this transaction on
				// the back stack. Going back returns here, and onStart then reloads the jobsite
				// list.
				btnAddJobsite.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						      Add_JobSite ObjAdd_JobSite= new Add_JobSite();
							  fragmentTransaction = fragmentManager.beginTransaction();
							  fragmentTransaction.replace(R.id.LL_panel_Body, ObjAdd_JobSite); 
							  fragmentTransaction.addToBackStack(null);
							  fragmentTransaction.commit();					
						
					}
				});
				
				RLScanBarcode.setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View arg0) {
					}
				});
			
				 // Done checks the name first, then the count; the description may be empty.
				 // Offline, it shows a message and sends nothing. A status of maintenance, in
				 // either of the two spellings checked, is refused when
				 // AppData.permission_Maintenance_add is "0". For example, "maintenance" with
				 // permission "1" goes on to UpdateToolBoxItem, while "Active" goes on whatever
				 // the permission is.
				 ibtnDone.setOnClickListener(new OnClickListener() {		
					@Override
					public void onClick(View arg0) {
								
						if(etToolName.getText().toString().equals("")){
							Errormessage("Please enter Toolbox name");
						}
						else if(et_no_of_tool.getText().toString().equals("")){
							Errormessage("Please enter number of tool");
						}
						else{
							ConnectionDetector cd = new ConnectionDetector(getActivity());
							Boolean isInternetPresent = cd.isConnectingToInternet();
							if (isInternetPresent) {
								if ((AppData.strStatusName.equals("maintenance")
									|| AppData.strStatusName.equals("Maintenance")) && AppData.permission_Maintenance_add.equals("0")) {
								
									new Prefs(context).PermissionMsg("You are not authorized to edit tool status to maintenance","Note this: ");
								} else {
									
									new UpdateToolBoxItem().execute();
								}  
							} 
							else
							{
								new Prefs(context).Errormessage("You don't have internet connection.","Internet Problem");
								
							}
						}
						
					}
				});
				 
			
				 
				 // Tapping the current picture opens a chooser. Picking either radio button
				 // dismisses it and starts the camera screen or the gallery picker.
				 ivToolTapImg.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(android.view.View v) {
									
								 final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
								 dialog.setContentView(R.layout.popupcamerdialog);
								 ImageButton ibtnCross = (ImageButton) dialog.findViewById(R.id.popupCamera_ibtnCross);
								 RadioGroup rdgTakeImage = (RadioGroup) dialog.findViewById(R.id.popupCamera_rdgCamera_Gallery);
		
								 ibtnCross.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {									
										
										 dialog.dismiss();
			
										
									}
								});
								 
								 rdgTakeImage.setOnCheckedChangeListener(new OnCheckedChangeListener()
					    			{
										public void onCheckedChanged(RadioGroup group, int checkedId) 
										{								      
											switch(checkedId)
										        {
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
								 // Set after show, so touches outside the chooser do not close it.
								 dialog.setCanceledOnTouchOutside(false);	
						}
					});
				 
				 // The placeholder opens the same chooser as the picture, so a tool without an
				 // image can get one.
				 ivNoImg.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(android.view.View v) {
									
								 final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
								 dialog.setContentView(R.layout.popupcamerdialog);
								 ImageButton ibtnCross = (ImageButton) dialog.findViewById(R.id.popupCamera_ibtnCross);
								 RadioGroup rdgTakeImage = (RadioGroup) dialog.findViewById(R.id.popupCamera_rdgCamera_Gallery);
		
								 ibtnCross.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {									
										
										 dialog.dismiss();
			
										
									}
								});
								 
								 rdgTakeImage.setOnCheckedChangeListener(new OnCheckedChangeListener()
					    			{
										public void onCheckedChanged(RadioGroup group, int checkedId) 
										{								      
											switch(checkedId)
										        {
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

		}
		
		/* =================================================
		 * onCreate() method is the first method which is called on Activity started
		 * ================================================= */
		
		public void onCreate(Bundle savedInstanceState) { 
			super.onCreate(savedInstanceState); //Call the onCreate() Methhod 
			// Both flags are set on the host activity's window, so fullscreen and the hidden
			// keyboard apply to the whole activity, not only to this fragment.
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			        WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			// The update check is registered once per creation, while crash checks run on every
			// resume.
			checkForUpdates();
			// fragmentManager must be set here, before onStart sets up the add-jobsite and delete
			// handlers that use it.
			fragmentManager = getFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
		}



		/* =================================================
		 * checkForCrashes() crash tracking with hocky app
		 * ================================================= */
		@Override
		public void onResume() {
			super.onResume();
		    checkForCrashes();
		  }

		  /**
		   * Passes the activity and the given identifier string to HockeyApp's CrashManager each
		   * time the fragment resumes.
		   */
		  private void checkForCrashes() {
		    CrashManager.register(getActivity(),  "YOUR_HOCKEYAPP_APP_ID");
		  }

		  /* =================================================
			 * checkForUpdates() registers for app updates with hocky app
			 * ================================================= */
		  private void checkForUpdates() {
			  UpdateManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
		  }
		  /* =================================================
		    * DisplayHeader() display the header in the application and manage the
			 all Content where required
			 * ================================================= */
		  private void DisplayHeader()
		  {
			  // The header views belong to the activity layout and are shared with other screens.
			  // Each start therefore reconfigures them: the title, a delete button in the right
			  // panel, the second button hidden, and the host's search button hidden.
			  header_RL_rightPannel  =(RelativeLayout)getActivity().findViewById(R.id.header_RL_rightPannel);
			  header_ibtn_rightPannel2  =(ImageButton)getActivity().findViewById(R.id.header_ibtn_rightPannel2);
			  headerTitle = (TextView) getActivity().findViewById(R.id.header_tv_Title);
				
				// The right header panel works as a delete button. It asks for confirmation using
				// the logout_alert layout with its title and body text replaced.
				header_RL_rightPannel.setOnClickListener(new OnClickListener() {							
						@Override
						public void onClick(View arg0) {
 
								
								final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
								dialog.setContentView(R.layout.logout_alert);
								
								TextView txtAlertBody = (TextView)dialog.findViewById(R.id.Logout_alertBodyMSG);
								txtAlertBody.setText("Are you sure you want to delete this tool?");
								TextView txtAlertTitle = (TextView)dialog.findViewById(R.id.Logout_alertTitle);
								txtAlertTitle.setText("Delete Tool");
								ImageView infoIcon = (ImageView)getActivity().findViewById(R.id.logout_alertInfoIcon);
								
								Button btnYes = (Button)dialog.findViewById(R.id.Logout_alertbtnYes);
								btnYes.setOnClickListener(new OnClickListener() {	
									
									@Override
									public void onClick(View v) {
										// The confirmation closes first. DeleteTool then runs only
										// when there is a connection; otherwise the offline
										// message is shown and nothing is sent.
										dialog.cancel();		
										
										
										ConnectionDetector cd = new ConnectionDetector(getActivity());

										 Boolean isInternetPresent = cd.isConnectingToInternet();

										  if(isInternetPresent) {   
											  new DeleteTool().execute();
										
										  } else {
												 new Prefs(context).Errormessage("You don't have internet connection.",
												 "Internet Problem");
								  
										  }
										
											
									
									}
								});
								Button btnNo = (Button)dialog.findViewById(R.id.Logout_alertbtnNo);
							    btnNo.setOnClickListener(new OnClickListener() {								
									@Override
									public void onClick(View v) {
										dialog.cancel();
									}
								});																		
								dialog.show();
								dialog.setCanceledOnTouchOutside(false);												
						}
					});
				// This button is hidden further down; if it were shown, its click would only show
				// a toast.
				header_ibtn_rightPannel2.setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View arg0) {
						Toast.makeText(getActivity(), "header_ibtn_rightPannel2", Toast.LENGTH_SHORT).show();
					}
				});
				headerTitle.setText("Edit Toolbox");
				header_RL_rightPannel.setVisibility(View.VISIBLE);
				header_RL_rightPannel.setBackgroundResource(R.drawable.delete_btn);
				header_RL_rightPannel.setEnabled(true);
				header_ibtn_rightPannel2.setVisibility(View.GONE);
				((ToolActivity) getActivity()).VisibleSearchButton(false);
			 
		  }
			
			//============================================
		  // Method to Unbind drawable resources from aray adptr

				protected void unbindDrawables(View view)
				{
						// Walks the view tree depth first. Each view's background drawable loses
						// its callback, and children are handled before their parent calls
						// removeAllViews, so the loop reads getChildAt while the children still
						// exist.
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
				 * Blocks the calling thread for one second; an interrupt ends the wait early and
				 * is ignored. It is called from DownloadImageTask.doInBackground, so the wait
				 * happens on the worker thread.
				 */
				private void tareaLarga() {

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				
			
				}
				
				/**
				 * Local alert used for form validation, separate from Prefs.Errormessage; touches
				 * outside do not close it once it is shown.
				 */
				private void Errormessage(String message)
			    {
					final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
			        dialog.setContentView(R.layout.alert);
			        TextView txtAlertBody = (TextView)dialog.findViewById(R.id.alertBody);
			        txtAlertBody.setText(message);
			        Button btnOk = (Button)dialog.findViewById(R.id.alertbtnOK);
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
				 * Display texts of the latest spinner selections, set only by the listeners in
				 * onStart, and null until a listener fires. They travel as camera extras and go
				 * into the AppData.tool_* snapshot after an update.
				 */
				String job1;
				String assign1;
				String status1;
				String category1;
				String tname;
				
				/**
				 * Starts the camera screen with the current selections and tool name as extras,
				 * tagged "add_new_tool". It uses startActivity, so no result comes back to
				 * onActivityResult here.
				 */
				public void openCamera(){
				
					startActivity(new Intent(getActivity(),Capturecamera.class).
							putExtra("Job", job1).putExtra("Assign", assign1).
							putExtra("Status", status1).putExtra("catName", category1).
							putExtra("tname", etToolName.getText().toString()).putExtra("from", "add_new_tool").
							putExtra("barcode", ToolBarcode));
				}
			
				/**
				 * Request code 4 is the value onActivityResult checks to recognise the gallery
				 * pick.
				 */
				public void openGallery(){
					Intent i = new Intent(
		                    Intent.ACTION_PICK,
		                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		                startActivityForResult(i, 4);
				}

				 String file_path = "";
					int catList;
					String txtBar;


					/**
					 * Set from the is_tool_box argument in onActivityCreated.
					 */
					private boolean is_tool_box = false;
					
					/**
					 * Runs on the UI thread from LoadCategory.onPostExecute, after list is filled.
					 * The row is chosen by display name: getPosition returns the first row equal
					 * to ToolCATName, or -1 when there is none.
					 */
					private void setCategory() {
								
						
							ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,list);
							dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spnCategory.setAdapter(dataAdapter);	
							
							int pos = dataAdapter.getPosition(ToolCATName);					
							spnCategory.setSelection(pos);					
							
							}

					/**
					 * Preselects a row by matching ToolAssign against the contact display names
					 * with getPosition, which compares exactly.
					 */
					private void setAssignList() {
							
						
							
							ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
									android.R.layout.simple_spinner_item, listAssign);
							dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spnAssign.setAdapter(dataAdapter);
							
							int pos = dataAdapter.getPosition(ToolAssign);
							
							spnAssign.setSelection(pos);		
							
					
					}
					

					/**
					 * The three values differ in case, and getPosition compares exactly, so a
					 * ToolStatus of "active" finds no row while "Active" selects row 0.
					 */
					private void setStatusList()
					{
						
						liststatus = new ArrayList<String>();
						liststatus.add("Active");
						liststatus.add("inactive");
						liststatus.add("maintenance");
						
					
						ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
								android.R.layout.simple_spinner_item, liststatus);
						dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spnStatus.setAdapter(dataAdapter);	
						int pos = dataAdapter.getPosition(ToolStatus);
						
						spnStatus.setSelection(pos);

					}
					
				
					//============= set Job List========//

					
					private void setJobList() {
						
							
							// Called from LoadJobList.onPostExecute, including when the list is
							// empty and the spinner has been hidden.
							ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
									android.R.layout.simple_spinner_item, listJobSite);
							dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spnJobsite.setAdapter(dataAdapter);	
							int pos = dataAdapter.getPosition(Tooljobsite);
							
							spnJobsite.setSelection(pos);

							
										
							}	
					

					//============= Is_File Exited===========//
					
					

				    private String IsFileExist(String name)
				    {
				    	    // Looks for name inside a tool/media folder under external storage,
				    	    // and creates the folder if it is missing, so checking has that side
				    	    // effect. For example, "drill.png" gives the absolute path when the
				    	    // file exists; otherwise it gives an empty string, which onStart
				    	    // treats as not cached.
				    	    File sdCard = Environment.getExternalStorageDirectory();
					        File dir = null;
					        try{
					        	dir = new File(sdCard.getAbsolutePath() + "/tool/media/");
					        }
					        catch(Exception e){
					        	
					        }
				            
					        if(!dir.isDirectory())
					        {
					        	dir.mkdirs();
					        }
					        File pathfile = new File(dir,name);
					        
					        Log.i("pathfile", pathfile.getAbsolutePath().toString());
				    	
					        if(pathfile.exists()==true)
					        {
					        
				    		return pathfile.getAbsolutePath().toString();
					        
					        }
					        else
					        {
					        	return "";
					        }
				    }
				    
				    //================ Save as Bitmap================//
				    public void saveFile(Bitmap bitmap , String name)
				    {

				        
				        // Writes the bitmap as PNG into the same tool/media folder that
				        // IsFileExist checks, so a later onStart finds it by file name. PNG is
				        // lossless, so the quality value 95 has no effect.
				        File sdCard = Environment.getExternalStorageDirectory();
				        File dir = null;
				        try{
				        	dir = new File(sdCard.getAbsolutePath() + "/tool/media/");
				        }
				        catch(Exception e){
				        	
				        }
			            
				        if(!dir.isDirectory())
				        {
				        	dir.mkdirs();
				        }
				        File pathfile = new File(dir,name);
				        
				        Log.i("pathfile", pathfile.getAbsolutePath().toString());
			    	
				        if(pathfile.exists()==false)
				        {
				        	pathfile.delete();
				        }
				        Log.i("filePath", name);
				        
						try {
							    
							    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							    bitmap.compress(Bitmap.CompressFormat.PNG, 95, bytes);
							    
								// createNewFile does nothing when the file already exists;
								// FileOutputStream then truncates it, so an older file with the
								// same name is overwritten.
								pathfile.createNewFile();
								FileOutputStream fo = new FileOutputStream(pathfile);
								try {
									fo.write(bytes.toByteArray());
								} finally {
									fo.close();
								}
							    					    
				        
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							
						    // Only an image at least 800 pixels on both sides is shrunk; for
						    // example, 3000x700 is kept as saved.
						    if(bitmap.getWidth()>=800 && bitmap.getHeight()>=800){

							BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
							  
							bmpOptions.inSampleSize = 1;
							
							// keep downsampling the saved file until it is below 800x800
							while (bitmap.getWidth()>=800 && bitmap.getHeight()>=800) {
								 	// Each pass decodes the file written by the previous pass, not
								 	// the original. For 2000x1600: sample 2 gives 1000x800, which
								 	// is saved. Both sides are still at least 800, so sample 3,
								 	// rounded down to 2 by the decoder, turns that into 500x400
								 	// and the loop ends.
								 	bmpOptions.inSampleSize++;
								 	bitmap = BitmapFactory.decodeFile(pathfile.getAbsolutePath().toString(), bmpOptions);
								 	
								 	try {
								 		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
										bitmap.compress(Bitmap.CompressFormat.PNG, 95, bytes);
										
										pathfile.createNewFile();
										FileOutputStream fo = new FileOutputStream(pathfile);
										try {
											fo.write(bytes.toByteArray());
										} finally {
											fo.close();
										}
										
									}catch (FileNotFoundException e) {
										e.printStackTrace();
									}catch (Exception e) {
										e.printStackTrace();
									}
								 	
								}		
							
								Log.d("Tooldetails", "Resize: "+bmpOptions.inSampleSize+" width "+Integer.toString(bitmap.getWidth()));
						    }
						} catch (Exception e) {
							e.printStackTrace();
						}
				        
				    }
					    
					/**
					 * Only the gallery pick is handled: request code 4 with RESULT_OK and data
					 * present. The picked item's file path is read from the MediaStore DATA column
					 * and kept in AppData.imgURL. UpdateToolBoxItem attaches that file as
					 * image_path, and onStart prefers it over the server picture.
					 */
					@Override
					public void onActivityResult(int requestCode, int resultCode, Intent data) {
						super.onActivityResult(requestCode, resultCode, data);
						// Result code is RESULT_OK only if the user selects an Image
						if (requestCode == 4)
						if (resultCode == Activity.RESULT_OK){ 
							
						    if (null != data) {
		
						    	Uri selectedImage = data.getData();
			
						    	String[] filePathColumn = {MediaStore.Images.Media.DATA};
			
						        Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
						        cursor.moveToFirst();
						        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						        String picturePath = cursor.getString(columnIndex);
						        AppData.imgURL = picturePath;
						        cursor.close();
		
			            
			            System.gc();
			            
						// Set the Image in ImageView after decoding the String
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Sample size 8 decodes at one eighth of each side, e.g. 4000x3000 becomes
						// 500x375. It is then scaled to 114x87, a smaller thumbnail than the
						// 161x124 one drawn in onStart.
						options.inSampleSize = 8;
						options.inScaled = true;
						Bitmap bitMapImage = BitmapFactory.decodeFile(picturePath, options);
						// An item with no local file, or one that does not decode, is not shown.
						if(bitMapImage == null) return;
						ivToolTapImg.setImageBitmap(Bitmap.createScaledBitmap(bitMapImage, 114, 87, false));
						ivToolTapImg.setVisibility(View.VISIBLE);
						getActivity().findViewById(R.id.edtTool_ivToolImgNOIMG).setVisibility(View.GONE);
						getActivity().findViewById(R.id.edtimg).setVisibility(View.VISIBLE);
			            
			          }
		
			        } 
									}

					/* =================================================
				    * Getting Category list in Asynctask
				    * ================================================= */
					
					
					public class LoadCategory extends  AsyncTask<String, Void, String>{
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							
						}
						/**
						 * First link of the loading chain. Fetches the company's categories,
						 * replaces list, and appends a CategoryList for each entry, keeping both
						 * in server order.
						 */
						@Override
						protected String doInBackground(String... params) {
						
							// company_id is appended to the query string as is, without URL
							// encoding.
							String url=AppData.CategoryListURL+"?company_id="+AppData.CompanyID;
							
							JSONParser jparser = new JSONParser();
							 
						    JSONObject jsonObj = jparser.getJSONFromUrl(url);
						    list = new ArrayList<String>();						   
						    try {
								// A JSONException part way through ends the loop but keeps the
								// entries already added, so the spinner then shows only those.
								posts = jsonObj.getJSONArray("posts");    
								for(int i = 0; i < posts.length(); i++){
								    JSONObject c = posts.getJSONObject(i);
								                 
								    String id = c.getString(TAG_ID);
								    String catName = c.getString(TAG_CATNAME);
								    String companyId = c.getString(TAG_COMPANYID);
								     list.add(catName);	
								   
								    objCategoryList=new CategoryList(id,companyId, catName);
								    mArrCategoryList.add(objCategoryList);
								    
								    
								}							    
							} catch (JSONException e) {
								e.printStackTrace();
							}		
						return null;
						}
						
						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);
							try{

							
							// Status is set first since it needs no server data, then categories;
							// LoadJobList starts only after both adapters are in place. An
							// exception here shows the failure message and stops the chain, so
							// jobsites and contacts are not loaded.
							setStatusList();
							setCategory();
							
							new LoadJobList().execute();									
							
							
						}
						catch (Exception e)
						{
							new Prefs(context).Errormessage("Connection failed","Internet Problem");


						}
					
						}	
						}
					
					
					public class LoadJobList extends  AsyncTask<String, Void, String>{
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							
						}
						/**
						 * Second link. Replaces the shared AppData.JobSitesList and listJobSite,
						 * then adds one map and one name per entry in the same order.
						 */
						@Override
						protected String doInBackground(String... params) {
						
							String url=AppData.JobsiteListURL+"?company_id="+AppData.CompanyID;
							AppData.JobSitesList   = new ArrayList<HashMap<String,String>>();

							
							JSONParser jparser = new JSONParser();
							 
						    JSONObject jsonObj = jparser.getJSONFromUrl(url);
						    listJobSite = new ArrayList<String>();						   
						    try {
								posts = jsonObj.getJSONArray("posts");    
								for(int i = 0; i < posts.length(); i++){
								    JSONObject c = posts.getJSONObject(i);
								                 
								    String id = c.getString(TAG_ID);
								    String jobsitename = c.getString(TAG_JOBSITE);
								    String companyId = c.getString(TAG_COMPANYID);
								    String city = c.getString(TAG_CITY);								   
								    listJobSite.add(jobsitename);	
								    
								    HashMap<String, String> map = new HashMap<String, String>();
									 
									 // adding each child node to HashMap key => value
									 map.put(TAG_ID, id);
									 map.put(TAG_JOBSITE, jobsitename);
									 map.put(TAG_CITY, city);
									 map.put(TAG_COMPANYID, companyId);
									 
									 // adding HashList to ArrayList
									 AppData.JobSitesList.add(map); 
									
								    
								}							    
							} catch (JSONException e) {
								e.printStackTrace();
							}		
						return null;
						}
						
						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);
							try{
							// With no jobsites, the add button is shown and the spinner hidden;
							// when there is at least one, neither visibility is changed here.
							if(AppData.JobSitesList.size()==0)
							{
								btnAddJobsite.setVisibility(View.VISIBLE);
								spnJobsite.setVisibility(View.GONE);
							}
							
						
							setJobList();
							
							// Starts the last link only after the jobsite spinner is set, which
							// keeps the loads in sequence.
							new LoadAssignContacts().execute();		
						}
						catch (Exception e)
						{
							new Prefs(context).Errormessage("Connection failed","Internet Problem");

						}

							

						}	
						}
					


					
					/* =================================================
				    * Getting Assigned list list in Asynctask
				    * ================================================= */
					public class LoadAssignContacts extends AsyncTask<String, Void, String>{
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							
						}
						/**
						 * Third link. Rebuilds AppData.ContactList and listAssign, and appends a
						 * Contact for each entry to mArrContactlist, all in server order; contacts
						 * read their id from the "ID" key.
						 */
						@Override
						protected String doInBackground(String... params) {
						
							String url=AppData.ContactListURL+"?company_id="+AppData.CompanyID;
							AppData.ContactList   = new ArrayList<HashMap<String,String>>();

							JSONParser jparser = new JSONParser();
							 
						    JSONObject jsonObj = jparser.getJSONFromUrl(url);
						    listAssign = new ArrayList<String>();						   
						    try {
								posts = jsonObj.getJSONArray("posts");    
								for(int i = 0; i < posts.length(); i++){
								    JSONObject c = posts.getJSONObject(i);
								                 
								    String id = c.getString(TAG_CONATACTID);
								    String username = c.getString(TAG_USERLOGIN);
								    String companyId = c.getString(TAG_COMPANYID);
								    String email = c.getString(TAG_EMAILID);
								    String roleid = c.getString(TAG_ROLEID);
								    String displayname = c.getString(TAG_DISPLAYNAME);
								    listAssign.add(displayname);
								    objContact=new Contact(id, username, email, displayname, companyId, roleid);
								    mArrContactlist.add(objContact);
								    
								    HashMap<String, String> map = new HashMap<String, String>();
									 
									 // adding each child node to HashMap key => value
									 map.put(TAG_CONATACTID, id);
									 map.put(TAG_USERLOGIN, username);
									 map.put(TAG_COMPANYID, companyId);
									 map.put(TAG_EMAILID, email);
									 map.put(TAG_ROLEID,roleid);
									 map.put(TAG_DISPLAYNAME,displayname);
									 
									 
									 // adding HashList to ArrayList
									 AppData.ContactList.add(map); 
									    
								   
								}							    
							} catch (JSONException e) {
								e.printStackTrace();
							}		
						return null;
						}
						
						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);
							// The loop only logs category names. finally runs on both paths,
							// including the catch's return, so the loading dialog is closed and
							// the assign spinner is set even after a failure message.
							try{
									  for(int i=0;i<mArrCategoryList.size();i++)
									  {	
									  String ss = mArrCategoryList.get(i).getcat_name();
									  
									  Log.e("status","status : "+ss);
									
									  }
							} catch (Exception e) {
								new Prefs(context).Errormessage("Connection failed","Internet Problem");
								return;
							} finally {
					        pDialog1.dismiss();
							setAssignList();
					    }
							// On the normal path the dialog was already dismissed in finally;
							// dismissing a dialog that is no longer showing does nothing.
							pDialog1.dismiss();
						
						}	
				}
					
					
					/* =================================================
	                 * Update tool method asynctask class
	                 * ================================================= */
                    
                    
                    public class UpdateToolBoxItem extends AsyncTask<String, Void, String>{
                                    
                                    /* =================================================
                                 * Method for sending data to DB
                                 * ================================================= */                      
                                    private ProgressDialog prDialog;
                                    
                                    /**
                                     * The user can cancel this dialog, but no cancel listener is
                                     * set, so the upload keeps running and onPostExecute still
                                     * dismisses it.
                                     */
                                    @Override
                                    protected void onPreExecute() {
                                            super.onPreExecute();
                                            prDialog = new ProgressDialog(getActivity());
                                  		  prDialog.setMessage("Loading ...Please Wait");
                                  		  prDialog.setIndeterminate(false);
                                  		  prDialog.setCancelable(true);
                                  		  prDialog.show();
                                              
                                    }

                                    @Override
                                    protected String doInBackground(String... params) {
                                            try{
                                    	  // The form values are read once and reused for both the
                                    	  // request and the AppData snapshot below.
                                    	  String strtoolname = etToolName.getText().toString();
                                    	  String nooftool = et_no_of_tool.getText().toString();
                                    	  String description = et_description.getText().toString();
                                            	MultipartEntity entity = new MultipartEntity();
                                              	HttpClient httpClient = new DefaultHttpClient();
                                               HttpPost httpPost = new HttpPost(AppData.EditToolBoxURL);
                                              
                                      // The image part is added only when a gallery path is set;
                                      // otherwise the request carries the text fields alone.
                                      if(AppData.imgURL!=null){
                                            	
                                              	entity.addPart("image_path", new FileBody(new File(AppData.imgURL)));
                                              }

									entity.addPart("tool_name", new StringBody(strtoolname));
                                            entity.addPart("cat_id", new StringBody(AppData.strCategoryId));
                                            entity.addPart("job_id", new StringBody(AppData.strJobsiteId));
                                            entity.addPart("status", new StringBody(AppData.strStatusName));
                                            entity.addPart("barcode", new StringBody(AppData.barCode));
                                            entity.addPart("assigned", new StringBody(AppData.strAssignId));
                                            entity.addPart("current_user_id", new StringBody(AppData.UserID));
                                            entity.addPart("company_id", new StringBody(AppData.CompanyID));
                                            entity.addPart("no_of_tool_in_box", new StringBody(nooftool));
                                            entity.addPart("tool_box_description", new StringBody(description));
                                            // id carries ToolId, which identifies the record to
                                            // update.
                                            entity.addPart("id", new StringBody(ToolId));

                                            
                                              httpPost.setEntity(entity);
                                              HttpResponse response = httpClient.execute(httpPost);
                                              try {
                                                    // Snapshot of what was sent, stored in the
                                                    // AppData.tool_* fields once the server answers and
                                                    // before its reply is checked. The catch replaces
                                                    // every field with an empty string.
                                                    AppData.tool_image_path = AppData.imgURL;
                                                  AppData.tool_tool_name = strtoolname;
                                                  AppData.tool_cat_id = AppData.strCategoryId;
                                                  AppData.tool_cat_name = category1;
                                                  AppData.tool_job_id = AppData.strJobsiteId;
                                                  AppData.tool_job_name = job1;
                                                  AppData.tool_status = AppData.strStatusName;
                                                  AppData.tool_assigned_id = AppData.strAssignId;
                                                  AppData.tool_assigned = assign1;
                                                  AppData.tool_ToolId  = ToolId;
                                                  AppData.tool_no_of_tool_in_box  = nooftool;
                                                  AppData.tool_tool_box_description  = description;
                                          } catch (Exception e) {
                                                    AppData.tool_image_path = "";
                                                  AppData.tool_tool_name = "";
                                                  AppData.tool_cat_name = "";
                                                  AppData.tool_job_name = "";
                                                  AppData.tool_cat_id = "";
                                                  AppData.tool_job_id = "";
                                                  AppData.tool_status = "";
                                                  AppData.tool_assigned_id = "";
                                                  AppData.tool_assigned = "";
                                                  AppData.tool_ToolId  = "";
                                                  AppData.tool_no_of_tool_in_box  = "";
                                                  AppData.tool_tool_box_description  = "";
                                          }
                                              
                                              Log.i("Check 1 ------------- ","" + strtoolname +"-------- Test 1 ----"+AppData.strJobsiteId+"-----"+ AppData.imgURL);
                                            // Returns the raw response body. Any exception while
                                            // building or sending the request ends with null,
                                            // which onPostExecute reports as a connection failure.
                                            return EntityUtils.toString(response.getEntity());
                                    } catch(UnsupportedEncodingException | ClientProtocolException e){
                                    }catch (IOException e) {
                                            Log.e("IOException", "IOException : " + e);
                                    } catch (Exception e) {
                                    }
                                    
                                            return null;
                                    }
                                    
                                    @Override
                                    protected void onPostExecute(String result) {
                                            super.onPostExecute(result);
                                            Log.e("result","result : "+result);
                                            prDialog.dismiss();
                                            
                                            String resultStatus = "";
                                            try {
                                                    // A usable reply is non-null, non-empty and not the
                                                    // text "null". Parsing reads posts.result and then
                                                    // posts.image_path. If image_path is missing, the
                                                    // JSONException comes after result was read, so a
                                                    // "true" still goes back. Anything other than
                                                    // "true", including a parse failure before result,
                                                    // shows "Error occurred".
                                                    if(result != null && !(result.length()==0) && !(result.equals("")) && !(result.equals("null"))){
                                                            
                                                            JSONObject jsonObj = null;
                                                            JSONObject json;
                                                            try {
                                                                    jsonObj = new JSONObject(result);
                                                                    json = jsonObj.getJSONObject("posts");
                                                                    resultStatus = json.getString("result");
                                                                    AppData.tool_image_path = json.getString("image_path");
                                                            }  catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                    Log.e("JSONException", "JSONException : " + e);
                                                            }
                                                            
                                                            if(resultStatus.equals("true")){
                                                                    ((ToolActivity) getActivity()).onBackPressed();
                                                            }else{
                                                                    new Prefs(context).Errormessage("Error occurred");
                                                            }
                                                    }
                                                    else{                                                
                                                            new Prefs(context).Errormessage("Connection failed","Internet Problem");
                                                    }
                                            } catch (Exception e) {
                                                    e.printStackTrace();
                                                    new Prefs(context).Errormessage("Connection failed","Internet Problem");
                                              
                                            }                               
                                    }
            }
                    
                    public class DeleteTool extends AsyncTask<String, Void, String>{
						private ProgressDialog pDialog;	
						/**
						 * Built when the task object is created, with a trailing comma appended;
						 * for example, ToolId "42" is sent as tool_id "42,".
						 */
						String txtToolID = ToolId+","; 
					
						@Override
							protected String doInBackground(String... params) {
								String result = null;
								try {
									HttpClient httpClient;
									httpClient = new DefaultHttpClient();
									HttpPost httpPost = new HttpPost(AppData.DeleteToolURL);
									List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
									nameValuePair.add(new BasicNameValuePair("tool_id", txtToolID));
									// Sent as a form-encoded POST with the single tool_id field.
									httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));			
									HttpResponse response = httpClient.execute(httpPost);
									result = EntityUtils.toString(response.getEntity());
								} catch (IOException e) {
									e.printStackTrace();
								} catch (Exception e) {
								}			 
								return result;
							}
							@Override
							protected void onPostExecute(String result) {
								super.onPostExecute(result);			
								// The progress dialog is closed before any outcome is shown; a
								// null result means the request failed or threw.
								pDialog.dismiss();
								if (result == null) {
									new Prefs(context).Errormessage("Connection failed","Internet Problem");
									return;
								}
								try {
									JSONObject jsonObj = new JSONObject(result);
									// An empty JSON object shows nothing. Otherwise no_of_tools is
									// stored in AppData before the message code is checked; a
									// missing or non-numeric value throws JSONException, and the
									// failure message is shown instead.
									if (jsonObj.length() > 0) {
											JSONObject post = jsonObj.getJSONObject("posts");
											String message_code = post.getString("message_code");
											int no_of_tools = post.getInt("no_of_tools");
											AppData.no_of_tools = Integer.toString(no_of_tools);
											
											// Code "0" shows an error alert and stays on this
											// screen, and code "1" is handled below; any other
											// code shows nothing.
											if (message_code.equalsIgnoreCase("0")){
												final Dialog dialog = new Dialog(context,R.style.FullHeightDialog);

												dialog.setContentView(R.layout.alert);

												TextView txtAlertBody = (TextView)dialog.findViewById(R.id.alertBody);
												txtAlertBody.setText("Sorry,error occurred");
												
												TextView txtAlertTitle = (TextView)dialog.findViewById(R.id.alertTitle);
												txtAlertTitle.setText("Alert");
												
												Button btnOk = (Button)dialog.findViewById(R.id.alertbtnOK);
												btnOk.setOnClickListener(new OnClickListener() {	
													
													@Override
													public void onClick(View v) {
														dialog.cancel();
													}
												});

												dialog.show();
												dialog.setCanceledOnTouchOutside(false);
												}
											if (message_code.equalsIgnoreCase("1")){
												final Dialog dialog = new Dialog(context,R.style.FullHeightDialog);
												dialog.setContentView(R.layout.alert);
												TextView txtAlertBody = (TextView)dialog.findViewById(R.id.alertBody);
												txtAlertBody.setText("Tool deleted successfully");
												TextView txtAlertTitle = (TextView)dialog.findViewById(R.id.alertTitle);
												txtAlertTitle.setText("Success");
												ImageView alertError = (ImageView)dialog.findViewById(R.id.alertError);
												alertError.setImageResource(R.drawable.success_icon);
												

												Button btnOk = (Button)dialog.findViewById(R.id.alertbtnOK);
												btnOk.setOnClickListener(new OnClickListener() {	
													
													@Override
													public void onClick(View v) {
														// On success, OK pops the fragment back stack and
														// also asks the host to handle a back press, which
														// leaves this screen.
														dialog.cancel();															
														fragmentManager.popBackStack();
														 ((ToolActivity) getActivity()).onBackPressed();
													}
												});

												dialog.show();
												dialog.setCanceledOnTouchOutside(false);
												}
										}
		
							} catch (JSONException e) {					
								e.printStackTrace();
								Log.e("JSONException", "JSONException : " + e);
								new Prefs(context).Errormessage("Connection failed","Internet Problem");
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
					 * Background download of a bitmap from a URL. It waits one second, decodes the
					 * stream, shows a 161x124 copy in the given view, and saves the full bitmap
					 * through saveFile under the URL's last path segment, so IsFileExist finds it
					 * on a later onStart. It then hides the fragment's progress bar.
					 */
					private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

						    ImageView bmImage;
						    private ProgressDialog prDialog;


						    public DownloadImageTask(ImageView bmImage) {
						        this.bmImage = bmImage;
						        
						    }
							String urldisplay ;

						    protected void onCancelled()
						    {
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
						  		 
							    // Cancelling the dialog cancels the task. cancel(true) interrupts
							    // the worker thread, and onCancelled runs instead of
							    // onPostExecute.
							    prDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						            public void onCancel(DialogInterface dialog) {
						                cancel(true);
						            }
						        });
							    

						    }

						    protected Bitmap doInBackground(String... urls) {
						    	System.gc();			    	
						    	tareaLarga();
						    			    				      
						    	// Kept in a field so that onPostExecute can derive the file name
						    	// from the same URL.
						    	this.urldisplay = urls[0];
						        Bitmap mIcon11 = null;
						        try {
						            InputStream in = new URL(urldisplay).openStream();
						            Options options = new BitmapFactory.Options();
									
									// Decodes at full size; a failure is logged and leaves the
									// result null.
									mIcon11 = BitmapFactory.decodeStream(in,null,options);
						        } catch (Exception e) {
						            Log.e("Error", e.getMessage());
						            e.printStackTrace();
						        }
						        return mIcon11;
						    }
						
						    
						    protected void onPostExecute(Bitmap result) {					   
						        
						    	 bmImage.setImageBitmap(Bitmap.createScaledBitmap(result, 161, 124, false));								
									// Same naming rule as in onStart: the text after the last
									// slash.
									String name = this.urldisplay.substring(this.urldisplay.lastIndexOf("/")+1);
						        	
						        	saveFile(result,name);
									proDialog.setVisibility(View.GONE);
						    }
		    }

}
