/*
 * Hosts the app's screens in one activity: a bottom bar of image buttons swaps fragments into the
 * body panel, while a map panel in the same layout is shown or hidden instead of being rebuilt.
 * Fragments hand themselves to the activity through the setObject... methods. The row-click
 * handlers read an integer index from the clicked view's tag and forward it to the registered
 * fragment. A scan starts in ScanNow and returns in onActivityResult. LoadScan_Barcode then posts
 * the code with AppData.CompanyID and picks a dialog from the server's result value and the scan
 * mode. setAddress chains DownloadTask and ParserTask to turn an address into a LatLng, then
 * redraws the marker and shows the map.
 */
package com.pelriria;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelriria.contacts.Add_NewContact;
import com.pelriria.contacts.ContactDetails;
import com.pelriria.contacts.ContactList;
import com.pelriria.contacts.Edit_Contact;
import com.pelriria.db.Barcode;
import com.pelriria.db.DatabaseHandler;
import com.pelriria.jobsites.Add_JobSite;
import com.pelriria.jobsites.Edit_JobSite;
import com.pelriria.jobsites.JobsiteDetails;
import com.pelriria.jobsites.Jobsites;
import com.pelriria.jobsites.SiteIncharge;
import com.pelriria.jobsites.Transfer_tool;
import com.pelriria.maintenance.UnderMainTenance;
import com.pelriria.maintenance.UnderMainTenanceDetails;
import com.pelriria.maps.DirectionsJSONParser;
import com.pelriria.maps.SiteMapFragment;
import com.pelriria.others.AppData;
import com.pelriria.others.ConnectionDetector;
import com.pelriria.others.Prefs;
import com.pelriria.scan.Scan;
import com.pelriria.scan.Scanned_Tool;
import com.pelriria.settings.Setting;
import com.pelriria.tools.Add_NewTool;
import com.pelriria.tools.Add_NewToolBox;
import com.pelriria.tools.All_Tools;
import com.pelriria.tools.Edit_Tools;
import com.pelriria.tools.Search;
import com.pelriria.tools.Search_ContactList;
import com.pelriria.tools.Search_JobSites;
import com.pelriria.tools.Search_StatusList;
import com.pelriria.tools.Search_tools;
import com.pelriria.tools.Service_Histroy;
import com.pelriria.tools.ToolDeatils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
import org.json.JSONException;
import org.json.JSONObject;

// our Main Activity for the application, all other fragments are only changing with fragment manager.
// Google maps are loading here, so that once map initiated it never reloads again.
// Main navigation is also listening here, and communication to other classes are done through this class.
public class ToolActivity extends FragmentActivity implements
		GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

	// Private properties
	private DisplayMetrics metrics;
	/**
	 * Set from ConnectionDetector in onCreate and checked again in onActivityResult; it decides
	 * whether the first screen is loaded and whether a scanned code is looked up.
	 */
	Boolean isInternetPresent = false;
	public ArrayList<String> navigation_lists;

	/**
	 * Opened in onCreate under a fixed key in private mode; onResume reads CompanyID and UserID
	 * from it, and save_instance_values and get_value_local both go through it.
	 */
	public SharedPreferences pelriRia_shared_preferences;

	// tool details
	private String id = "";
	/**
	 * Values of an existing tool, copied from the lookup response's posts object when its result
	 * is 1; the View button later passes several of them to ToolDeatils.
	 */
	private String toolname1 = "";
	private String categoryName = "";
	private String jobid = "";
	private String assigned = "";
	private String barcode = "";
	private String imagepath = "";
	private String date = "";
	private String statusc = "";
	private String cidd = "";
	private String city = "";

	/**
	 * Further tool values from the same response; _is_tool_box holds the integer from the response
	 * as text, so 1 becomes "1".
	 */
	private String _Tooljobsite = "";
	private String _Tooladdress = "";
	private String _Toolcat_name = "";
	private String _Tool_display_name = "";
	private String no_of_tool_in_box = "";
	private String _is_tool_box = "";
	private String tool_box_description = "";

	/**
	 * Set by ScanNow and kept across the scanner round trip. It chooses between Add_NewToolBox and
	 * Add_NewTool, and each locally stored barcode saves it as "true" or "false".
	 */
	Boolean is_tool_box = false;

	/**
	 * Each dialog belongs to one show/hide method: dialog_scan to ShowScanDialog, dialog_custom to
	 * ShowDefaultDialog and dialogLocation to ShowLocationDialog; hiding dismisses only the dialog
	 * last stored in that field.
	 */
	ProgressDialog dialog_scan;
	ProgressDialog dialog_custom;
	ProgressDialog dialogLocation;
	/**
	 * Scan mode handed to ScanNow and sent to LoadScan_Barcode as text. "2" is the multi-scan
	 * mode, which stores each code locally and loops back to ScanNow; "1" and other values are
	 * single scans.
	 */
	int scan_value = 0;
	/**
	 * In mode 2 each code is appended with a trailing comma, e.g. new codes A then B give "A,B,";
	 * in this class the two lists are read only for logging.
	 */
	private String multi_barcode_number_NEW = "";
	private String multi_barcode_number_EXISTING = "";

	/**
	 * Eight-digit yyyyMMdd stamp computed once in onCreate, so barcodes stored later by the same
	 * activity instance carry the day the activity was created rather than the day of the scan.
	 */
	String formattedDate;

	/**
	 * Starting coordinates of location, used for the marker and camera before any address has been
	 * looked up.
	 */
	double latitude = 58.832353;
	double longtitude = 5.82108530000005;
	/**
	 * Marker position and camera target; ParserTask replaces it with the coordinates parsed from
	 * the directions response.
	 */
	private LatLng location = new LatLng(latitude, longtitude);
	/**
	 * Set by setAddress before the lookup starts and read by addMarkersToMap as marker snippet and
	 * title; a tool count of 3 gives the snippet "Tool: 3".
	 */
	String tool;
	String sitenames;

	// our database object
	DatabaseHandler db;

	/**
	 * Stays null until setUpMapIfNeeded obtains the map from the map fragment; onResetMap and
	 * setUpMap dereference it without a check.
	 */
	private GoogleMap mMap;
	private Marker mMarker;

	// Public properties
	public All_Tools objAll_Tools;
	/**
	 * References the event handlers below forward to. They are filled either by the navigation
	 * clicks, which create new fragments, or by the fragments through the setters; a handler whose
	 * reference is still null fails when it forwards.
	 */
	public ToolDeatils objToolDetails;
	public Scan objScan;
	public Search_tools objSearchTools;
	public Edit_Tools objEdittool;
	public Search_CategoryList objSearch_CategoryList;
	public Edit_Contact objEditContact;
	public Search objSearch;
	public Search_ContactList objSearch_ContactList;
	public ContactDetails objContactDetails;
	public JobsiteDetails objJobsiteDetails;
	public Search_JobSites objSearch_JobSites;
	public Search_StatusList objSearch_StatusList;
	public Service_Histroy objService_Histroy;
	public SiteMapFragment objMap;
	public Add_NewContact objAddnewcontact;
	public Add_JobSite objAdd_JobSite;
	public Add_NewTool objAddnewtool;
	public Edit_JobSite objEdit_JobSite;
	public ContactList objContactList;
	public UnderMainTenanceDetails objUnderMainTenanceDetails;
	public Jobsites objJobsites;
	public Transfer_tool objTransfer_tool;
	public UnderMainTenance objUnderMainTenance;
	public SiteIncharge objSiteIncharge;
	public Setting objSetting;

	// defining fragment manager and fragmenttransaction for manage fragments
	// easily
	private FragmentManager fragmentManager;
	/**
	 * A committed transaction cannot be reused, so every navigation path assigns a fresh
	 * beginTransaction() here before replacing the body.
	 */
	private FragmentTransaction fragmentTransaction;

	// JSON keys
	private static final String TAG_POSTS = "posts";
	/**
	 * Response keys for a known tool in the barcode lookup; only TAG_BARCODE and TAG_COMPANYID are
	 * also sent as POST fields.
	 */
	private static final String TAG_ASSIGN = "display_name";
	private static final String TAG_BARCODE = "barcode";
	private static final String TAG_ID = "id";
	private static final String TAG_IMAGE_PATH = "image_path";
	private static final String TAG_TOOLNAME = "tool_name";
	private static final String TAG_CATNAME = "cat_name";
	private static final String TAG_STATUS = "status";
	private static final String TAG_JOBSITE = "jobsite";
	private static final String TAG_CID = "cid";
	private static final String TAG_DATE = "date";
	private static final String TAG_CITY = "address";
	private static final String TAG_GEOLOCATION = "geolocation";
	private static final String TAG_COMPANYID = "company_id";

	/**
	 * Subdirectory name given to ImageCacheParams for the thumbnail cache.
	 */
	private static final String IMAGE_CACHE_DIR = "thumbs";

	// ui variable declaration
	private RelativeLayout header_RL_rightPannel;
	private RelativeLayout RLHeaderBack;
	private RelativeLayout RLMAP;
	private FrameLayout FLMAP;
	private LinearLayout LL_panel_Body;
	private LinearLayout LL_panel_Scan;
	private ImageButton ibtnTools;
	private ImageButton ibtnScan;
	private ImageButton ibtnMaintainence;
	private ImageButton ibtnContacts;
	private ImageButton ibtnJobsites;
	private ImageButton ibtnLogOut;
	private ImageButton header_ibtnBack;
	private ImageButton search_categoryList_ibtnSearch;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, because the panels and buttons all
		// come from R.layout.frame.
		setContentView(R.layout.frame);

		// checking for updates
		checkForUpdates();

		metrics = new DisplayMetrics();

		pelriRia_shared_preferences = this
				.getSharedPreferences(
						"PelriRia_shared_preferences_key",
						MODE_PRIVATE);

		// Fills metrics with the size and density of the default display.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// creating fragment manager and fragment transaction while instantiate
		// activity.
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();

		// date variable to insert barcode
		Calendar c = Calendar.getInstance();
		System.out.println("Current time => " + c.getTime());

		// yyyyMMdd yields year, month and day as one digit string with no separators.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		formattedDate = df.format(c.getTime());
		System.out.println("formattedDate => " + formattedDate);

		// Offline database of scanned barcodes
		db = new DatabaseHandler(this);

		// image loader shared by the screens
		AppData.cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		// The fetcher's target size is the launcher icon's decoded width in pixels; it lives in
		// AppData so the fragments share one fetcher and one cache, and noimage is shown until
		// each image arrives.
		AppData.mImageFetcher = new ImageFetcher(this, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher).getWidth());
		AppData.mImageFetcher.addImageCache(getSupportFragmentManager(), AppData.cacheParams);
		AppData.mImageFetcher.setLoadingImage(R.drawable.noimage);

		// Reading all barcodes
		List<Barcode> barcodes = db.getAllBarcodes();

		// Logs every barcode stored in the local database, one line per row.
		for (Barcode cn : barcodes) {
			String log = "Id: " + cn.getID() + " ,Date: " + cn.getDate()
					+ " ,barcode: " + cn.getBarcodeNumber() + " ,barcdoe type: "
					+ cn.getBarcodeType() + " ,company id: " + cn.getCompanyId();
			// Writing barcodes to log
			Log.i("Barcode: ", log);
		}

		FLMAP = (FrameLayout) findViewById(R.id.FLMAP);
		LL_panel_Body = (LinearLayout) findViewById(R.id.LL_panel_Body);
		LL_panel_Scan = (LinearLayout) findViewById(R.id.LL_panel_Scan);

		// Clears background callbacks and removes any child views from the body panel before the
		// first fragment is placed there.
		unbindDrawables(LL_panel_Body);

		// Initializing navigation buttons
		ibtnTools = (ImageButton) findViewById(R.id.bottom_bar_imgicon_tools);
		ibtnScan = (ImageButton) findViewById(R.id.bottom_bar_imgicon_scan);
		ibtnMaintainence = (ImageButton) findViewById(R.id.bottom_bar_imgicon_maintenance);
		ibtnContacts = (ImageButton) findViewById(R.id.bottom_bar_imgicon_contacts);
		ibtnJobsites = (ImageButton) findViewById(R.id.bottom_bar_imgicon_jobsites);
		ibtnLogOut = (ImageButton) findViewById(R.id.bottom_bar_imgicon_logout);
		header_ibtnBack = (ImageButton) findViewById(R.id.header_ibtnBack);
		header_RL_rightPannel = (RelativeLayout) findViewById(R.id.header_RL_rightPannel);

		search_categoryList_ibtnSearch = (ImageButton) findViewById(R.id.search_categoryList_ibtnSearch);

		// setting default image on left panel
		ibtnTools.setImageResource(R.drawable.tools_select);

		// Each bottom-bar handler follows the same steps: select its own icon, reset the others,
		// hide the map, then replace the body with a newly created fragment on the back stack, so
		// Back returns to the previous screen.
		ibtnTools.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("msg", "ibtnTools");

				ibtnTools.setImageResource(R.drawable.tools_select);
				ibtnScan.setImageResource(R.drawable.scan);
				ibtnMaintainence.setImageResource(R.drawable.maintenance);
				ibtnContacts.setImageResource(R.drawable.contacts);
				ibtnJobsites.setImageResource(R.drawable.jobsites);
				ibtnLogOut.setImageResource(R.drawable.logout);

				// Hides the map first so the new fragment is visible even when the map panel was
				// showing.
				SwitchToMap(false);

				objSearch_CategoryList = new Search_CategoryList();
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.LL_panel_Body,
						objSearch_CategoryList);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();

			}
		});

		ibtnScan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.i("msg", "ibtnScan");

				ibtnTools.setImageResource(R.drawable.tools);
				ibtnScan.setImageResource(R.drawable.scan_select);
				ibtnMaintainence.setImageResource(R.drawable.maintenance);
				ibtnContacts.setImageResource(R.drawable.contacts);
				ibtnJobsites.setImageResource(R.drawable.jobsites);
				ibtnLogOut.setImageResource(R.drawable.logout);

				SwitchToMap(false);

				objScan = new Scan();
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.LL_panel_Body, objScan);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();

			}
		});

		ibtnMaintainence.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.i("msg", "ibtnMaintainence");

				ibtnTools.setImageResource(R.drawable.tools);
				ibtnScan.setImageResource(R.drawable.scan);
				ibtnMaintainence.setImageResource(R.drawable.maintenance_select);
				ibtnContacts.setImageResource(R.drawable.contacts);
				ibtnJobsites.setImageResource(R.drawable.jobsites);
				ibtnLogOut.setImageResource(R.drawable.logout);

				SwitchToMap(false);

				objUnderMainTenance = new UnderMainTenance();
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.LL_panel_Body,
						objUnderMainTenance);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();

			}
		});

		ibtnContacts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.i("msg", "ibtnContacts");

				ibtnTools.setImageResource(R.drawable.tools);
				ibtnScan.setImageResource(R.drawable.scan);
				ibtnMaintainence.setImageResource(R.drawable.maintenance);
				ibtnContacts.setImageResource(R.drawable.contacts_select);
				ibtnJobsites.setImageResource(R.drawable.jobsites);
				ibtnLogOut.setImageResource(R.drawable.logout);

				SwitchToMap(false);

				objContactList = new ContactList();
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.LL_panel_Body, objContactList);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();

			}
		});

		ibtnJobsites.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.i("msg", "ibtnJobsites");

				ibtnTools.setImageResource(R.drawable.tools);
				ibtnScan.setImageResource(R.drawable.scan);
				ibtnMaintainence.setImageResource(R.drawable.maintenance);
				ibtnContacts.setImageResource(R.drawable.contacts);
				ibtnJobsites.setImageResource(R.drawable.jobsites_select);
				ibtnLogOut.setImageResource(R.drawable.logout);

				SwitchToMap(false);

				objJobsites = new Jobsites();
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.LL_panel_Body, objJobsites);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();

			}
		});

		ibtnLogOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.i("msg", "ibtnLogOut");

				ibtnTools.setImageResource(R.drawable.tools);
				ibtnScan.setImageResource(R.drawable.scan);
				ibtnMaintainence.setImageResource(R.drawable.maintenance);
				ibtnContacts.setImageResource(R.drawable.contacts);
				ibtnJobsites.setImageResource(R.drawable.jobsites);
				ibtnLogOut.setImageResource(R.drawable.logout_select);

				SwitchToMap(false);

				objSetting = new Setting();
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.LL_panel_Body, objSetting);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();

			}
		});

		// Goes through onBackPressed so the header back button also hides the map panel, not only
		// pops the back stack.
		header_ibtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.i("msg", "RLHeaderBack");

				onBackPressed();

			}
		});

		// Opens the Search fragment on the back stack without changing the bottom-bar icons.
		search_categoryList_ibtnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("search_categoryList_ibtnSearch",
						"search_categoryList_ibtnSearch found");

				objSearch = new Search();
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.LL_panel_Body, objSearch);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();

			}
		});

		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();

		SiteMapFragment sitemap = new SiteMapFragment();

		// With a connection the category list becomes the first screen. It is not added to the
		// back stack, so Back from it follows the activity's default behaviour instead of
		// returning to an empty body.
		if (isInternetPresent) {
			objSearch_CategoryList = new Search_CategoryList();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.LL_panel_Body, objSearch_CategoryList);

			Bundle args = new Bundle();
			args.putString("FragmentB_package", "hi");
			objSearch_CategoryList.setArguments(args);

			fragmentTransaction.commit();

			// Needs the map fragment with id map in the layout; onResume calls this again, and the
			// null check there makes the second call do nothing once mMap is set.
			setUpMapIfNeeded();
		} else {
			// Without a connection only an error message is shown and the body stays empty;
			// onResume still tries to set up the map.
			Prefs pref = new Prefs(this);
			pref.Errormessage("You don't have internet connection.",
					"Internet Problem");
		}

	}

	/**
	 * Mode and toolbox flag are kept in fields because the scanner returns its result later, in
	 * onActivityResult. Request code 99 is the value that method matches, and SCAN_FORMATS limits
	 * which symbologies the scanner accepts. If no installed app handles this action,
	 * startActivityForResult throws ActivityNotFoundException.
	 */
	public void ScanNow(int value, boolean _is_tool_box) {
		scan_value = value;
		is_tool_box = _is_tool_box;
		Intent i = new Intent("com.google.zxing.client.android.SCAN");
		i.putExtra(
				"SCAN_FORMATS",
				"CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
		this.startActivityForResult(i, 99);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads the logged-in company and user into AppData on every resume; each is null if
		// never saved, and the barcode lookup sends AppData.CompanyID.
		AppData.CompanyID = pelriRia_shared_preferences.getString(
				"CompanyID", null);
		AppData.UserID = pelriRia_shared_preferences.getString(
				"UserID", null);

		setUpMapIfNeeded();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// super pops the back stack first; if the map panel is then still showing it is hidden, so
		// Back from the map returns to the body panel.
		super.onBackPressed();
		if (FLMAP.getVisibility() == View.VISIBLE) {
			SwitchToMap(false);
		}
	}

	/**
	 * The header shows either the search button or the back button: true shows search and hides
	 * back, false does the reverse.
	 */
	public void VisibleSearchButton(boolean value) {
		if (value == true) {
			search_categoryList_ibtnSearch.setVisibility(View.VISIBLE);
			header_ibtnBack.setVisibility(View.GONE);
		} else {
			search_categoryList_ibtnSearch.setVisibility(View.GONE);
			header_ibtnBack.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Changes only the back button; the search button keeps whatever state it had.
	 */
	public void VisibleSearchButtonANDBackButton(boolean value) {
		if (value == true) {
			header_ibtnBack.setVisibility(View.VISIBLE);
		} else {
			header_ibtnBack.setVisibility(View.GONE);
		}
	}

	/**
	 * true hides both header buttons; false shows back and leaves the search button as it is.
	 */
	public void inVisibleSearchButtonANDBackButton(boolean value) {
		if (value == true) {
			search_categoryList_ibtnSearch.setVisibility(View.GONE);
			header_ibtnBack.setVisibility(View.GONE);
		} else {
			header_ibtnBack.setVisibility(View.VISIBLE);
		}
	}

	public void checkForCrashes() {
		// Registers crash reporting with the app key read from string resources.
		CrashManager.register(this,
				getResources().getString(R.string.hockeyapp_key_pelriria));
	}

	public void checkForUpdates() {
		// Called from onCreate; registers the update check with the same resource key.
		UpdateManager.register(this,
				getResources().getString(R.string.hockeyapp_key_pelriria));
	}

	/**
	 * Walks the tree depth first, detaching each background drawable's callback. The children of a
	 * group are visited before that group's removeAllViews, and the view passed in is emptied but
	 * stays attached to its own parent.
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
	 * Fragments register themselves through these setters so the XML-bound handlers below can
	 * reach them; each setter replaces the previous reference.
	 */
	public void setObjectForSiteIncharge(SiteIncharge obj) {
		this.objSiteIncharge = obj;
	}

	public SiteIncharge getObjectForSiteIncharge() {
		return objSiteIncharge;
	}

	public void setObjectForAdd_JobSite(Add_JobSite obj) {
		this.objAdd_JobSite = obj;
	}

	public Add_JobSite getObjectForAdd_JobSite() {
		return objAdd_JobSite;
	}

	public void setObjectForJobsites(Jobsites obj) {
		this.objJobsites = obj;
	}

	public Jobsites getObjectForJobsites() {
		return objJobsites;
	}

	public void setObjectForTransfer_tool(Transfer_tool obj) {
		this.objTransfer_tool = obj;
	}

	public Transfer_tool getObjectForTransfer_tool() {
		return objTransfer_tool;
	}

	public void setObjectForEdit_JobSite(Edit_JobSite obj) {
		this.objEdit_JobSite = obj;
	}

	public void setObjectForUnderMainTenanceDetails(
			UnderMainTenanceDetails obj) {
		this.objUnderMainTenanceDetails = obj;
	}

	public void setObjectonAll_Tools(All_Tools obj) {
		this.objAll_Tools = obj;
	}

	public void setObjectonTooldetails(ToolDeatils obj) {
		this.objToolDetails = obj;
	}

	public void setObjectonScan(Scan obj) {
		this.objScan = obj;
	}

	public Scan GetObjectonScan() {
		return this.objScan;
	}

	public ToolDeatils GetObjectonTooldetails() {
		return this.objToolDetails;
	}

	public void setObjectonSearch_tools(Search_tools obj) {
		this.objSearchTools = obj;
	}

	public void setObjectForEditTool(Edit_Tools obj) {
		this.objEdittool = obj;
	}

	public void setObjectForEdit_Contact(Edit_Contact obj) {
		this.objEditContact = obj;
	}

	public void setObjectForSearch(Search obj) {
		this.objSearch = obj;
	}

	public void setObjectForSearch_ContactList(Search_ContactList obj) {
		this.objSearch_ContactList = obj;
	}

	public void setObjectForContactDetails(ContactDetails obj) {
		this.objContactDetails = obj;
	}

	public void setObjectForJobsiteDetails(JobsiteDetails obj) {
		this.objJobsiteDetails = obj;
	}

	/**
	 * Overload of setObjectForSearch; a Search_JobSites argument goes to objSearch_JobSites, while
	 * a Search argument goes to objSearch.
	 */
	public void setObjectForSearch(Search_JobSites obj) {
		this.objSearch_JobSites = obj;
	}

	public void setObjectForSearch_StatusList(Search_StatusList obj) {
		this.objSearch_StatusList = obj;
	}

	/**
	 * Writes objSearchTools, the same field as setObjectonSearch_tools, so whichever of the two
	 * was called last receives allToolsRowSearchClick.
	 */
	public void setObjectForStatusList(Search_tools obj) {
		this.objSearchTools = obj;
	}

	public void setObjectForService_Histroy(Service_Histroy obj) {
		this.objService_Histroy = obj;
	}

	public void setObjectForMap(SiteMapFragment obj) {
		this.objMap = obj;
	}

	public Search_CategoryList getSearch_CategoryList_Object() {
		return this.objSearch_CategoryList;
	}

	public ToolDeatils getToolDeatils_Object() {
		return this.objToolDetails;
	}

	public All_Tools getAll_Tools_Object() {
		return this.objAll_Tools;
	}

	// Event Listener Methods for All fragments
	// All layout listed here for communication of main activity with others.

	// Fragment: Service_Histroy

	/**
	 * Service Histroy event starts here.
	 */
	public void onServiceHistroyClick(View v) {
		// The index comes from the view's tag, which must be a String holding a decimal integer: a
		// tag "4" gives 4, while a failed cast or parse is swallowed and leaves 0. The index is
		// then forwarded to the registered fragment.
		int index = 0;
		try {
			RelativeLayout relativeLayout = (RelativeLayout) v;
			index = Integer.parseInt((String) relativeLayout.getTag());
			Log.v("RelativeLayout onServiceHistroyClick", Integer.toString(index));
		} catch (Exception e) {

		}
		objService_Histroy.onServiceHistroyClick(v, index);
	}

	/**
	 * Same tag-to-index rule as above, forwarding to the status list fragment.
	 */
	public void SearchStatusrowClick(View v) {
		int index = 0;
		try {
			RelativeLayout relativeLayout = (RelativeLayout) v;
			index = Integer.parseInt((String) relativeLayout.getTag());
			Log.v("RelativeLayout ststus_row_RLRow", Integer.toString(index));
		} catch (Exception e) {

		}
		objSearch_StatusList.SearchStatusrowClick(v, index);
	}

	// Fragment: Search_CategoryList

	public void CategoryListRowClick(View v) {
		// Same tag-to-index rule; forwards to the category list created in onCreate or by the
		// tools button.
		int index = 0;
		try {
			RelativeLayout relativeLayout = (RelativeLayout) v;
			index = Integer.parseInt((String) relativeLayout.getTag());
			Log.v("RelativeLayout CategoryListRowClick", Integer.toString(index));
		} catch (Exception e) {
		}
		objSearch_CategoryList.CategoryListRowClick(v, index);
	}

	// Fragment: All_Tools
	/**
	 * All tools now all tools event starts here.
	 */
	public void allToolsRowClick(View v) {
		// Rows and their check boxes share this handler. A RelativeLayout row sets the index in
		// the first block and the second cast fails harmlessly, while a CheckBox fails the first
		// cast and sets the index in the second.
		int index = 0;
		try {
			RelativeLayout relativeLayout = (RelativeLayout) v;
			index = Integer.parseInt((String) relativeLayout.getTag());
			Log.v("RelativeLayout allToolsRowClick", Integer.toString(index));
		} catch (Exception e) {

		}
		try {
			CheckBox checkBox = (CheckBox) v;
			index = Integer.parseInt((String) checkBox.getTag());
			Log.v("CheckBox allToolsRowClick", Integer.toString(index));
		} catch (Exception e) {

		}

		// The forward is wrapped so an exception inside the fragment is printed instead of leaving
		// this click handler.
		try {
			objAll_Tools.allToolsRowClick(v, index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Fragment: Search
	/**
	 * Search event starts here.
	 */
	public void SearchRowClick(View v) {
		// Same tag-to-index rule; forwards to the Search fragment created by the header search
		// button.
		int index = 0;
		try {
			RelativeLayout relativeLayout = (RelativeLayout) v;
			index = Integer.parseInt((String) relativeLayout.getTag());
			Log.v("RelativeLayout SearchRowClick", Integer.toString(index));
		} catch (Exception e) {

		}
		try {
			objSearch.SearchRowClick(v, index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Fragment: Search_JobSites
	/**
	 * Job site event starts here.
	 */
	public void SearchJobsitesrowClick(View v) {
		// Same tag-to-index rule; forwards to the job site search fragment registered through
		// setObjectForSearch(Search_JobSites).
		int index = 0;
		try {
			RelativeLayout relativeLayout = (RelativeLayout) v;
			index = Integer.parseInt((String) relativeLayout.getTag());
			Log.v("RelativeLayout SearchJobsitesrowClick", Integer.toString(index));
		} catch (Exception e) {

		}
		try {
			objSearch_JobSites.SearchJobsitesrowClick(v, index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Fragment: Search_tools
	/**
	 * All tools now Search tool event starts here.
	 */
	public void allToolsRowSearchClick(View v) {
		// Same tag-to-index rule; forwards to whichever fragment was last stored in
		// objSearchTools.
		int index = 0;
		try {
			RelativeLayout relativeLayout = (RelativeLayout) v;
			index = Integer.parseInt((String) relativeLayout.getTag());
			Log.v("RelativeLayout allToolsRowSearchClick", Integer.toString(index));
		} catch (Exception e) {

		}
		try {
			objSearchTools.allToolsRowSearchClick(v, index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Search_ContactList event starts here.
	 */
	public void SearchContactsrowClick(View v) {
		// Same tag-to-index rule; forwards to the contact search fragment.
		int index = 0;
		try {
			RelativeLayout relativeLayout = (RelativeLayout) v;
			index = Integer.parseInt((String) relativeLayout.getTag());
			Log.v("RelativeLayout SearchContactsrowClick", Integer.toString(index));
		} catch (Exception e) {

		}
		try {
			objSearch_ContactList.SearchContactsrowClick(v, index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Fragment: ContactList
	/**
	 * Contact event starts here.
	 */
	public void ContactRowClick(View v) {
		// Same tag-to-index rule; forwards to the contact list created by the contacts button.
		int index = 0;
		try {
			RelativeLayout relativeLayout = (RelativeLayout) v;
			index = Integer.parseInt((String) relativeLayout.getTag());
			Log.v("RelativeLayout ContactRowClick", Integer.toString(index));
		} catch (Exception e) {
		}
		try {
			objContactList.ContactRowClick(v, index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The index is read from the call ImageButton's own tag rather than from the row's, so the
	 * button must carry the row index.
	 */
	public void CallNow(View v) {
		int index = 0;
		try {
			ImageButton imgButon = (ImageButton) v;
			index = Integer.parseInt((String) imgButon.getTag());
			Log.v("RelativeLayout ContactRowClick", Integer.toString(index));
		} catch (Exception e) {
		}
		try {
			objContactList.CallNow(v, index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The index comes from a RelativeLayout tag and goes to the contact details fragment rather
	 * than the list.
	 */
	public void CallNow_details(View v) {
		int index = 0;
		try {
			RelativeLayout relativeLayout = (RelativeLayout) v;
			index = Integer.parseInt((String) relativeLayout.getTag());
			Log.v("RelativeLayout ContactRowClick", Integer.toString(index));
		} catch (Exception e) {
		}
		try {
			objContactDetails.CallNow_details(v, index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The index comes from the check box's tag; a view of another type leaves it at 0.
	 */
	public void ContactRowClickCheckBox(View v) {
		int index = 0;
		try {
			CheckBox checkBox = (CheckBox) v;
			index = Integer.parseInt((String) checkBox.getTag());
			Log.v("RelativeLayout ContactRowClickCheckBox", Integer.toString(index));
		} catch (Exception e) {
		}
		try {
			objContactList.ContactRowClickCheckBox(v, index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Fragment: Jobsites
	/**
	 * Job site event starts here.
	 */
	public void JobsitesRowClick(View v) {
		// Same tag-to-index rule; forwards to the job site list created by the job sites button.
		int index = 0;
		try {
			RelativeLayout relativeLayout = (RelativeLayout) v;
			index = Integer.parseInt((String) relativeLayout.getTag());
			Log.v("RelativeLayout JobsitesRowClick", Integer.toString(index));
		} catch (Exception e) {
		}
		try {
			objJobsites.JobsitesRowClick(v, index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Check-box variant for job site rows; a view of another type leaves the index at 0.
	 */
	public void JobsiteRowClickCheckBox(View v) {
		int index = 0;
		try {
			CheckBox checkBox = (CheckBox) v;
			index = Integer.parseInt((String) checkBox.getTag());
			Log.v("RelativeLayout JobsiteRowClickCheckBox", Integer.toString(index));
		} catch (Exception e) {
		}
		try {
			objJobsites.JobsiteRowClickCheckBox(v, index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Under maintenance event starts here.
	 */
	public void UnderMainTenancerowClick(View v) {
		// Same tag-to-index rule; forwards to the maintenance list created by the maintenance
		// button.
		int index = 0;
		try {
			RelativeLayout relativeLayout = (RelativeLayout) v;
			index = Integer.parseInt((String) relativeLayout.getTag());
			Log.v("RelativeLayout UnderMainTenancerowClick", Integer.toString(index));
		} catch (Exception e) {

		}
		try {
			objUnderMainTenance.UnderMainTenancerowClick(v, index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tries the row first. If the cast fails, as for a RadioButton, the catch block reads the
	 * radio button's tag; that second read is outside any try, so a failure there ends the method
	 * before forwarding.
	 */
	public void onClickSiteIncharge_row(View v) {
		int index = 0;
		try {
			RelativeLayout relativeLayout = (RelativeLayout) v;
			index = Integer.parseInt((String) relativeLayout.getTag());
			Log.v("RelativeLayout onClickSiteIncharge_row",
					Integer.toString(index));
		} catch (Exception e) {

			RadioButton radioButton = (RadioButton) v;
			index = Integer.parseInt((String) radioButton.getTag());
			Log.v("RadioButton onClickSiteIncharge_row", Integer.toString(index));
		}
		try {
			objSiteIncharge.onClickSiteIncharge_row(v, index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same row-then-radio-button fallback as onClickSiteIncharge_row, forwarding to the transfer
	 * fragment.
	 */
	public void onClickTransferTool(View v) {
		int index = 0;
		try {
			RelativeLayout relativeLayout = (RelativeLayout) v;
			index = Integer.parseInt((String) relativeLayout.getTag());
			Log.v("RelativeLayout onClickTransferTool", Integer.toString(index));
		} catch (Exception e) {
			RadioButton radioButton = (RadioButton) v;
			index = Integer.parseInt((String) radioButton.getTag());
			Log.v("RadioButton onClickTransferTool", Integer.toString(index));
		}
		try {
			objTransfer_tool.onClickTransferTool(v, index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// 99 is the request code set in ScanNow, so only scanner results reach this branch.
		if (requestCode == 99) { // constant field for barcode settings
			if (resultCode == RESULT_OK) {
				// data is read only on RESULT_OK; SCAN_RESULT carries the decoded text and
				// SCAN_RESULT_FORMAT the symbology name.
				String contents = data.getStringExtra("SCAN_RESULT");
				String format = data.getStringExtra("SCAN_RESULT_FORMAT");
				// Handle successful scan
				Log.i("xZing", "contents: " + contents + " format: " + format);

				// Stored before the lookup so other screens can read the last scanned code.
				AppData.barCode = contents;

				// Connectivity is checked again because it can change between onCreate and the
				// scan.
				isInternetPresent = new ConnectionDetector(getApplicationContext()).isConnectingToInternet();
				if (isInternetPresent) {
					// Code and mode go to the task as strings, params[0] and params[1]; execute
					// runs the network call off the UI thread.
					new LoadScan_Barcode().execute(contents,
							Integer.toString(scan_value));
				} else {
					Prefs pref = new Prefs(this);
					pref.Errormessage("You don't have internet connection.",
							"Internet Problem");
				}
			} else if (resultCode == RESULT_CANCELED) {
				// Handle cancel
				Log.i("xZing", "Cancelled");
			}
		}
	}

	/****************************************************************
	 * Barcode ALERT MESSAGE
	 ******************************************************************/
	private void AlertMsg(String msg, String msgTitlle) {

		// Builds a one-button info alert from the alert layout; the OK button cancels it, and
		// touching outside does not close it.
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.alert);

		TextView txtAlertBody = (TextView) dialog.findViewById(R.id.alertBody);
		txtAlertBody.setText(msg);

		TextView txtAlertTiltle = (TextView) dialog
				.findViewById(R.id.alertTitle);
		ImageView alertimage = (ImageView) dialog.findViewById(R.id.alertError);
		alertimage.setImageResource(R.drawable.info_icon);

		txtAlertTiltle.setText(msgTitlle);

		Button btnOk = (Button) dialog.findViewById(R.id.alertbtnOK);
		btnOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
		dialog.setCanceledOnTouchOutside(false);

	}

	// To save a value in the local shared preferences
	public void save_instance_values(String field_name, String value) {
		// commit writes synchronously and returns a success flag, which is not used here.
		SharedPreferences.Editor ee = pelriRia_shared_preferences.edit();
		ee.putString(field_name, value);
		ee.commit();
	}

	// To get a value from the local shared preferences
	public String get_value_local(String key) {
		// A missing key returns "nodata", not null, so callers must compare against that text.
		return pelriRia_shared_preferences.getString(key, "nodata");
	}

	// To show or navigate to Map Screen
	public void SwitchToMap(boolean showMap) {
		// The map and body panels are mutually exclusive. AppData.is_Map_showing mirrors which one
		// is visible, and the map title header is shown only with the map.
		if (showMap == true) {
			// show map
			AppData.is_Map_showing = true; // History Back Detection
			((RelativeLayout) findViewById(R.id.RLHeaderTitleMap))
					.setVisibility(View.VISIBLE);
			LL_panel_Body.setVisibility(View.GONE);
			FLMAP.setVisibility(View.VISIBLE);
		} else {
			// show body
			AppData.is_Map_showing = false;
			LL_panel_Body.setVisibility(View.VISIBLE);
			FLMAP.setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.RLHeaderTitleMap))
					.setVisibility(View.GONE);
		}
	}

	// Other UI settings
	// To active Tool Icon
	public void activeToolIcon() {
		// These helpers repeat the icon pattern of the navigation handlers without swapping
		// fragments, for screens that navigate on their own and need the bottom bar to match.
		ibtnTools.setImageResource(R.drawable.tools_select);
		ibtnScan.setImageResource(R.drawable.scan);
		ibtnMaintainence.setImageResource(R.drawable.maintenance);
		ibtnContacts.setImageResource(R.drawable.contacts);
		ibtnJobsites.setImageResource(R.drawable.jobsites);
		ibtnLogOut.setImageResource(R.drawable.logout);
	}

	// To active Maintanance Icon
	public void activeMaintananceIcon() {
		// Selects only the maintenance icon.
		ibtnTools.setImageResource(R.drawable.tools);
		ibtnScan.setImageResource(R.drawable.scan);
		ibtnMaintainence.setImageResource(R.drawable.maintenance_select);
		ibtnContacts.setImageResource(R.drawable.contacts);
		ibtnJobsites.setImageResource(R.drawable.jobsites);
		ibtnLogOut.setImageResource(R.drawable.logout);
	}

	// To active Contact Icon
	public void activeContactIcon() {
		// Selects only the contacts icon.
		ibtnTools.setImageResource(R.drawable.tools);
		ibtnScan.setImageResource(R.drawable.scan);
		ibtnMaintainence.setImageResource(R.drawable.maintenance);
		ibtnContacts.setImageResource(R.drawable.contacts_select);
		ibtnJobsites.setImageResource(R.drawable.jobsites);
		ibtnLogOut.setImageResource(R.drawable.logout);
	}

	// To active Jobsite Icon
	public void activeJobsiteIcon() {
		// Selects only the job sites icon.
		ibtnTools.setImageResource(R.drawable.tools);
		ibtnScan.setImageResource(R.drawable.scan);
		ibtnMaintainence.setImageResource(R.drawable.maintenance);
		ibtnContacts.setImageResource(R.drawable.contacts);
		ibtnJobsites.setImageResource(R.drawable.jobsites_select);
		ibtnLogOut.setImageResource(R.drawable.logout);
	}

	// To active Setting Icon
	public void activeSettingIcon() {
		// Selects only the settings icon on the logout button.
		ibtnTools.setImageResource(R.drawable.tools);
		ibtnScan.setImageResource(R.drawable.scan);
		ibtnMaintainence.setImageResource(R.drawable.maintenance);
		ibtnContacts.setImageResource(R.drawable.contacts);
		ibtnJobsites.setImageResource(R.drawable.jobsites);
		ibtnLogOut.setImageResource(R.drawable.logout_select);
	}

	// Not in use
	public void activeScanIcon() {
	}

	// Get Location from Address for  show the tool at the site.
	public void setAddress(String location, final int tools,
			final String sitename) {
		try {

			// Marker text is stored before the lookup because the marker is drawn only later, in
			// ParserTask's onPostExecute via onResetMap.
			tool = Integer.toString(tools);
			sitenames = sitename;

			// The address is URL-encoded as UTF-8 so spaces and commas survive in the query, e.g.
			// "Main St 5" becomes "Main+St+5".
			String url = getDirectionsUrl(URLEncoder.encode(location, "UTF-8"));

			try {
				Log.v("getDirectionsUrl", url);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// DownloadTask fetches the response and then starts ParserTask, which moves the map;
			// both steps run off the UI thread.
			DownloadTask downloadTask = new DownloadTask();

			// Start downloading json data from Google Directions API
			downloadTask.execute(url);

		} catch (Exception e) {
			e.printStackTrace();
			// An encoding or setup failure closes the location dialog that the caller may have
			// opened.
			ShowLocationDialog(false);
		}
	}

	/**
	 * Map handler initialized here. And here handler added with map fragment
	 */
	private void setUpMapIfNeeded() {
		// The null check makes the repeated calls from onCreate and every onResume cheap. getMap
		// can return null while the map is unavailable, in which case the next resume tries again.
		if (mMap == null) {
			SupportMapFragment fm = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map));
			mMap = fm.getMap();

			if (mMap != null) {
				setUpMap();
			}
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false lets the map's default marker behaviour run, centring on the marker and
		// opening its info window.
		return false;
	}

	/**
	 * This is where we can add markers or lines, add listeners or move the
	 * camera.
	 * <p>
	 * This should only be called once and when we are sure that {@link #mMap}
	 * is not null.
	 */
	private void setUpMap() {
		// Enables zoom controls, draws the marker and registers this activity for marker and
		// info-window clicks. The camera move waits for the map view's next layout pass, because a
		// camera update needs the view to have a size.
		mMap.getUiSettings().setZoomControlsEnabled(true);

		addMarkersToMap();

		mMap.setOnMarkerClickListener(this);
		mMap.setOnInfoWindowClickListener(this);

		final View mapView = getSupportFragmentManager().findFragmentById(
				R.id.map).getView();
		if (mapView.getViewTreeObserver().isAlive()) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						@SuppressLint("NewApi")
						// We check which build version we are using.
						public void onGlobalLayout() {
							LatLngBounds bounds = new LatLngBounds.Builder()
									.include(location).build();
							// removeOnGlobalLayoutListener exists only from Jelly Bean on, so
							// older versions use the earlier method name. Removing the listener
							// makes the camera move once per setUpMap call.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								mapView.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							} else {
								mapView.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}

							mMap.moveCamera(CameraUpdateFactory
									.newLatLngZoom(location, 15)); // zoom level 15
						}
					});
		}

	}

	/**
	 * Adding markers to map
	 */
	private void addMarkersToMap() {
		// A single blue marker at location, titled with the site name and showing the tool count;
		// sitenames is null until setAddress has run.
		mMarker = mMap
				.addMarker(new MarkerOptions()
						.position(location)
						.title(sitenames)
						.snippet("Tool: " + tool)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.mark_blue)));
	}

	/**
	 * Only the origin varies. The address becomes origin, the destination and driving mode are
	 * fixed, and JSON output is requested; the parser later takes a LatLng from the route in the
	 * response.
	 */
	private String getDirectionsUrl(String loacation) {

		// Origin of route
		String str_origin = "origin=" + loacation;

		// Destination of route
		String str_dest = "destination=mumbai";

		// Sensor enabled
		String sensor = "sensor=false";

		// Mode
		String mode = "mode=driving";

		// Language
		String language = "&language=en";

		// Building the parameters to the web service
		String parameters = str_origin + "&" + str_dest + "&" + sensor + "&"
				+ mode + language;

		// Output format
		String output = "json";

		// Building the url to the web service
		String url = "https://maps.googleapis.com/maps/api/directions/"
				+ output + "?" + parameters;

		// trim removes only leading and trailing whitespace; the encoded origin contains none.
		return url.trim();
	}

	/** A method to download json data from url */
	private String downloadUrl(String strUrl) throws IOException {
		// Returns the whole body with line breaks dropped by readLine, which is harmless for JSON.
		// Any failure while connecting or reading is logged and leaves the result empty;
		// IOException escapes only from closing the stream.
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl);
			// Creating an http connection to communicate with url
			urlConnection = (HttpURLConnection) url.openConnection();
			// Connecting to url
			urlConnection.connect();
			// Reading data from url
			iStream = urlConnection.getInputStream();
			// Creating a new buffered reader and string buffer
			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));
			StringBuffer sb = new StringBuffer();
			String line = "";
			// reading the entire text to String Buffer
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			// Converting string buffer to a string
			data = sb.toString();
			br.close();
		} catch (Exception e) {
			Log.d("Exception while downloading url", e.toString());
		} finally {
			if (iStream != null) {
				iStream.close();
			}
			urlConnection.disconnect();
		}
		return data;
	}

	/**
	 * The download runs on a worker thread and returns "" on failure. onPostExecute runs on the UI
	 * thread, where the next AsyncTask must be created and executed.
	 */
	private class DownloadTask extends AsyncTask<String, Void, String> {

		// Downloading data in non-ui thread
		@Override
		protected String doInBackground(String... url) {
			// For storing data from web service
			String data = "";
			try {
				// Fetching the data from web service
				data = downloadUrl(url[0]);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return data;
		}

		// Executes in UI thread, after the execution of
		// doInBackground()
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Instantiating ParserTask which parses the json data from
			// Directions API
			ParserTask parserTask = new ParserTask();

			// Invokes the thread for parsing the JSON data
			parserTask.execute(result);
		}
	}

	/**
	 * An empty download makes new JSONObject("") throw; the exception is caught and null is
	 * returned, which onPostExecute reports as location not found.
	 */
	private class ParserTask extends AsyncTask<String, Integer, LatLng> {

		// Parsing the data in non-ui thread
		@Override
		protected LatLng doInBackground(String... jsonData) {

			LatLng adress = null;

			try {
				JSONObject jObject = new JSONObject(jsonData[0]);

				DirectionsJSONParser parser = new DirectionsJSONParser();

				adress = parser.parse(jObject);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return adress;
		}

		// Executes in UI thread, after the parsing process
		@Override
		protected void onPostExecute(LatLng result) {

			try {
				// Both loading dialogs are closed first, so the spinner goes away whether or not a
				// location was found.
				if (dialog_custom != null) {
					ShowDefaultDialog(false, "");
				}
			} catch (Exception ex) {

			}

			try {
				if (dialogLocation != null) {
					dialogLocation.dismiss();
				}
			} catch (Exception ex) {

			}

			// On null the current location and map stay as they were and only a message is shown.
			if (result == null) {
				Prefs pref = new Prefs(ToolActivity.this);
				pref.Errormessage("Location not found for this address.");
				return;
			}
			// The new point replaces location before onResetMap, because setUpMap draws the marker
			// and aims the camera at this field.
			location = result;
			onResetMap();
			SwitchToMap(true);
		}
	}

	// While we needs to reset google maps we can call this method
	// Add after any changes in maps object;
	public void onResetMap() {
		// clear removes every marker, then setUpMap redraws the single marker and schedules the
		// camera move, which fires once SwitchToMap(true) makes the map panel visible and lays it
		// out. mMap must be non-null.
		mMap.clear();
		setUpMap();
	}

	// Check for ready or not
	private boolean checkReady() {
		// Reports whether setUpMapIfNeeded has obtained the map.
		if (mMap == null) {
			return false;
		}
		return true;
	}

	// Show and hide location update dialog
	public void ShowLocationDialog(boolean show) {
		if (show == true) {
			// Each show creates a new indeterminate dialog and overwrites the field, so a later
			// hide dismisses only the newest one.
			dialogLocation = ProgressDialog.show(this, "",
					"Loading map...Please wait...", true);
		} else {
			if (dialogLocation != null) {
				dialogLocation.dismiss();
			}
		}
	}

	// Show and hide application default progress dialog
	public void ShowDefaultDialog(boolean show, String msg) {
		// With show true, a null message shows nothing and "" falls back to the map loading text;
		// with show false the message is ignored.
		if (show == true) {
			if (msg != null) {
				if (msg.equalsIgnoreCase("")) {
					dialog_custom = ProgressDialog.show(this, "",
							"Loading map...Please wait...", true);
				} else {
					dialog_custom = ProgressDialog.show(this, "", msg,
							true);
				}
			}
		} else {
			if (dialog_custom != null) {
				dialog_custom.dismiss();
			}
		}
	}

	// Show and hide progress dialog for barcode search
	public void ShowScanDialog(boolean show, String msg) {
		// Same rules as ShowDefaultDialog, with the barcode search text as the fallback for "".
		if (show == true) {
			if (msg != null) {
				if (msg.equalsIgnoreCase("")) {
					dialog_scan = ProgressDialog.show(this, "",
							"Searching Barcode...Please wait...", true);
				} else {
					dialog_scan = ProgressDialog.show(this, "", msg, true);
				}
			}
		} else {
			if (dialog_scan != null) {
				dialog_scan.dismiss();
			}
		}
	}

	// piece of code that will handle background operation
	// if we need to validate barcode, load data from webservice and much more
	// everything can be place here.
	private class LoadScan_Barcode extends AsyncTask<String, Integer, String> {
		/**
		 * One instance handles one lookup. barcode_number and scan_value_ are filled in
		 * doInBackground and read later by onPostExecute and the dialog buttons; scan_value_ is
		 * "0" until then.
		 */
		HttpClient httpClient;
		HttpPost httpPost;
		String barcode_number = "";
		String scan_value_ = "0";

		@Override
		protected String doInBackground(String... params1) {

			String barcode = params1[0];
			scan_value_ = params1[1];

			httpClient = new DefaultHttpClient();
			// The code and company id are posted as form fields; the response body is expected to
			// be JSON.
			httpPost = new HttpPost("https://inventory.example/webservice/barcode.php");

			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

			nameValuePair.add(new BasicNameValuePair(TAG_BARCODE, barcode));
			nameValuePair.add(new BasicNameValuePair(TAG_COMPANYID,
					AppData.CompanyID));

			AppData.barCode = barcode;
			barcode_number = barcode;

			try {
				// Url Encoding the POST parameters
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));

				HttpResponse response = httpClient.execute(httpPost);
				String all_string_data = EntityUtils.toString(response
						.getEntity());
				// The whole response body is returned as text; any exception returns null, which
				// onPostExecute reports as a connection failure.
				return all_string_data;

			} catch (UnsupportedEncodingException e) {
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// dialog_custom show before send data
			super.onPreExecute();

			// Runs on the UI thread before the request: any open default dialog is closed, then
			// the scan spinner is shown with the given text.
			ShowDefaultDialog(false, "Loading...Please wait...");
			ShowScanDialog(true, "Loading...Please wait...");
		}

		@Override
		protected void onPostExecute(String result) {
			// dialog_custom will be dismiss after data loaded
			ShowDefaultDialog(false, "");
			// Both spinners are closed before the response is examined, whatever it contains.
			ShowScanDialog(false, "");

			String result_value_actual = "";
			JSONObject jObj = null;

			if (result == null || result.length() <= 0) {
				// no connectivity
				Prefs pref = new Prefs(ToolActivity.this);
				pref.Errormessage("Connection failed",
						"Internet Problem");
			} else {
				Log.e("result", "result : " + result);

				try {
					// The response must hold a posts object; an empty posts object is treated like
					// no connection, and the method returns.
					jObj = new JSONObject(result).getJSONObject(TAG_POSTS);
					if (jObj.length() <= 0) {
						// no connectivity
						Prefs pref = new Prefs(ToolActivity.this);
						pref.Errormessage("Connection failed",
								"Internet Problem");
						return;
					}

					// getString also returns numbers as text, so a numeric 0 becomes "0" for the
					// comparisons below.
					result_value_actual = jObj.getString("result");

				} catch (JSONException e) {
					// log the malformed response
					e.printStackTrace();
					Log.e("JSONException", "JSONException : " + e);
					Prefs pref = new Prefs(ToolActivity.this);
					pref.Errormessage("Connection failed",
							"Internet Problem");

				}

				// note this alert at the new barcode
				if (result_value_actual.equalsIgnoreCase("0")) {
					// Here we create logout manager dialog and after that code
					// added inside that custom builder

					final Dialog dialog = new Dialog(ToolActivity.this,
							R.style.FullHeightDialog);
					dialog.setContentView(R.layout.logout_alert);

					TextView txtAlertBody = (TextView) dialog
							.findViewById(R.id.Logout_alertBodyMSG);
					TextView txtAlertTiltle = (TextView) dialog
							.findViewById(R.id.Logout_alertTitle);
					txtAlertTiltle.setText("Note This:");

					Button btnYes = (Button) dialog
							.findViewById(R.id.Logout_alertbtnYes);
					Button btnNo = (Button) dialog
							.findViewById(R.id.Logout_alertbtnNo);

					if (scan_value_.equalsIgnoreCase("1")) {
						txtAlertBody
								.setText("New barcode found..Do you want to add?");
					} else if (scan_value_.equalsIgnoreCase("2")) {
						txtAlertBody
								.setText("Barcode Scanned..Do you want to scan more?");
						btnYes.setText("Yes");
						btnNo.setText("No");

						multi_barcode_number_NEW += barcode_number + ",";

						// Saved with the day stamp, the code, type "1" for new, the company id,
						// and the toolbox flag as "true" or "false".
						db.addBarcode(new Barcode(formattedDate,
								barcode_number, "1", AppData.CompanyID,
								Boolean.toString(is_tool_box))); // formattedDate is the date
					} else {
						txtAlertBody
								.setText("New barcode found..Do you want to add?");
					}

					// In mode 2 Yes scans again with the same toolbox flag. Otherwise it checks
					// permission and then the tool limit before opening the add screen with the
					// barcode.
					btnYes.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							dialog.cancel();

							if (scan_value_.equalsIgnoreCase("2")) {
								ScanNow(2, is_tool_box);
							} else {

								unbindDrawables(LL_panel_Scan);
								Bundle bundle = new Bundle();
								bundle.putString("barcode", barcode_number);

								// A permission value of "0" blocks adding and shows a message
								// instead.
								if (AppData.permission_Tools_add.equals("0")) {

									Prefs pref = new Prefs(ToolActivity.this);
									pref.PermissionMsg(
											"You are not authorized to access this facility",
											"Note this: ");

								} else {

									// Both counts are parsed as integers: with 20 of 20 used the
									// upgrade dialog appears, with 19 of 20 the add screen opens.
									// Non-numeric text throws NumberFormatException.
									if (Integer.parseInt(AppData.no_of_tools) >= Integer
											.parseInt(AppData.total_tools)) {
										// tool limit reached, offer an upgrade
										final Dialog dialog = new Dialog(
												ToolActivity.this,
												R.style.FullHeightDialog);
										dialog.setContentView(R.layout.logout_alert);

										TextView txtAlertBody = (TextView) dialog
												.findViewById(R.id.Logout_alertBodyMSG);
										txtAlertBody
												.setText("You cannot add tools now.Please upgrade your account.");

										TextView txtAlertTiltle = (TextView) dialog
												.findViewById(R.id.Logout_alertTitle);
										txtAlertTiltle
												.setText("Note this: ");

										Button btnYes = (Button) dialog
												.findViewById(R.id.Logout_alertbtnYes);
										btnYes.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												dialog.cancel();

												// The upgrade page is opened in a browser with the
												// user's token appended as a query parameter.
												String targetUrl = "https://inventory.example/package/?index.php&app=true&token="
														+ AppData.TokenID;

												Intent i = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse(targetUrl));
												startActivity(i);
											}
										});
										Button btnNo = (Button) dialog
												.findViewById(R.id.Logout_alertbtnNo);
										btnNo.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												dialog.cancel();
											}
										});
										dialog.show();
										dialog.setCanceledOnTouchOutside(false);

									} else {

										Add_NewTool ObjAdd_NewTool = new Add_NewTool();
										Add_NewToolBox ObjAdd_NewToolBox = new Add_NewToolBox();

										fragmentTransaction = fragmentManager
												.beginTransaction();

										// setArguments after replace still works because the
										// fragment is not attached until the committed transaction
										// executes.
										if (is_tool_box) {
											// if is tool box is true...then
											// redirect to tool box
											// fragmnet....else go normally
											// fragmnet...
											fragmentTransaction.replace(
													R.id.LL_panel_Body,
													ObjAdd_NewToolBox);
											fragmentTransaction
													.addToBackStack(null);
											ObjAdd_NewToolBox
													.setArguments(bundle);
										} else {
											fragmentTransaction.replace(
													R.id.LL_panel_Body,
													ObjAdd_NewTool);
											fragmentTransaction
													.addToBackStack(null);
											ObjAdd_NewTool.setArguments(bundle);
										}
										fragmentTransaction.commit();
									}

								}
							}
						}
					});

					// No clears the shared barcode. In mode 2 it ends the multi-scan and opens
					// Scanned_Tool, passing only the toolbox flag.
					btnNo.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							AppData.barCode = "";

							if (scan_value_.equalsIgnoreCase("2")) {
								Log.i("multi_barcode_number_NEW",
										multi_barcode_number_NEW);
								Log.i("multi_barcode_number_EXISTING",
										multi_barcode_number_EXISTING);

								// set the arguments
								Bundle args = new Bundle();
								args.putBoolean("is_tool_box", is_tool_box);

								Scanned_Tool objScanned_Tool;
								objScanned_Tool = new Scanned_Tool();
								fragmentTransaction = fragmentManager
										.beginTransaction();
								fragmentTransaction.replace(
										R.id.LL_panel_Body, objScanned_Tool);
								objScanned_Tool.setArguments(args);
								fragmentTransaction.addToBackStack(null);
								fragmentTransaction.commit();

							}
						}
					});

					dialog.show();
					dialog.setCanceledOnTouchOutside(false);
				}

				// else if tool exist...recomand to direct view
				if (result_value_actual.equalsIgnoreCase("1")) {

					try {
						id = jObj.getString(TAG_ID);
						toolname1 = jObj.getString(TAG_TOOLNAME);
						categoryName = jObj.getString(TAG_CATNAME);
						jobid = jObj.getString(TAG_JOBSITE);
						assigned = jObj.getString(TAG_ASSIGN);
						barcode = jObj.getString(TAG_BARCODE);
						imagepath = jObj.getString(TAG_IMAGE_PATH);
						date = jObj.getString(TAG_DATE);
						statusc = jObj.getString(TAG_STATUS);
						cidd = jObj.getString(TAG_CID);
						city = jObj.getString(TAG_CITY);
						_Tooljobsite = jObj.getString("jobsite");
						_Tooladdress = jObj.getString("address");
						_Toolcat_name = jObj.getString("cat_name");
						_Tool_display_name = jObj.getString("display_name");

						no_of_tool_in_box = jObj.getString("no_of_tool_in_box");
						// is_tool_box is read as an integer and turned into text, so 1 becomes
						// "1".
						_is_tool_box = Integer.toString(jObj.getInt("is_tool_box"));
						tool_box_description = jObj
								.getString("tool_box_description");

					} catch (JSONException e) {
						e.printStackTrace();
					}

					final Dialog dialog = new Dialog(ToolActivity.this,
							R.style.FullHeightDialog);
					dialog.setContentView(R.layout.logout_alert);

					TextView txtAlertBody = (TextView) dialog
							.findViewById(R.id.Logout_alertBodyMSG);
					TextView txtAlertTiltle = (TextView) dialog
							.findViewById(R.id.Logout_alertTitle);
					txtAlertTiltle.setText("Note This:");

					Button btnYes = (Button) dialog
							.findViewById(R.id.Logout_alertbtnYes);
					btnYes.setText("View");

					Button btnNo = (Button) dialog
							.findViewById(R.id.Logout_alertbtnNo);
					btnNo.setText("Cancel");

					// Mode 2 stores existing codes as type "2"; other modes offer to open the
					// tool's details.
					if (scan_value_.equalsIgnoreCase("1")) {
						txtAlertBody
								.setText("This is an existing tool. Do you want to view it's details now?");

					} else if (scan_value_.equalsIgnoreCase("2")) {
						txtAlertBody
								.setText("Barcode Scanned..Do you want to scan more?");
						btnYes.setText("Yes");
						btnNo.setText("No");

						multi_barcode_number_EXISTING += barcode_number + ",";

						Log.d("Insert: ", "Inserting ..");
						db.addBarcode(new Barcode(formattedDate,
								barcode_number, "2", AppData.CompanyID,
								Boolean.toString(is_tool_box))); // formattedDate is the date
					} else {
						txtAlertBody
								.setText("This is an existing tool. Do you want to view it's details now?");
					}

					btnYes.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.cancel();

							if (scan_value_.equalsIgnoreCase("2")) {

								ScanNow(2, is_tool_box);
							} else {

								unbindDrawables(LL_panel_Scan);
								Bundle bundle = new Bundle();
								// The details screen is always opened at position "0". Category
								// name fills both TCATID and TCATName, and the address fills both
								// TCITY and jobsite_address.
								bundle.putString("position", Integer.toString(0));
								bundle.putString("TNAME", toolname1);
								bundle.putString("TID", id);
								bundle.putString("TCATID", _Toolcat_name);
								bundle.putString("TCATName", _Toolcat_name);
								bundle.putString("TBARCODE", barcode);
								bundle.putString("TIMGURL", imagepath);
								bundle.putString("TASSIGN", assigned);
								bundle.putString("TJOBSITE", _Tooljobsite);
								bundle.putString("TSTATUS", statusc);
								bundle.putString("TCITY", _Tooladdress); // here
																			// city
																			// is
																			// complete
																			// loacation
																			// address
								bundle.putString("TCOMPANYID", AppData.CompanyID);
								bundle.putString("jobsite_address", _Tooladdress);

								bundle.putString("no_of_tool_in_box",
										no_of_tool_in_box);
								bundle.putString("is_tool_box", _is_tool_box);
								bundle.putString("tool_box_description",
										tool_box_description);

								objToolDetails = new ToolDeatils();
								fragmentTransaction = fragmentManager
										.beginTransaction();
								fragmentTransaction.replace(R.id.LL_panel_Body,
										objToolDetails);
								fragmentTransaction.addToBackStack(null);
								objToolDetails.setArguments(bundle);
								try {
									// Registering the new fragment lets GetObjectonTooldetails and
									// getToolDeatils_Object return it.
									setObjectonTooldetails(objToolDetails);
								} catch (Exception e) {
									e.printStackTrace();
								}
								fragmentTransaction.commit();
							}

						}
					});

					// Same ending as the No button of the new-code dialog: clear the shared
					// barcode, and in mode 2 open Scanned_Tool.
					btnNo.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.cancel();
							AppData.barCode = "";

							if (scan_value_.equalsIgnoreCase("2")) {

								Log.i("multi_barcode_number_NEW",
										multi_barcode_number_NEW);
								Log.i("multi_barcode_number_EXISTING",
										multi_barcode_number_EXISTING);

								// set the arguments
								Bundle args = new Bundle();
								args.putBoolean("is_tool_box", is_tool_box);

								Scanned_Tool objScanned_Tool;
								objScanned_Tool = new Scanned_Tool();
								fragmentTransaction = fragmentManager
										.beginTransaction();
								fragmentTransaction.replace(
										R.id.LL_panel_Body, objScanned_Tool);
								objScanned_Tool.setArguments(args);
								fragmentTransaction.addToBackStack(null);
								fragmentTransaction.commit();
							}
						}
					});

					dialog.show();
					dialog.setCanceledOnTouchOutside(false);
				}

				// else suggest other company...you cannot add this
				if (result_value_actual.equalsIgnoreCase("2")) {

					if (scan_value_.equalsIgnoreCase("1")
							|| scan_value_.equalsIgnoreCase("2")) {
						final Dialog dialog = new Dialog(ToolActivity.this,
								R.style.FullHeightDialog);
						dialog.setContentView(R.layout.logout_alert);

						TextView txtAlertBody = (TextView) dialog
								.findViewById(R.id.Logout_alertBodyMSG);
						TextView txtAlertTiltle = (TextView) dialog
								.findViewById(R.id.Logout_alertTitle);
						txtAlertTiltle.setText("Note This:");

						Button btnYes = (Button) dialog
								.findViewById(R.id.Logout_alertbtnYes);
						btnYes.setText("View");

						Button btnNo = (Button) dialog
								.findViewById(R.id.Logout_alertbtnNo);
						btnNo.setText("Cancel");

						// The button labels are set several times; the text finally shown comes
						// from the assignments inside the check below.
						btnYes.setText("Continue");
						btnNo.setText("No");

						if (scan_value_.equalsIgnoreCase("1")
								|| scan_value_.equalsIgnoreCase("2")) {
							txtAlertBody
									.setText("Barcode exist in other company. You cannot add this..Do you want to scan more?");
							btnYes.setText("Yes");
							btnNo.setText("No");
						} else {
							txtAlertBody
									.setText("Barcode exist in other company.");
						}

						btnYes.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.cancel();

								if (scan_value_.equalsIgnoreCase("1")) {
									ScanNow(1, is_tool_box);
								} else if (scan_value_.equalsIgnoreCase("2")) {
									ScanNow(2, is_tool_box);
								}
							}
						});

						btnNo.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.cancel();
								// Here AppData.barCode becomes null rather than the "" used by the
								// other No and OK handlers, so code reading it must handle both.
								AppData.barCode = null;

								if (scan_value_.equalsIgnoreCase("2")) {
									Log.i("multi_barcode_number_NEW",
											multi_barcode_number_NEW);
									Log.i("multi_barcode_number_EXISTING",
											multi_barcode_number_EXISTING);

									Bundle args = new Bundle();
									args.putBoolean("is_tool_box", is_tool_box);

									Scanned_Tool objScanned_Tool;
									objScanned_Tool = new Scanned_Tool();
									fragmentTransaction = fragmentManager
											.beginTransaction();
									fragmentTransaction.replace(
											R.id.LL_panel_Body, objScanned_Tool);
									objScanned_Tool.setArguments(args);
									fragmentTransaction.addToBackStack(null);
									fragmentTransaction.commit();
								}

							}
						});
						dialog.show();
						dialog.setCanceledOnTouchOutside(false);

					} else {
						// Any mode other than 1 or 2 gets a one-button alert; OK clears the shared
						// barcode.
						final Dialog dialog = new Dialog(ToolActivity.this,
								R.style.FullHeightDialog);
						dialog.setContentView(R.layout.alert);
						TextView txtAlertBody = (TextView) dialog
								.findViewById(R.id.alertBody);
						txtAlertBody
								.setText("Barcode exist in other company");
						TextView txtAlertTiltle = (TextView) dialog
								.findViewById(R.id.alertTitle);
						ImageView alertimage = (ImageView) dialog
								.findViewById(R.id.alertError);
						alertimage.setImageResource(R.drawable.info_icon); // info
																			// icon
						txtAlertTiltle.setText("Note This:");

						Button btnOk = (Button) dialog
								.findViewById(R.id.alertbtnOK);
						btnOk.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
								AppData.barCode = "";

							}
						});
						dialog.show();
						dialog.setCanceledOnTouchOutside(false);
					}

				}
			}
		}
	}

}
