/*
 * Shows the tool categories fetched for AppData.CompanyID as a list the user can filter, and opens
 * the tools of a chosen category. onActivityCreated sets up the header and, if a connection is
 * found, runs MyAsyncTask on the category URL. Its background step fills the shared
 * AppData.toolSearchCategoryList, then onPostExecute calls LoadCategoryList to inflate one row per
 * entry into llblank, keeping each row in view[] at the same index. Typing in the search box calls
 * SearchEngine, which rebuilds llblank from view[] so only matching rows show.
 * CategoryListRowClick and the header's right panel swap other fragments into LL_panel_Body on the
 * back stack.
 */
package com.pelriria;

import android.app.Activity;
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
import android.widget.Toast;

import com.pelriria.others.AppData;
import com.pelriria.others.ConnectionDetector;
import com.pelriria.others.JSONParser;
import com.pelriria.others.Prefs;
import com.pelriria.others.ViewHolderTool;
import com.pelriria.scan.Scan;
import com.pelriria.tools.Add_NewTool;
import com.pelriria.tools.All_Tools;

import java.util.ArrayList;
import java.util.HashMap;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search_CategoryList extends Fragment {
	/**
	 * Written by the background thread in doInBackground.
	 */
	JSONArray posts = null;
	private final static String TAG_POSTS = "posts";
	private static final String TAG_ID = "id";
	private static final String TAG_CATNAME = "cat_name";
	private static final String TAG_COMPANYID = "company_id";
	private View current_xml_view;
	private TextView headerTitle;
	private ImageButton header_ibtn_rightPannel2, ibtnBack;
	private RelativeLayout header_RL_rightPannel;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private String urlCategory;
	/**
	 * Parallel to AppData.toolSearchCategoryList: view[i] is the row inflated for entry i, reused
	 * by SearchEngine so filtering never re-inflates.
	 */
	private View[] view;
	private EditText search;
	private TextWatcher searchWatcher;
	private TextView header_tv_emailText;
	private ImageButton ibtnTools, ibtnMaintainence, ibtnAdd, ibtnJobsites,
			ibtnContacts, ibtnLogOut, ibtnScan;
	TextView tvNoTools;
	private LinearLayout llblank;
	public Add_NewTool ObjAdd_NewTool;
	ListAdapter adapter;
	private ArrayList<ViewHolderTool> objViewHolder;
	private Context ctx;
	ToolActivity toolActivity;
	 /**
	  * The field initializer runs before the fragment is attached, when getActivity() returns
	  * null, so this holds null until onCreateView assigns it.
	  */
	 Context context = getActivity();
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			toolActivity = (ToolActivity) activity;
		} catch (ClassCastException e) {
			// Rethrown with the activity's name so a host of the wrong type fails at attach time
			// rather than at a later cast.
			throw new ClassCastException(activity.toString()
					+ " must implement ToolActivity");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		current_xml_view = inflater.inflate(R.layout.categorylist, container,
				false);
		ctx = getActivity();
		 context = getActivity();
		return current_xml_view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DisplayHeader();
		// Clears the shared image URL before this screen loads its list.
		AppData.imgURL = null;
		llblank = (LinearLayout) getActivity().findViewById(
				R.id.llblank);
		// Removes rows left in llblank from an earlier showing before new ones are loaded.
		unbindDrawables(llblank);
		tvNoTools = (TextView) getActivity().findViewById(
				R.id.search_categorylist_txtNoItems);
		urlCategory = AppData.category_Url + AppData.CompanyID;
		ConnectionDetector cd = new ConnectionDetector(getActivity());
		Boolean isInternetPresent = cd.isConnectingToInternet();	
		
		try{
		if (isInternetPresent) {
			// execute runs onPreExecute on this thread, so an exception there (such as showing the
			// dialog) lands in the catch below.
			new MyAsyncTask().execute(urlCategory);
		}
		else{

		
			new Prefs(context).Errormessage("You don't have internet connection.", "Internet Problem");

			
		}
		}
		catch(Exception e){

			
			new Prefs(context).Errormessage("Connection failed.", "Internet Problem");

			
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Both operands are the same flag, so the OR is just SOFT_INPUT_STATE_ALWAYS_HIDDEN.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		/* Check for Hockeyapp update start */
		checkForUpdates();
		/* Check for Hockeyapp update end */
		fragmentManager = getFragmentManager();
		// fragmentManager must be set here because the click handlers and CategoryListRowClick
		// begin their transactions from it.
		fragmentTransaction = fragmentManager.beginTransaction();
	}

	@Override
	public void onResume() {
		super.onResume();
		/* Check for Hockeyapp crash start */
		checkForCrashes();
		/* Check for Hockeyapp crash end */
	}

	/**
	 * Called from onResume, so registration is repeated each time the fragment resumes.
	 */
	private void checkForCrashes() {
		CrashManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	}

	private void checkForUpdates() {
		UpdateManager.register(getActivity(),
				"YOUR_HOCKEYAPP_APP_ID");
	}

	protected void CategoryListRowClick(View v, int position) {

		Bundle arguments = new Bundle();
		// All_Tools receives a column and value pair, so this filters its tools by the category id
		// at this position, for example where_value "7" for a category whose id is 7.
		arguments.putString("where", "CT.id");
		arguments.putString("catName",
				(AppData.toolSearchCategoryList.get(position).get(
						TAG_CATNAME)));
		arguments.putString("where_value",
				AppData.toolSearchCategoryList.get(position).get(TAG_ID)); 
		All_Tools objAll_Tools = new All_Tools();
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.LL_panel_Body, objAll_Tools);
		// On the back stack, so Back returns to this category list.
		fragmentTransaction.addToBackStack(null);
		// Set before commit, which runs later, so All_Tools has its arguments when it is created.
		objAll_Tools.setArguments(arguments);

		((ToolActivity) getActivity()).setObjectonAll_Tools(objAll_Tools);
		fragmentTransaction.commit();

	}

	private void DisplayHeader() {
		header_RL_rightPannel = (RelativeLayout) getActivity().findViewById(R.id.header_RL_rightPannel);
		header_ibtn_rightPannel2 = (ImageButton) getActivity().findViewById(R.id.header_ibtn_rightPannel2);
		headerTitle = (TextView) getActivity().findViewById(R.id.header_tv_Title);

		/* Handle right panel's button click handlers */
		header_RL_rightPannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Reuses the Scan fragment the activity keeps, creating one only when none is
				// stored.
				Scan objScan = ((ToolActivity) getActivity()).GetObjectonScan();
				if (objScan == null) {
					objScan = new Scan();
				}
				
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.LL_panel_Body, objScan);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});

		header_ibtn_rightPannel2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "header_ibtn_rightPannel2",
						Toast.LENGTH_SHORT).show();
			}
		});

		/* Display appropriate page titles */
		headerTitle.setText("Tool Categories");
	
		header_RL_rightPannel.setVisibility(View.VISIBLE);

		/* Display appropriate background images */
		header_RL_rightPannel.setBackgroundResource(R.drawable.addnewtool_btn);
	
		header_RL_rightPannel.setEnabled(true);
		// The second header button is hidden here, so its toast handler only runs if another
		// screen shows it.
		header_ibtn_rightPannel2.setVisibility(View.GONE);
		((ToolActivity) getActivity()).VisibleSearchButton(true);
	}

	/**
	 * This clears the search box and sizes view[] to the current list. It must run before rows are
	 * stored in view[], which is why LoadCategoryList calls it first.
	 */
	public void Search() {

		search = (EditText) getActivity().findViewById(R.id.edt_search);
		// The old watcher is removed first so that clearing the text below does not filter with
		// the old view[].
		search.removeTextChangedListener(searchWatcher);
		search.setText("");
		// An EditText is not a ViewGroup, so this only clears its background's callback.
		unbindDrawables(getActivity().findViewById(R.id.edt_search));
		view = new View[AppData.toolSearchCategoryList.size()];
		search.addTextChangedListener(searchWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// onTextChanged and afterTextChanged both filter on each edit; the second pass
				// gives the same rows.
				SearchEngine(search.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				SearchEngine(search.getText().toString());
			}
		});
	}

	public void SearchEngine(String s_key)

	{

		// Rows must be detached first, because the same View objects are re-added and a view that
		// already has a parent cannot be added again.
		llblank.removeAllViews();
		for (int i = 0; i < AppData.toolSearchCategoryList.size(); i++) {
			String f_name = (AppData.toolSearchCategoryList.get(i)
					.get(TAG_CATNAME)).toLowerCase();

			// Prefix match, ignoring case: "dr" keeps "Drills" and "Drainage" but not "Hydraulic
			// Drills"; an empty key keeps every row in its original order.
			if (f_name.startsWith(s_key.toLowerCase())) {
				llblank.addView(view[i]);
			}
		}

	}

	/**
	 * Recursively drops each background's callback and then empties every ViewGroup, so the passed
	 * view ends with no children.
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
	 * Blocks the calling thread for one second; an interrupt from cancel(true) is swallowed, and
	 * the loop's isCancelled check then stops the task.
	 */
	private void tareaLarga() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
	}

	private void LoadCategoryList() {
		Search();
		// Search() resized view[], and llblank is emptied again so the rows are added to an empty
		// layout.
		unbindDrawables(llblank);

		objViewHolder = new ArrayList<ViewHolderTool>();
		if (AppData.toolSearchCategoryList != null) {
			for (int d = 0; d < AppData.toolSearchCategoryList.size(); d++) {

				View v = LayoutInflater.from(ctx).inflate(
						R.layout.categorylist_row, null);

				llblank.addView(v);
				view[d] = v;
				// The tag is the row's index as text, for example "3" for the fourth row, matching
				// the position used by CategoryListRowClick.
				v.findViewById(R.id.catlist_row_RLRow).setTag(d + "");
				/* Create each row to add */
				ViewHolderTool obj = new ViewHolderTool(v);
				objViewHolder.add(obj);
				((TextView) objViewHolder.get(d).getv()
						.findViewById(R.id.catlist_row_txtTool))
						.setText(AppData.toolSearchCategoryList.get(d).get(
								TAG_CATNAME));
				((TextView) objViewHolder.get(d).getv()
						.findViewById(R.id.catlist_row_txtToolCount))
						.setText(AppData.toolSearchCategoryList.get(d).get(
								"cnt_tool"));
			}
		}
	}

	// --- Background Async task to load Categories by making JSON http call

	public class MyAsyncTask extends AsyncTask<String, Integer, String> {

		// Progress Dialog
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading ...Please Wait");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					// cancel(true) interrupts the worker; a cancelled AsyncTask calls onCancelled
					// instead of onPostExecute, so no rows are loaded.
					MyAsyncTask.this.cancel(true);
				}
			});

			pDialog.show();

		}

		@Override
		protected String doInBackground(String... params1) {
			// One second before the request plus one per row, so ten categories take about eleven
			// seconds in sleeps alone.
			tareaLarga();
			String urlAllCategory = params1[0];
			// The shared list is replaced at the start, so on a parse error it keeps only the rows
			// read before it.
			AppData.toolSearchCategoryList = new ArrayList<HashMap<String, String>>();

			// getting JSON string from URL
			JSONParser jParser = new JSONParser();
			JSONObject json = jParser.getJSONFromUrl(urlAllCategory);
			try {

				// A reply without a "posts" array throws JSONException and yields "Connection
				// failed".
				posts = json.getJSONArray(TAG_POSTS);

				if (posts.length() > 0) {
					int Max = 100;

					// Integer division: 8 posts give 12, published as 0, 12, …, 84; more than 100
					// posts give 0. onProgressUpdate does nothing with it.
					int value = (Max / (posts.length()));
					for (int i = 0; i < posts.length(); i++) {
						// Progress bar update start
						tareaLarga();
						publishProgress(value * i);
						if (isCancelled()) {
							return null;
						}
						JSONObject c = posts.getJSONObject(i);
						String id = c.getString(TAG_ID);

						String name = c.getString(TAG_CATNAME);
						String cid = c.getString(TAG_COMPANYID);
						String cnt = c.getString("cnt_tool");

						// Counts "0" and "1" get " tool", any other gets " tools", so "5" becomes
						// "5 tools".
						if (cnt.equals("0")) {
							cnt += " tool";
						} else if (cnt.equals("1")) {
							cnt += " tool";
						} else {
							cnt += " tools";
						}
						HashMap<String, String> map1 = new HashMap<String, String>();
						// adding each child node to HashMap key => value
						map1.put(TAG_ID, id);
						map1.put(TAG_CATNAME, name);
						map1.put(TAG_COMPANYID, cid);
						map1.put("cnt_tool", cnt);
						// adding HashList to ArrayList
						AppData.toolSearchCategoryList.add(map1);

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return "Connection failed";
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try{
				// dismiss the dialog after getting all tools
				pDialog.dismiss();

				// Builds rows from whatever the list holds, including a partial list after a parse
				// error.
				LoadCategoryList();

				// A response that could not be read whole is reported, whatever rows it gave.
				if (result != null) {
					new Prefs(context).Errormessage(result, "Internet Problem");
				}

				// Shows the empty-list message only; it is never hidden again here.
				if (AppData.toolSearchCategoryList.size() == 0) {
					tvNoTools.setVisibility(View.VISIBLE);
				}

				// The header set in DisplayHeader is changed to the singular when exactly one
				// category came back.
				if (AppData.toolSearchCategoryList.size() == 1) {
					headerTitle.setText("Tool Category");
				}
			}
			catch (Exception e) {

				
				// Any exception while building rows is shown as a connection failure.
				new Prefs(context).Errormessage("Connection failed",
						"Internet Problem");

			}

		}
	}

}
