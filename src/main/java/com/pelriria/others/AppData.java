/*
 * Keeps shared app state in public static fields: cached result lists as rows of string-keyed
 * maps, typed lists of tools, jobsites and contacts, single sets of tool and contact values, login
 * and role values, package counts, permission strings and web-service endpoint strings. Because
 * every field is static, what one piece of code writes is what the next reader sees, and each new
 * write replaces the old value for every reader. Nothing here synchronizes access, and many fields
 * start null, so a read that runs before the matching write gets null.
 */
package com.pelriria.others;

import android.widget.ListAdapter;

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;

import java.util.ArrayList;
import java.util.HashMap;

public class AppData {
	
	/**
	 * Values are Object rather than String, so entries may hold non-string data and readers must
	 * cast.
	 */
	public static ArrayList<HashMap<String, Object>> toolPkgList;
	public static ArrayList<HashMap<String, String>> AlltoolList = null;
	
	/**
	 * Search results live in fields separate from the full lists, so filling them leaves
	 * AlltoolList, JobSitesList and ContactList untouched.
	 */
	public static ArrayList<HashMap<String, String>> AllSearchedtoolList = null;
	public static ArrayList<HashMap<String, String>> toolSearchCategoryList=null;
	
	public static ArrayList<HashMap<String, String>> JobSitesSearchList = null;
	public static ArrayList<HashMap<String, String>> ContactListSearch = null;
	
	
	
	public static ArrayList<HashMap<String, String>> toolCategoryList = null;
	public static ArrayList<HashMap<String, String>> JobSitesList = null;
	/**
	 * Object-valued twin of JobSitesList; nothing here keeps the two in step.
	 */
	public static ArrayList<HashMap<String, Object>> JobSitesList_object = null;
	public static ArrayList<HashMap<String, String>> ContactList = null;
	public static ArrayList<HashMap<String, String>> MaintenanceList = null;
	public static ArrayList<HashMap<String, String>> RoleList = null;
	public static ArrayList<HashMap<String, String>> ServiceHistroy = null;
	/**
	 * Typed tool records, as opposed to the map-based AlltoolList above.
	 */
	public static ArrayList<AllToolList> mArrToolList = null;
	
	/**
	 * Two separate Jobsite lists; writing one does not change the other.
	 */
	public static ArrayList<Jobsite> arrJobSiteList = null;
	public static ArrayList<Jobsite> arrJobsitelistTransfer = null;
	
	
	/**
	 * One adapter shared by all readers; assigning a new one replaces it everywhere.
	 */
	public static ListAdapter adapter;
	/* common fields */
	public static ImageFetcher mImageFetcher;
	/**
	 * The image loader and its cache settings are static, so they outlive any single instance that
	 * uses them.
	 */
	public static ImageCache.ImageCacheParams cacheParams;
	
	
	
	/**
	 * Holds one tool's values at a time, all starting empty rather than null; filling them for a
	 * second tool overwrites the first.
	 */
	public static String tool_image_path = "";
	public static String tool_tool_name = "";
	public static String tool_cat_id = "";
	public static String tool_cat_name = "";
	public static String tool_job_id = "";
	public static String tool_job_name = "";
	public static String tool_status = "";
	public static String tool_assigned_id = "";
	public static String tool_assigned = "";
	public static String tool_ToolId = "";
	public static String tool_strtoolname = "";
	
	public static String tool_no_of_tool_in_box="";
	public static String tool_tool_box_description="";
	

	/**
	 * Same pattern for one contact: empty by default and overwritten as a whole by the next
	 * contact written here.
	 */
	public static String contact_ROLENAME = "";
	public static String contact_CONATACTID = "";
	public static String contact_tools_ammount = "";
	public static String contact_user_email = "";
	public static String contact_name = "";
	public static String contact_contact_no = "";
	public static String contact_role_id = "";
	public static String contact_image = "";
	
	/**
	 * Jobsite and in-charge values kept apart from the tool and contact sets, empty by default.
	 */
	public static String updated_inchargename = "";
	public static String updated_Jobsitename = "";
	public static String updated_Jobsiteaddress = "";
	public static String updated_inchargeid = "";
	
	
	
	
	
	/**
	 * These start null, while RoleID, RoleName, InchargeID and CompanyID below start empty, so a
	 * check for "not set" must match each field's own default.
	 */
	public static String username = null;
	public static String password = null;
	public static String TokenID = null;
	public static String ToolID = null;
	public static String ContactName = null;
	public static String PackageID = null;
	public static String CurrentPackageID = null;
	public static String RoleID = "";
	public static String RoleName = "";
	public static String InchargeID = "";
	public static String ContactEmail = null;
	public static String ContactRole = null;
	public static String ContactPhoneNo = null;
	public static String CompanyID = "";
	/**
	 * Ends with an empty company_id query parameter, so appending an id fills it: appending 7
	 * gives company_id=7. CategoryListURL below is the same endpoint without the parameter.
	 */
	public static String category_Url = "https://service-host.example/webservice/categorylist.php?company_id=";
	
	
	
	
	public static String MaintenanceToolID = null;
	public static ArrayList<Contact> arrContacts = null;
	
	public static String remainingTools = null;
	public static String remainingContacts = null;

	public static String imgURL = null;
	public static String strCategoryId = null;
	public static String strAssignId = "";
	public static String strStatusName = null;
	public static String strJobsiteId = null;
	/**
	 * Starts as the non-null text test, unlike SearchBarcode and newToolBarcode, which start null.
	 */
	public static String barCode = "test";
	public static String SearchBarcode = null;
	public static ArrayList<HashMap<String, String>> SearchList=null;
	public static ArrayList<HashMap<String, String>> JobsiteDetails_list = null;
	public static ArrayList<HashMap<String, String>> ContactDetails_list = null;
	
	/* Add/Edit tools */
	public static String AddMultiToolURL = "https://service-host.example/webservice/multytooladd.php";
	/**
	 * Multi-tool and tool-box endpoints are distinct from the single-tool ones further down.
	 */
	public static String EditMultiToolURL = "https://service-host.example/webservice/multitooledit.php";
	
	public static String AddMultiToolboxURL = "https://service-host.example/webservice/multytoolboxadd.php";
	public static String EditMultiToolboxURL = "https://service-host.example/webservice/multitoolboxedit.php";
	 /* Jobsite */
	public static String JobsiteListURL = "https://service-host.example/webservice/jobsitelist.php";
	public static String AddJobsiteURL = "https://service-host.example/webservice/jobsiteadd.php";
	public static String EditJobsiteURL = "https://service-host.example/webservice/jobsiteedit.php";
	public static String DeleteJobsiteURL = "https://service-host.example/webservice/jobsite-delete.php";
	public static String resendverification = "https://service-host.example/webservice/resendverification.php";
	public static String verifyEmailID = "https://service-host.example/webservice/verifyemail.php";
	
	/* Category List */
	public static String CategoryListURL = "https://service-host.example/webservice/categorylist.php";
	
	public static String RoleListURL = "https://service-host.example/webservice/rolelist.php";
	public static String ForgetPassword = "https://service-host.example/webservice/forgetpass.php";
	
	// webservice
	public static String ListToolURL = "https://service-host.example/webservice/toollist.php";
	public static String EditToolURL = "https://service-host.example/webservice/tooledit.php";
	public static String EditToolBoxURL = "https://service-host.example/webservice/toolboxedit.php";
	public static String AddToolURL = "https://service-host.example/webservice/tooladd.php";
	public static String AddToolboxURL = "https://service-host.example/webservice/toolboxadd.php";
	
	public static String DeleteToolURL = "https://service-host.example/webservice/tooldelete.php";
	public static String ToolHistoryURL = "https://service-host.example/webservice/historylist.php";
	public static String ToolMaintenanceURL = "https://service-host.example/webservice/maintenancelist.php";
	public static String CompleteMaintenanceURL = "https://service-host.example/webservice/maintenancecomplete.php";
	public static String ContactListURL = "https://service-host.example/webservice/contacts.php";
	public static String AddContactURL = "https://service-host.example/webservice/user-registration.php";
	public static String EditContactURL = "https://service-host.example/webservice/user-registration_edit.php";
	public static String DeleteContactURL = "https://service-host.example/webservice/contacts-delete.php";
	/**
	 * Holds the same endpoint as ContactListURL; they are separate fields, so changing one leaves
	 * the other.
	 */
	public static String adminInchargeUrl = "https://service-host.example/webservice/contacts.php";
	public static String TransferToolURL="https://service-host.example/webservice/tooltransfer.php";
	/* Barcode Scanner */
	public static ArrayList<HashMap<String, String>> scanResult = null;
	
	/* Comment */
	public static ArrayList<HashMap<String, String>> CommentList = null;
	
	/* Current Contact ID */
	public static String UserID = null;
	public static ArrayList<HashMap<String, String>> ContactListAdmin = null;
	public static String newToolBarcode = null;
	
	
	/* Available Packages */
	public static String no_of_users = null;
	/**
	 * Tool counts start as the text 0, while user counts and package fields start null, so the two
	 * groups need different handling when read before assignment.
	 */
	public static String no_of_tools = "0";
	public static String total_tools = "0";
	public static String total_users = null;
	public static String pkgTitle = null;
	public static String pkgTools = null;
	public static String pkgUsers = null;
	public static String pkgPrice = null;
	
	public static String ContactimgURL = null;
	public static String EditContactimgURL = null;
  
	
	 /**
	  * Starts at 0; as a static int it can never be null.
	  */
	 public static int flag = 0;
	 public static String SiteInchargeID = null;
	 public static String InchargeName = "";
	 
	 /**
	  * Map-visibility flag shared by all readers, false at start.
	  */
	 public static boolean is_Map_showing= false;
	 
	 
	 
	 /**
	  * Permissions are kept as strings, one block per area, with the User block adding a role id;
	  * every block starts null except Jobsite.
	  */
	 public static String permission_Tools_permission_for =null;
	 public static String permission_Tools_view =null;
	 public static String permission_Tools_add =null;
	 public  static String permission_Tools_edit =null;
	 public  static String permission_Tools_delete =null;
	 public static String permission_Tools_title =null;
	 
	 public static String permission_Category_permission_for =null;
	 public static String permission_Category_view =null;
	 public static String permission_Category_add =null;
	 public  static String permission_Category_edit =null;
	 public  static String permission_Category_delete =null;
	 public static String permission_Category_title =null;
	 
	 public static String permission_Maintenance_permission_for =null;
	 public static String permission_Maintenance_view =null;
	 public static String permission_Maintenance_add =null;
	 public  static String permission_Maintenance_edit =null;
	 public  static String permission_Maintenance_delete =null;
	 public static String permission_Maintenance_title =null;
	 
	 public static String permission_User_permission_for =null;
	 public static String permission_User_view =null;
	 public static String permission_User_add =null;
	 public  static String permission_User_edit =null;
	 public  static String permission_User_delete =null;
	 public static String permission_User_title =null;
	 public static String permission_User_roleid =null;
	 
	 
	 public static String permission_Role_permission_for =null;
	 public static String permission_Role_view =null;
	 public static String permission_Role_add =null;
	 public  static String permission_Role_edit =null;
	 public  static String permission_Role_delete =null;
	 public static String permission_Role_title =null;
	 
	 /**
	  * Jobsite permissions start empty instead of null, so a null check alone does not tell
	  * whether they were set.
	  */
	 public static String permission_Jobsite_permission_for ="";
	 public static String permission_Jobsite_view ="";
	 public static String permission_Jobsite_add ="";
	 public  static String permission_Jobsite_edit ="";
	 public  static String permission_Jobsite_delete ="";
	 public static String permission_Jobsite_title ="";
	 
	   /**
	    * Second typed tool list, separate from mArrToolList; filling one leaves the other as it
	    * was.
	    */
	   public static  ArrayList<AllToolList> gToolList= null;
		
}
