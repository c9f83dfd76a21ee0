/*
 * Lists one category's tools from the server, with a tool-name prefix filter and a delete mode.
 * onStart sets the header, clears the row container and runs ToolList, which rebuilds
 * AppData.AlltoolList. SetToolList then inflates one row per entry into llblank and keeps the rows
 * in view[] and objViewHolder, both indexed like AppData.AlltoolList. In delete mode the ids of
 * the ticked rows are joined into one string and posted by DeleteTool. DeleteTool's success dialog
 * calls onStart, which repeats the whole load.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriria.R;
import com.pelriria.ToolActivity;
import com.pelriria.others.AppData;
import com.pelriria.others.ConnectionDetector;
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

/**
 * The tools of one category ("where"/"where_value" from the category row, title "catName"),
 * filtered by name prefix; a row opens ToolDeatils. The header's delete button turns on delete
 * mode: rows get a tick box, the right panel becomes done and deletes the ticked tools.
 */
public class All_Tools extends Fragment {

	private TextView headerTitle;
	private RelativeLayout header_RL_rightPannel;
	private ImageButton header_ibtn_rightPannel2;
	private ImageButton header_ibtnCancel;
	private View current_xml_view;
	/**
	 * view[i] is the row for AppData.AlltoolList entry i; Search sizes it and SetToolList fills
	 * it.
	 */
	private View[] view;
	/**
	 * One holder per row in list order; the delete and cancel handlers reach each row's tick box
	 * and row layout through it.
	 */
	private ArrayList<ViewHolderTool> objViewHolder = new ArrayList<ViewHolderTool>();
	private Context context;
	/**
	 * ctx and context both hold the host activity set in onCreateView; rows are inflated from ctx
	 * and dialogs use context.
	 */
	private Context ctx;
	private EditText search;
	/**
	 * Kept so Search can remove the previous watcher before adding a new one; otherwise every
	 * reload would add another watcher.
	 */
	private TextWatcher searchWatcher;
	private LinearLayout llblank;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	TextView tvAlert;
	ImageView ivNoTools;
	String where, where_value, catName;
	/**
	 * Built by the delete confirmation and read by DeleteTool; reset to empty after every delete
	 * reply.
	 */
	String selected_tool_id = "";
	JSONArray posts = null;
	ToolActivity obj1;

	private static final String TAG_POSTS = "posts";
	private static final String TAG_ID = "id";
	private static final String TAG_TOOLNAME = "tool_name";
	private static final String TAG_CATNAME = "cat_name";
	private static final String TAG_CATEGORY_ID = "cat_id";
	private static final String TAG_JOBSITE = "jobsite";
	private static final String TAG_ASSIGN = "display_name";
	private static final String TAG_BARCODE = "barcode";
	private static final String TAG_IMAGE_PATH = "image_path";
	private static final String TAG_STATUS = "status";
	private static final String TAG_CID = "cid";
	private static final String TAG_CITY = "address";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			obj1 = (ToolActivity) activity;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		current_xml_view = inflater.inflate(R.layout.all_tools, container, false);
		ctx = getActivity();
		context = getActivity();
		return current_xml_view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		checkForUpdates();
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
	}

	@Override
	public void onResume() {
		super.onResume();
		checkForCrashes();
	}

	private void checkForCrashes() {
		CrashManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	}

	private void checkForUpdates() {
		UpdateManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without arguments getString throws, the error is swallowed, and where, where_value and
		// catName stay null for the request and the title.
		Bundle bundle = getArguments();
		try {
			where = bundle.getString("where");
			where_value = bundle.getString("where_value");
			catName = bundle.getString("catName");
		} catch (Exception e) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		DisplayHeader();
		try {
			((ToolActivity) getActivity()).activeToolIcon();
		} catch (Exception e) {
			e.printStackTrace();
		}
		tvAlert = (TextView) getActivity().findViewById(R.id.allTools_txtTitleAlert);
		tvAlert.setVisibility(View.GONE);
		tvAlert.setText("Tick the tools to delete.");
		ivNoTools = (ImageView) getActivity().findViewById(R.id.ivNoTools);
		ivNoTools.setVisibility(View.GONE);
		llblank = (LinearLayout) getActivity().findViewById(R.id.llblank);
		// The old rows are removed before reloading, so a restart after a delete or after
		// returning from ToolDeatils does not duplicate them.
		unbindDrawables(llblank);

		// Leaving delete mode hides and clears the tick boxes and gives the rows back their taps.
		header_ibtnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unticks every row, including rows the filter has hidden, so the next delete mode
				// starts with nothing ticked.
				for (int d = 0; d < objViewHolder.size(); d++) {
					((CheckBox) objViewHolder.get(d).getv().findViewById(R.id.delete_chk)).setVisibility(View.GONE);
					((CheckBox) objViewHolder.get(d).getv().findViewById(R.id.delete_chk)).setChecked(false);
					((RelativeLayout) objViewHolder.get(d).getv().findViewById(R.id.allTools_row_RLRow)).setEnabled(true);
				}
				header_ibtnCancel.setVisibility(View.GONE);
				header_ibtn_rightPannel2.setVisibility(View.VISIBLE);
				header_RL_rightPannel.setVisibility(View.GONE);
				// The hint about ticking shows only in delete mode.
				tvAlert.setVisibility(View.GONE);
				((ToolActivity) getActivity()).VisibleSearchButtonANDBackButton(true);
			}
		});

		// The list is fetched at every start, including on return from ToolDeatils and after a
		// delete.
		ConnectionDetector cd = new ConnectionDetector(getActivity());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			new ToolList().execute();
		} else {
			new Prefs(context).Errormessage("You don't have internet connection.", "Internet Problem");
		}
	}

	private void DisplayHeader() {
		header_RL_rightPannel = (RelativeLayout) getActivity().findViewById(R.id.header_RL_rightPannel);
		header_ibtn_rightPannel2 = (ImageButton) getActivity().findViewById(R.id.header_ibtn_rightPannel2);
		headerTitle = (TextView) getActivity().findViewById(R.id.header_tv_Title);
		header_ibtnCancel = (ImageButton) getActivity().findViewById(R.id.header_ibtnCancel);
		// The cancel button is shown only in delete mode.
		header_ibtnCancel.setVisibility(View.GONE);

		// The right panel shows only in delete mode, as the done button.
		header_RL_rightPannel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Confirmation before deleting; the ids are gathered only after Yes.
				final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
				dialog.setContentView(R.layout.logout_alert);
				((TextView) dialog.findViewById(R.id.Logout_alertBodyMSG)).setText("Are you sure you want to delete?");
				((TextView) dialog.findViewById(R.id.Logout_alertTitle)).setText("Delete");
				Button btnYes = (Button) dialog.findViewById(R.id.Logout_alertbtnYes);
				btnYes.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						// The ticked ids as "a,b,"; row c is entry c of AppData.AlltoolList.
						selected_tool_id = "";
						// objViewHolder index c matches AppData.AlltoolList index c because
						// SetToolList built both in list order; rows hidden by the filter are
						// still checked, so a ticked hidden row is deleted too. For example, rows
						// 0 and 2 ticked with ids 17 and 42 give "17,42,".
						for (int c = 0; c < objViewHolder.size(); c++) {
							if (((CheckBox) objViewHolder.get(c).getv().findViewById(R.id.delete_chk)).isChecked()) {
								selected_tool_id = selected_tool_id + AppData.AlltoolList.get(c).get(TAG_ID) + ",";
							}
						}
						if (selected_tool_id.equalsIgnoreCase("")) {
							new Prefs(context).Errormessage("Please Select Tool.");
						} else {
							ConnectionDetector cd = new ConnectionDetector(getActivity());
							Boolean isInternetPresent = cd.isConnectingToInternet();
							if (isInternetPresent) {
								// Leaving delete mode first hides and unticks the boxes; the id
								// string is already built, so this does not change what is
								// deleted.
								header_ibtnCancel.performClick();
								new DeleteTool().execute();
							} else {
								new Prefs(context).Errormessage("You don't have internet connection.", "Internet Problem");
							}
						}
					}
				});
				Button btnNo = (Button) dialog.findViewById(R.id.Logout_alertbtnNo);
				btnNo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				dialog.show();
			}
		});

		header_ibtn_rightPannel2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A permission flag of "0" keeps the screen out of delete mode.
				if (AppData.permission_Tools_delete.equals("0")) {
					new Prefs(context).PermissionMsg("You are not authorized to access this facility", "Note this: ");
				} else {
					// Rows are disabled so a tap while ticking does not open the tool's details.
					for (int d = 0; d < objViewHolder.size(); d++) {
						((RelativeLayout) objViewHolder.get(d).getv().findViewById(R.id.allTools_row_RLRow)).setEnabled(false);
						((CheckBox) objViewHolder.get(d).getv().findViewById(R.id.delete_chk)).setVisibility(View.VISIBLE);
					}
					header_ibtnCancel.setVisibility(View.VISIBLE);
					header_ibtn_rightPannel2.setVisibility(View.GONE);
					header_RL_rightPannel.setVisibility(View.VISIBLE);
					tvAlert.setVisibility(View.VISIBLE);
					((ToolActivity) getActivity()).VisibleSearchButtonANDBackButton(false);
				}
			}
		});

		// Default header: title is the category name, the done panel hidden until delete mode, the
		// delete button shown.
		headerTitle.setText(catName);
		header_RL_rightPannel.setVisibility(View.GONE);
		header_RL_rightPannel.setBackgroundResource(R.drawable.done_btn);
		header_RL_rightPannel.setEnabled(true);
		header_ibtn_rightPannel2.setVisibility(View.VISIBLE);
		header_ibtn_rightPannel2.setBackgroundResource(R.drawable.delete_btn);
		((ToolActivity) getActivity()).VisibleSearchButton(false);
	}

	/**
	 * Works recursively: it clears each background's callback, then removes a group's children
	 * after visiting them; on a plain view such as the search box it only clears the background
	 * callback.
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
	 * Posts company_id, where and where_value to AppData.ListToolURL and fills AppData.AlltoolList.
	 */
	public class ToolList extends AsyncTask<String, Void, String> {

		/**
		 * Not cancelable, so the list cannot be used until the reply is handled.
		 */
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading ...Please Wait");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// Stays null on an I/O failure, which onPostExecute reports.
			String result = null;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(AppData.ListToolURL);
				List<NameValuePair> nameValuePais = new ArrayList<NameValuePair>();
				nameValuePais.add(new BasicNameValuePair("company_id", AppData.CompanyID));
				nameValuePais.add(new BasicNameValuePair("where", where));
				nameValuePais.add(new BasicNameValuePair("where_value", where_value));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePais));
				HttpResponse response = httpclient.execute(httppost);
				result = EntityUtils.toString(response.getEntity());
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			// Replaced before parsing, so a failed request or reply leaves an empty list rather
			// than the previous category's tools.
			AppData.AlltoolList = new ArrayList<HashMap<String, String>>();
			if (result == null) {
				new Prefs(context).Errormessage("Connection failed.", "Internet Problem");
				return;
			}
			try {
				// The reply is expected as {"posts":[{...}, ...]}; a missing key in one entry
				// throws at that entry, keeping the entries before it.
				posts = new JSONObject(result).getJSONArray(TAG_POSTS);
				for (int i = 0; i < posts.length(); i++) {
					JSONObject c = posts.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(TAG_ID, c.getString(TAG_ID));
					map.put(TAG_TOOLNAME, c.getString(TAG_TOOLNAME));
					map.put(TAG_CATNAME, c.getString(TAG_CATNAME));
					map.put(TAG_CATEGORY_ID, c.getString(TAG_CATEGORY_ID));
					map.put(TAG_JOBSITE, c.getString(TAG_JOBSITE));
					map.put(TAG_ASSIGN, c.getString(TAG_ASSIGN));
					map.put(TAG_BARCODE, c.getString(TAG_BARCODE));
					map.put(TAG_IMAGE_PATH, c.getString(TAG_IMAGE_PATH));
					map.put(TAG_STATUS, c.getString(TAG_STATUS));
					map.put(TAG_CID, c.getString(TAG_CID));
					map.put(TAG_CITY, c.getString(TAG_CITY));
					map.put("no_of_tool_in_box", c.getString("no_of_tool_in_box"));
					// The toolbox flag is read as a number and stored as a decimal string, because
					// the map holds only strings.
					map.put("is_tool_box", Integer.toString(c.getInt("is_tool_box")));
					map.put("tool_box_description", c.getString("tool_box_description"));
					AppData.AlltoolList.add(map);
				}
			} catch (JSONException e) {
				new Prefs(context).Errormessage("Connection failed.", "Internet Problem");
			}
			// Runs after a parse error as well, so any entries read before the error are still
			// shown.
			SetToolList();
			// With no tools the delete button is hidden and the empty-list image shown.
			if (AppData.AlltoolList.size() == 0) {
				header_ibtn_rightPannel2.setVisibility(View.GONE);
				ivNoTools.setVisibility(View.VISIBLE);
			}
		}
	}

	private void SetToolList() {
		// Search runs first because it allocates view[] at the new list's size, which this loop
		// then fills.
		Search();
		unbindDrawables(llblank);
		objViewHolder = new ArrayList<ViewHolderTool>();
		for (int d = 0; d < AppData.AlltoolList.size(); d++) {
			// Inflated with no parent and added below, so the row keeps its own layout root.
			View v = LayoutInflater.from(ctx).inflate(R.layout.alltools_row, null);
			llblank.addView(v);
			view[d] = v;
			// The row and its tick box carry the list index for ToolActivity.allToolsRowClick.
			v.findViewById(R.id.allTools_row_RLRow).setTag(d + "");
			v.findViewById(R.id.delete_chk).setTag(d + "");
			ViewHolderTool obj = new ViewHolderTool(v);
			objViewHolder.add(obj);
			((TextView) v.findViewById(R.id.toolsid)).setText(AppData.AlltoolList.get(d).get(TAG_ID));
			((TextView) v.findViewById(R.id.allTools_row_txtToolsName)).setText(AppData.AlltoolList.get(d).get(TAG_TOOLNAME));
			((TextView) v.findViewById(R.id.toolscatNAme)).setText(AppData.AlltoolList.get(d).get(TAG_CATNAME));
			((TextView) v.findViewById(R.id.toolsJOBSITE)).setText(AppData.AlltoolList.get(d).get(TAG_JOBSITE));
			((TextView) v.findViewById(R.id.toolsAssignname)).setText(AppData.AlltoolList.get(d).get(TAG_ASSIGN));
		}
	}

	public void Search() {
		// The search field belongs to the host layout and outlives this list, so it is reset on
		// each rebuild.
		search = (EditText) getActivity().findViewById(R.id.edt_search);
		search.removeTextChangedListener(searchWatcher);
		// Cleared while no watcher is attached, so SearchEngine does not run against a view[] that
		// is not filled yet.
		search.setText("");
		unbindDrawables(search);
		// view[i] is the row of AppData.AlltoolList entry i, so the filter can add rows back.
		view = new View[AppData.AlltoolList.size()];
		search.addTextChangedListener(searchWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
				SearchEngine(search.getText().toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	/** Shows the rows whose tool name starts with s_key, in any case. */
	public void SearchEngine(String s_key) {
		// Rebuilt from scratch in list order each time; the key "dr" keeps "Drill" and "drum saw"
		// and drops "Saw", and an empty key shows every row.
		llblank.removeAllViews();
		for (int i = 0; i < AppData.AlltoolList.size(); i++) {
			if (AppData.AlltoolList.get(i).get(TAG_TOOLNAME).toLowerCase().startsWith(s_key.toLowerCase())) {
				llblank.addView(view[i]);
			}
		}
	}

	/**
	 * A row opens the tool's details; a tick box click only ticks it.
	 */
	public void allToolsRowClick(View v, int position) {
		// Only non-checkbox views go on to open the details screen.
		if (v instanceof CheckBox) {
			return;
		}
		HashMap<String, String> tool = AppData.AlltoolList.get(position);
		Bundle arguments = new Bundle();
		// The position goes as a string, like every other argument here.
		arguments.putString("position", Integer.toString(position));
		arguments.putString("TNAME", tool.get(TAG_TOOLNAME));
		arguments.putString("TID", tool.get(TAG_ID));
		arguments.putString("TCATID", tool.get(TAG_CATEGORY_ID));
		arguments.putString("TCATName", tool.get(TAG_CATNAME));
		arguments.putString("TBARCODE", tool.get(TAG_BARCODE));
		arguments.putString("TIMGURL", tool.get(TAG_IMAGE_PATH));
		arguments.putString("TASSIGN", tool.get(TAG_ASSIGN));
		arguments.putString("TJOBSITE", tool.get(TAG_JOBSITE));
		arguments.putString("TSTATUS", tool.get(TAG_STATUS));
		arguments.putString("TCITY", tool.get(TAG_CITY));
		arguments.putString("TCOMPANYID", tool.get(TAG_CID));
		// The same address value is passed under both TCITY and jobsite_address.
		arguments.putString("jobsite_address", tool.get(TAG_CITY));
		arguments.putString("no_of_tool_in_box", tool.get("no_of_tool_in_box"));
		arguments.putString("is_tool_box", tool.get("is_tool_box"));
		arguments.putString("tool_box_description", tool.get("tool_box_description"));
		ToolDeatils objToolDeatils = new ToolDeatils();
		objToolDeatils.setArguments(arguments);
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.LL_panel_Body, objToolDeatils);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Posts the ticked ids as tool_id to AppData.DeleteToolURL; on success the list reloads.
	 */
	public class DeleteTool extends AsyncTask<String, Void, String> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading ...Please Wait");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(AppData.DeleteToolURL);
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
				// One field holds every ticked id with a trailing comma, for example "17,42,".
				nameValuePair.add(new BasicNameValuePair("tool_id", selected_tool_id));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = httpClient.execute(httpPost);
				result = EntityUtils.toString(response.getEntity());
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			// Cleared whatever the reply, so a retry starts from fresh ticks.
			selected_tool_id = "";
			if (result == null) {
				new Prefs(context).Errormessage("Connection failed", "Internet Problem");
				return;
			}
			try {
				JSONObject post = new JSONObject(result).getJSONObject(TAG_POSTS);
				// The company's tool count is updated before the success check; if the count is
				// missing, getInt throws and the connection error is shown instead.
				AppData.no_of_tools = Integer.toString(post.getInt("no_of_tools"));
				// A message_code of "1" means success; any other code shows a generic error.
				if (post.getString("message_code").equalsIgnoreCase("1")) {
					final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
					dialog.setContentView(R.layout.alert);
					((TextView) dialog.findViewById(R.id.alertBody)).setText("Tool deleted successfully");
					((TextView) dialog.findViewById(R.id.alertTitle)).setText("Success");
					((ImageView) dialog.findViewById(R.id.alertError)).setImageResource(R.drawable.success_icon);
					Button btnOk = (Button) dialog.findViewById(R.id.alertbtnOK);
					btnOk.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
							// Calling onStart again resets the header and reloads the list without
							// the deleted tools.
							onStart();
						}
					});
					dialog.show();
					dialog.setCanceledOnTouchOutside(false);
				} else {
					new Prefs(context).Errormessage("Sorry,error occurred");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				new Prefs(context).Errormessage("Connection failed", "Internet Problem");
			}
		}
	}
}
