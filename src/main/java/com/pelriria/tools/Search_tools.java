/*
 * Shows a company's tools from the server as rows inside the host activity's layout and filters
 * those rows by the prefix typed in a search box. On each start, if a connection is present,
 * ToolList posts the company id and optional where/where_value arguments, parses the JSON posts
 * array into string maps in the shared AppData.SearchList, and then calls SetToolList to inflate
 * one row per map. Search resets the search box, sizes the view array to the list and attaches a
 * watcher that calls SearchEngine, which re-adds only the matching rows from that array. A row
 * click handler passes the selected map's fields to a ToolDeatils fragment that replaces the body
 * panel. SearchList and the view array share indices, so they are rebuilt together.
 */
package com.pelriria.tools;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelriria.R;
import com.pelriria.ToolActivity;
import com.pelriria.others.AllToolList;
import com.pelriria.others.AppData;
import com.pelriria.others.ConnectionDetector;
import com.pelriria.others.Prefs;
import com.pelriria.others.ViewHolderTool;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search_tools extends Fragment {

	private EditText search;
	/**
	 * Kept so the next Search call can detach the previous watcher before installing a new one.
	 */
	private TextWatcher searchWatcher;
	private ArrayList<ViewHolderTool> objViewHolder;
	/**
	 * Every inflated row, indexed like AppData.SearchList; SearchEngine re-adds rows from here, so
	 * each index must be filled before filtering runs.
	 */
	private View[] view;
	private View current_xml_view;
	private Context context;
	private Context ctx;
	private AllToolList objAllToolList;

	// JSON Node names
	private static final String TAG_CID = "cid";
	private static final String TAG_POSTS = "posts";
	private static final String TAG_ID = "id";

	private static final String TAG_STATUS = "status";

	private static final String TAG_COMPANYID = "company_id";

	private static final String TAG_TOOLNAME = "tool_name";

	private static final String TAG_CATNAME = "cat_name";

	private static final String TAG_BARCODE = "barcode";

	private static final String TAG_JOBSITE = "jobsite";

	private static final String TAG_DATE = "date";

	private static final String TAG_IMAGE_PATH = "image_path";

	private static final String TAG_ASSIGN = "display_name";

	private static final String TAG_CATEGORY_ID = "cat_id";
	/**
	 * The same address key later fills both the city and jobsite_address entries of each map.
	 */
	private static final String TAG_CITY = "address";
	private static final String TAG_GEOLOCATION = "geolocation";

	String selected_tool_id = "";

	LinearLayout LLSearchContact;
	private LinearLayout llblank;
	private Bundle bundle;

	// JSONArray of all the posts
	JSONArray posts = null;
	JSONObject jsonObj = null;
	/**
	 * Filter arguments read from the fragment's Bundle and sent unchanged as form fields; they
	 * stay null when no arguments were set.
	 */
	String where, where_value;
	ImageView ivnoImg;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	ToolActivity obj1;
	TextView tvTitle, tvNoTools;
	private TextView headerTitle, header_tv_emailText;
	private RelativeLayout header_RL_rightPannel;
	private ImageButton header_ibtn_rightPannel2;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// If the host is not a ToolActivity the cast fails silently and obj1 stays null.
			obj1 = (ToolActivity) activity;
		} catch (ClassCastException e) {
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		current_xml_view = inflater.inflate(R.layout.search_all_tools,
				container, false);

		ctx = getActivity();
		context = getActivity();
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Kept for allToolsRowSearchClick, which begins its own transaction from it.
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();

		// Header views live in the host activity's layout, and DisplayHeader casts the host to
		// ToolActivity without a catch, so a different host throws here.
		DisplayHeader();

		// get bundle info
		bundle = getArguments();

		// getArguments returns null when none were supplied; the resulting exception is swallowed
		// and the fragment loads with null filters.
		try {
			where = bundle.getString("where");
			where_value = bundle.getString("where_value");
		} catch (Exception e) {

		}

	}

	@Override
	public void onStart() {
		super.onStart();

		// These views are found through the activity's window, so the fragment's layout must
		// already be attached by this point.
		ivnoImg = (ImageView) getActivity().findViewById(
				R.id.search_allTools_imgNOTool);

		try {
			((ToolActivity) getActivity()).activeToolIcon();
		} catch (Exception e) {
			e.printStackTrace();
		}

		LLSearchContact = (LinearLayout) getActivity().findViewById(
				R.id.LLSearchContact2);
		llblank = (LinearLayout) getActivity().findViewById(R.id.llblank);
		
		// Clears rows from an earlier start before the new load fills the list again.
		unbindDrawables(llblank);
		
		ConnectionDetector cd;
		cd = new ConnectionDetector(getActivity());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		// check for Internet status
		try {
			// The request runs on every start, so returning to this screen reloads the list;
			// without a connection only a message appears and the rows stay cleared.
			if (isInternetPresent) {
				// Internet Connection is Present
				// make HTTP requests
				new ToolList().execute();

			} else {
				// Internet connection is not present
				Prefs objPrefs = new Prefs(context);
				objPrefs.Errormessage("You don't have internet connection.",
						"Internet Problem");
			}
		} catch (Exception e) {
			Prefs objPrefs = new Prefs(context);
			objPrefs.Errormessage("Connection failed.", "Internet Problem");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Applied to the host activity's window, so full screen and the hidden keyboard affect the
		// whole activity, not only this fragment.
		getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		getActivity().getWindow().setSoftInputMode(
				   WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		checkForUpdates();

	}

	@Override
	public void onResume() {
		super.onResume();			
		checkForCrashes();		
	}

	private void checkForCrashes() {
		// Called from onResume, so the crash check repeats each time the fragment returns to the
		// foreground.
		CrashManager.register(getActivity(),"YOUR_HOCKEYAPP_APP_ID");
	}

	private void checkForUpdates() {
		// Called once per fragment creation, from onCreate.
		UpdateManager.register(getActivity(),"YOUR_HOCKEYAPP_APP_ID");
	}
	
	private void DisplayHeader() {

		header_RL_rightPannel = (RelativeLayout) getActivity().findViewById(
				R.id.header_RL_rightPannel);

		header_ibtn_rightPannel2 = (ImageButton) getActivity().findViewById(
				R.id.header_ibtn_rightPannel2);

		headerTitle = (TextView) getActivity().findViewById(
				R.id.header_tv_Title);

		header_RL_rightPannel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		header_ibtn_rightPannel2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "header_ibtn_rightPannel2",
						Toast.LENGTH_SHORT).show();

			}
		});

		headerTitle.setText("All Tools");

		header_RL_rightPannel.setVisibility(View.GONE);
		header_RL_rightPannel.setBackgroundResource(R.drawable.done_btn);
		header_RL_rightPannel.setEnabled(true);
		header_ibtn_rightPannel2.setVisibility(View.GONE);
		((ToolActivity) getActivity()).VisibleSearchButton(false);

	}

	private void Errormessage(String msg) {
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.alert);
		TextView txtAlertBody = (TextView) dialog.findViewById(R.id.alertBody);
		txtAlertBody.setText(msg);
		Button btnOk = (Button) dialog.findViewById(R.id.alertbtnOK);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * ASync Task to make http call
	 * */
	public class ToolList extends AsyncTask<String, Void, String> {

		/**
		 * Created in onPreExecute on the UI thread and dismissed in onPostExecute whatever the
		 * result.
		 */
		private ProgressDialog pDialog;

		@Override
		protected String doInBackground(String... args) {
			HttpPost httppost;
			String result = null;
			String strWhere ="";
			String strWhereValue="";
			try{
				strWhere = where;
				strWhereValue = where_value;
			}catch (Exception e) {
				Log.e("Exception"," Exception :"+e);
			}
			// SearchList is replaced before the request is sent, so a failed request leaves it
			// empty.
			AppData.SearchList = new ArrayList<HashMap<String, String>>();
			
			String urlToolList = AppData.ListToolURL;

			try {
				HttpClient httpclient = new DefaultHttpClient();
				httppost = new HttpPost(urlToolList);
				List<NameValuePair> nameValuePais = new ArrayList<NameValuePair>();
				// The body is form-encoded as company_id, where and where_value by
				// UrlEncodedFormEntity below.
				nameValuePais.add(new BasicNameValuePair(TAG_COMPANYID,
						AppData.CompanyID));
				nameValuePais.add(new BasicNameValuePair("where", strWhere));
				nameValuePais.add(new BasicNameValuePair("where_value",
						strWhereValue));
				Log.i("url for search", urlToolList + " company_id "
						+ AppData.CompanyID + " where " + strWhere
						+ " where_value " + strWhereValue);

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePais));

				HttpResponse response = httpclient.execute(httppost);
				// Any failure while building, sending or reading the request is logged and leaves
				// result null.
				result = EntityUtils.toString(response.getEntity());

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("IOException"," IOException"+e);
			} catch (Exception e) {
				Log.e("Exception"," Exception :"+e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before the null check, so the dialog closes even when the request failed;
			// a null result then changes nothing else on screen.
			pDialog.dismiss();
			if(result!=null){
			Log.e("result", "result : " + result);

			JSONObject jsonObj;

			try {
				// A body that is not a JSON object shows the connection error and returns before
				// any rows are built.
				jsonObj = new JSONObject(result);
			} catch (JSONException e1) {
				Prefs objPrefs = new Prefs(context);
				objPrefs.Errormessage("Connection failed.", "Internet Problem");
				return;
			}

			try {

				// Getting JSON Array node
				posts = jsonObj.getJSONArray(TAG_POSTS);
				if (posts.length() > 0) {
					// Each field is read with getString or getInt, which throw when a key is
					// missing; the throw ends the loop at that entry, maps already added stay in
					// SearchList, and SetToolList still runs with them.
					for (int i = 0; i < posts.length(); i++) {
						JSONObject c = posts.getJSONObject(i);

						String id = c.getString(TAG_ID);
						String toolname = c.getString(TAG_TOOLNAME);
						String catName = c.getString(TAG_CATNAME);
						String categoryId = c.getString(TAG_CATEGORY_ID);
						String jobsite = c.getString(TAG_JOBSITE);
						String job_id = c.getString("job_id");
						String assigned = c.getString(TAG_ASSIGN);
						String assigned_id = c.getString("assigned");
						String barcode = c.getString(TAG_BARCODE);
						String imagepath = c.getString(TAG_IMAGE_PATH);
						String date = c.getString(TAG_DATE);
						
						String status = c.getString(TAG_STATUS);
						String cid = c.getString(TAG_CID);
						String city = c.getString(TAG_CITY);
						
						String jobsite_address = c.getString(TAG_CITY);
						

						// no of tools and is_tool_box
						String no_of_tool_in_box = c.getString("no_of_tool_in_box");
						// Read as an int and stored as text, e.g. 1 becomes "1", so every map
						// value is a String.
						String is_tool_box = Integer.toString(c
								.getInt("is_tool_box"));
						
						String tool_box_description = c.getString("tool_box_description");
						// tmp hashmap for single tool
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						map.put(TAG_ID, id);
						map.put(TAG_TOOLNAME, toolname);
						map.put(TAG_CATNAME, catName);
						map.put(TAG_CATEGORY_ID, categoryId);
						map.put(TAG_JOBSITE, jobsite);
						map.put("job_id", job_id);
						map.put(TAG_ASSIGN, assigned);
						map.put("assigned", assigned_id);
						map.put(TAG_BARCODE, barcode);
						map.put(TAG_IMAGE_PATH, imagepath);
						map.put(TAG_DATE, date);
						map.put(TAG_STATUS, status);
						map.put(TAG_CID, cid);
						map.put("no_of_tool_in_box", no_of_tool_in_box);
						map.put("tool_box_description", tool_box_description);
						map.put("is_tool_box", is_tool_box);
						map.put("jobsite_address", jobsite_address);
						map.put(TAG_CITY, city);
						AppData.SearchList.add(map);

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Rows are built only after parsing ends so the view array can be sized from the final
			// list length.
			SetToolList();
			// An empty result swaps the list area for the no-tools image, and a later result with
			// tools swaps it back.
			if (AppData.SearchList.size() == 0) {
				ivnoImg.setVisibility(View.VISIBLE);
				LLSearchContact.setVisibility(View.GONE);
			} else {
				ivnoImg.setVisibility(View.GONE);
				LLSearchContact.setVisibility(View.VISIBLE);
			}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading ...Please Wait");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
	}

	// unbind drawables.
	protected void unbindDrawables(View view) {
		// Walks the tree depth-first: each background drawable loses its callback, and each
		// group's children are handled before removeAllViews detaches them, since the loop relies
		// on getChildCount and getChildAt.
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

	private void tareaLarga() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {

		}

	}

	private void SetToolList() {

		// Search must run first because it allocates view with SearchList's size; the loop below
		// writes view[d] for each index.
		Search();

		unbindDrawables(llblank);
		objViewHolder = new ArrayList<ViewHolderTool>();
		if (AppData.SearchList != null) {
			for (int d = 0; d < AppData.SearchList.size(); d++) {
				LayoutInflater inflater = LayoutInflater.from(ctx);
				View v = inflater.inflate(R.layout.alltools_row_search, null);
				llblank.addView(v);
				view[d] = v;
				// The row is tagged with its list index as text, e.g. "3" for the fourth tool, the
				// same index allToolsRowSearchClick takes as position.
				v.findViewById(R.id.allTools_row_RLRow).setTag(d + "");

				// objViewHolder.get(d) below is this same holder, so each row's text views are
				// filled from the map at index d.
				ViewHolderTool obj = new ViewHolderTool(v);
				objViewHolder.add(obj);
				((TextView) objViewHolder.get(d).getv().findViewById(R.id.toolsid)).setText(AppData.SearchList.get(d).get("id"));
				((TextView) objViewHolder.get(d).getv().findViewById(R.id.allTools_row_txtToolsName)).setText(AppData.SearchList.get(d).get("tool_name"));
				((TextView) objViewHolder.get(d).getv().findViewById(R.id.toolscatNAme)).setText(AppData.SearchList.get(d).get("cat_name"));
				((TextView) objViewHolder.get(d).getv().findViewById(R.id.toolsJOBSITE)).setText(AppData.SearchList.get(d).get("jobsite"));
				((TextView) objViewHolder.get(d).getv().findViewById(R.id.toolsAssignname)).setText(AppData.SearchList.get(d).get("display_name"));

			}
		}

	}

	public void Search() {
		search = (EditText) getActivity().findViewById(R.id.edt_search);
		// The previous load's listener is removed and the box is cleared before the new listener
		// is attached, so this reset does not trigger a filter pass.
		search.removeTextChangedListener(searchWatcher);
		// The box is therefore empty after each reload, and every row stays shown until the user
		// types.
		search.setText("");	
		// The search box is not a ViewGroup, so this only clears its background's callback and
		// leaves the box in place.
		unbindDrawables(getActivity().findViewById(R.id.edt_search));

		// Sized here, before SetToolList fills it, so its length always equals the current
		// SearchList size.
		view = new View[AppData.SearchList.size()];
		// Each edit runs SearchEngine with the whole current text, not just the changed range.
		search.addTextChangedListener(searchWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
				SearchEngine(search.getText().toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				SearchEngine(search.getText().toString());
			}
		});
	}

	public void SearchEngine(String s_key) {

		// All rows are detached first and the matching ones re-added in list order, so the visible
		// order always follows SearchList.
		llblank.removeAllViews();
		String f_name;

		for (int i = 0; i < AppData.SearchList.size(); i++) {
			f_name = AppData.SearchList.get(i).get("tool_name").toLowerCase();
			// Case-insensitive prefix match: key "dr" keeps "Drill" and "drill bit" but not
			// "Hammer drill"; an empty key matches every tool.
			if (f_name.startsWith(s_key.toLowerCase())) {
				llblank.addView(view[i]);
			}

		}
	}

	/**
	 * Opens the tool details screen for the selected row
	 * */
	public void allToolsRowSearchClick(View v, int position) {
		// position indexes AppData.SearchList and must be in range, or get throws before any
		// navigation happens.
		Bundle arguments = new Bundle();
		arguments.putString("position", Integer.toString(position));
		arguments.putString("TNAME", AppData.SearchList.get(position)
				.get("tool_name"));
		arguments.putString("TID", AppData.SearchList.get(position).get(
				"id"));
		arguments.putString("TCATID", AppData.SearchList.get(position)
				.get("cat_id"));
		arguments.putString("TCATName", AppData.SearchList.get(position)
				.get("cat_name"));
		arguments.putString("TBARCODE", AppData.SearchList.get(position)
				.get("barcode"));
		arguments.putString("TIMGURL", AppData.SearchList.get(position)
				.get("image_path"));
		arguments.putString("TASSIGN", AppData.SearchList.get(position)
				.get("display_name"));
		arguments.putString("TJOBSITE", AppData.SearchList.get(position)
				.get("jobsite"));
		arguments.putString("TSTATUS", AppData.SearchList.get(position).get(
				"status"));
		// TCITY and jobsite_address carry the same address value, since both map entries came from
		// one key.
		arguments.putString("TCITY", AppData.SearchList.get(position)
				.get(TAG_CITY));
		arguments.putString("TCOMPANYID", AppData.SearchList.get(position)
				.get("cid"));
		arguments.putString("jobsite_address", AppData.SearchList.get(position).get("jobsite_address"));
		arguments.putString("no_of_tool_in_box", AppData.SearchList.get(position).get("no_of_tool_in_box"));
		arguments.putString("is_tool_box", AppData.SearchList.get(position).get("is_tool_box"));
		arguments.putString("tool_box_description", AppData.SearchList.get(position).get("tool_box_description"));
		
		ToolDeatils objToolDeatils = new ToolDeatils();
		// A new transaction is begun for each click because a FragmentTransaction can be committed
		// only once.
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.LL_panel_Body, objToolDeatils);
		// On the back stack, Back returns to this list, which runs onStart again and reloads it
		// from the server.
		fragmentTransaction.addToBackStack(null);
		// Arguments are attached before commit, so they are in place by the time the detail
		// fragment is created.
		objToolDeatils.setArguments(arguments);
		fragmentTransaction.commit();

	}

}
