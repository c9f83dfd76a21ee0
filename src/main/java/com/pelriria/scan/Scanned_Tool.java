/*
 * Reads barcodes saved on the device date by date from DatabaseHandler, shows them as rows and
 * collects their numbers into one comma-ended string. The header panel runs LoadLists, which
 * fetches categories, jobsites and contacts into index-aligned id and name lists, and then opens
 * ShowEditDialog. The dialog turns the names into spinners and, once its checks pass, hands the
 * chosen ids and the barcode string to SendBarcodes. SendBarcodes posts to one of four endpoints
 * picked by showNew and is_tool_box. On a true result it deletes each sent number locally and
 * rebuilds the list.
 */
package com.pelriria.scan;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelriria.R;
import com.pelriria.ToolActivity;
import com.pelriria.db.Barcode;
import com.pelriria.db.DatabaseHandler;
import com.pelriria.others.AppData;
import com.pelriria.others.JSONParser;
import com.pelriria.others.Prefs;

import java.util.ArrayList;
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
 * The barcodes a multiple scan stored in the local database, grouped by date, the new ones and the
 * existing ones on two tabs, for tools or toolboxes as the "is_tool_box" argument says (tools when
 * there is none). The header's right panel adds all new ones together or edits all existing ones
 * together with one category, status, assignee and jobsite; what was sent leaves the local list.
 */
public class Scanned_Tool extends Fragment {

	private View current_xml_view;
	private Context context;
	private TextView headerTitle;
	private RelativeLayout header_RL_rightPannel;
	private ImageButton header_ibtn_rightPannel2;
	private Button btnNew, btnExisting;
	private LinearLayout llblank;
	/**
	 * Created in every onStart; both LoadBarcodeList and SendBarcodes read and delete through it.
	 */
	private DatabaseHandler db;
	private boolean is_tool_box = false;
	/**
	 * True for the New tab: it picks the database queries, the dialog title, the panel image and
	 * the endpoint.
	 */
	private boolean showNew = true;
	/** the shown barcodes, as the multi endpoints take them: "a,b," */
	private String barcodes = "";
	ToolActivity toolActivity;

	/**
	 * Each pair is index-aligned, the i-th id belonging to the i-th name, which lets selected()
	 * turn a spinner position back into an id.
	 */
	List<String> catIds = new ArrayList<String>(), catNames = new ArrayList<String>();
	List<String> jobIds = new ArrayList<String>(), jobNames = new ArrayList<String>();
	List<String> assignIds = new ArrayList<String>(), assignNames = new ArrayList<String>();

	private static final String TAG_POSTS = "posts";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			toolActivity = (ToolActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ToolActivity");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		current_xml_view = inflater.inflate(R.layout.scan_barcode_list, container, false);
		// Used to inflate rows and to build the edit dialog, spinner adapters and alerts.
		context = getActivity();
		return current_xml_view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkForUpdates();
		// one caller (another company's barcode in a multiple scan) passes no arguments
		if (getArguments() != null) {
			// getBoolean gives false when the key is absent, so a missing flag also means tools.
			is_tool_box = getArguments().getBoolean("is_tool_box");
		}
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
	public void onStart() {
		super.onStart();
		// Runs on every start, so the list shows the database as it is after returning to this
		// screen.
		db = new DatabaseHandler(getActivity());
		llblank = (LinearLayout) getActivity().findViewById(R.id.llblank);
		btnNew = (Button) getActivity().findViewById(R.id.scan_barcodeNEW);
		btnExisting = (Button) getActivity().findViewById(R.id.scan_barcodeExisting);
		// The tab buttons only flip showNew and rebuild the list from the database; nothing is
		// fetched.
		btnNew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNew = true;
				LoadBarcodeList();
			}
		});
		btnExisting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNew = false;
				LoadBarcodeList();
			}
		});
		// DisplayHeader must run first because LoadBarcodeList sets the visibility and background
		// of the panel found there.
		DisplayHeader();
		LoadBarcodeList();
	}

	private void DisplayHeader() {
		header_RL_rightPannel = (RelativeLayout) getActivity().findViewById(R.id.header_RL_rightPannel);
		header_ibtn_rightPannel2 = (ImageButton) getActivity().findViewById(R.id.header_ibtn_rightPannel2);
		headerTitle = (TextView) getActivity().findViewById(R.id.header_tv_Title);

		header_RL_rightPannel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel is shown only while barcodes is non-empty, so this always has numbers
				// to send.
				new LoadLists().execute();
			}
		});
		headerTitle.setText(is_tool_box ? R.string.view_scan_toolbox : R.string.view_scan_tool);
		header_ibtn_rightPannel2.setVisibility(View.GONE);
		toolActivity.VisibleSearchButton(false);
	}

	/* =================================================
	 * LoadBarcodeList() shows the tab's barcodes, a date line above each day's first
	 * ================================================= */
	private void LoadBarcodeList() {
		llblank.removeAllViews();
		// The shown tab's button is disabled and the other is enabled, so a tap always switches
		// tabs.
		btnNew.setEnabled(!showNew);
		btnExisting.setEnabled(showNew);
		// Cleared so the string holds only the numbers of the tab being built.
		barcodes = "";
		List<Barcode> dates = showNew ? db.getAllNewGroupedBarcodes(is_tool_box) : db
				.getAllExistingGroupedBarcodes(is_tool_box);
		for (Barcode d : dates) {
			List<Barcode> dated = showNew ? db.getAllDatedNewBarcodes(d.getDate(), is_tool_box) : db
					.getAllDatedExistingBarcodes(d.getDate(), is_tool_box);
			for (int i = 0; i < dated.size(); i++) {
				View v = LayoutInflater.from(context).inflate(R.layout.scan_barcode_list_row, null);
				TextView tvDate = (TextView) v.findViewById(R.id.tvBarcode_date);
				String date = d.getDate();
				// stored as yyyyMMdd
				tvDate.setText(getString(R.string.date_scan,
						date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6)));
				// With three barcodes on one date, only the first row shows the date line and the
				// next two hide it, so each day is labelled once.
				tvDate.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
				((TextView) v.findViewById(R.id.tvBarcode_number)).setText(dated.get(i).getBarcodeNumber());
				llblank.addView(v);
				// For example, rows "A1" then "B2" give "A1,B2," with a trailing comma.
				barcodes += dated.get(i).getBarcodeNumber() + ",";
			}
		}
		// With no rows the panel disappears, so nothing can be sent for an empty tab.
		header_RL_rightPannel.setVisibility(barcodes.length() > 0 ? View.VISIBLE : View.GONE);
		header_RL_rightPannel.setBackgroundResource(showNew ? R.drawable.add_btn : R.drawable.edit_btn);
	}

	/* =================================================
	 * Getting the category, jobsite and contact lists for the form in Asynctask
	 * ================================================= */
	public class LoadLists extends AsyncTask<String, Void, String> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The indeterminate dialog stays up until all three lists are fetched.
			pDialog = ProgressDialog.show(getActivity(), "", "Loading. Please wait...", true);
		}

		@Override
		protected String doInBackground(String... params) {
			// The three fetches run one after another on the same background thread.
			load(AppData.CategoryListURL, "id", "cat_name", catIds, catNames);
			load(AppData.JobsiteListURL, "id", "jobsite", jobIds, jobNames);
			// Contacts use the upper-case "ID" key, unlike the other two lists.
			load(AppData.ContactListURL, "ID", "display_name", assignIds, assignNames);
			return null;
		}

		private void load(String url, String idKey, String nameKey, List<String> ids, List<String> names) {
			// Clearing first keeps a second opening from appending a fresh copy to the previous
			// entries.
			ids.clear();
			names.clear();
			try {
				// JSONParser returns an empty object when the request or parsing fails, so
				// getJSONArray throws here and this list ends the fetch empty.
				JSONArray posts = new JSONParser().getJSONFromUrl(url + "?company_id=" + AppData.CompanyID)
						.getJSONArray(TAG_POSTS);
				for (int i = 0; i < posts.length(); i++) {
					ids.add(posts.getJSONObject(i).getString(idKey));
					names.add(posts.getJSONObject(i).getString(nameKey));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			// The dialog opens even when a list came back empty; selected() then sends "" for that
			// field.
			ShowEditDialog();
		}
	}

	/* =================================================
	 * ShowEditDialog(): one category, status, assignee and jobsite for all the tab's barcodes
	 * ================================================= */
	private void ShowEditDialog() {
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		// The toolbox layout adds fields for the number of tools and a description.
		dialog.setContentView(is_tool_box ? R.layout.scan_barcode_edit_toolbox : R.layout.scan_barcode_edit_tool);
		((TextView) dialog.findViewById(R.id.sacn_barcode_edittooltxtTitle)).setText(showNew ? R.string.edit_new_tool
				: R.string.edit_exist_tool);
		((TextView) dialog.findViewById(R.id.sacn_barcode_edittooltvBarcodes)).setText(barcodes);
		final Spinner spnCategory = setList(dialog, R.id.newTools_spinnerCategory, catNames);
		final Spinner spnJobsite = setList(dialog, R.id.newTools_spinnerJobsite, jobNames);
		final Spinner spnAssign = setList(dialog, R.id.newTools_spinnerAssign, assignNames);
		// These strings are sent as the status exactly as shown, in this case.
		List<String> liststatus = new ArrayList<String>();
		liststatus.add("Active");
		liststatus.add("inactive");
		liststatus.add("maintenance");
		final Spinner spnStatus = setList(dialog, R.id.newTools_spinnerStatus, liststatus);
		final EditText et_no_of_tool = (EditText) dialog.findViewById(R.id.newTools_edt_no_of_tool);
		final EditText et_description = (EditText) dialog.findViewById(R.id.newTools_edt_description);

		((ImageButton) dialog.findViewById(R.id.popupCamera_ibtnCross)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		((Button) dialog.findViewById(R.id.edtTool_ibtnDone)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String status = spnStatus.getSelectedItem().toString();
				// A toolbox needs a number of tools; an empty field is refused with an alert.
				if (is_tool_box && et_no_of_tool.getText().toString().equals("")) {
					new Prefs(context).Errormessage("Please enter number of tool");
				} else if (status.equals("maintenance") && AppData.permission_Maintenance_add.equals("0")) {
					new Prefs(context).PermissionMsg("You are not authorized to edit tool status to maintenance",
							"Note this: ");
				} else {
					List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
					nameValuePair.add(new BasicNameValuePair("barcode", barcodes));
					// For example, picking the third category sends catIds.get(2).
					nameValuePair.add(new BasicNameValuePair("cat_id", selected(spnCategory, catIds)));
					nameValuePair.add(new BasicNameValuePair("job_id", selected(spnJobsite, jobIds)));
					nameValuePair.add(new BasicNameValuePair("assigned", selected(spnAssign, assignIds)));
					nameValuePair.add(new BasicNameValuePair("status", status));
					nameValuePair.add(new BasicNameValuePair("current_user_id", AppData.UserID));
					nameValuePair.add(new BasicNameValuePair("company_id", AppData.CompanyID));
					if (is_tool_box) {
						nameValuePair.add(new BasicNameValuePair("no_of_tool_in_box", et_no_of_tool.getText().toString()));
						nameValuePair.add(new BasicNameValuePair("tool_box_description", et_description.getText()
								.toString()));
					}
					// The dialog closes before the post so that the progress dialog of
					// SendBarcodes takes its place.
					dialog.dismiss();
					new SendBarcodes(nameValuePair).execute();
				}
			}
		});
		dialog.show();
	}

	private Spinner setList(Dialog dialog, int id, List<String> items) {
		Spinner spinner = (Spinner) dialog.findViewById(id);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		return spinner;
	}

	/** The id of the spinner's choice; "" when the list is empty. */
	private String selected(Spinner spinner, List<String> ids) {
		int pos = spinner.getSelectedItemPosition();
		// getSelectedItemPosition is negative when the spinner has no items, which yields ""
		// rather than an index error.
		return pos < 0 ? "" : ids.get(pos);
	}

	/* =================================================
	 * Adds the new barcodes or edits the existing ones through the multi endpoints
	 * ================================================= */
	public class SendBarcodes extends AsyncTask<String, Void, String> {
		private ProgressDialog prDialog;
		private List<NameValuePair> nameValuePair;
		/**
		 * Initialised when the task is built, so it keeps the numbers that were sent even after
		 * LoadBarcodeList resets barcodes.
		 */
		private String sent = barcodes;

		SendBarcodes(List<NameValuePair> nameValuePair) {
			this.nameValuePair = nameValuePair;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prDialog = ProgressDialog.show(getActivity(), "", "Loading ...Please Wait", true);
		}

		@Override
		protected String doInBackground(String... params) {
			// For example, the Existing tab with toolboxes posts to EditMultiToolboxURL.
			String url = showNew ? (is_tool_box ? AppData.AddMultiToolboxURL : AppData.AddMultiToolURL)
					: (is_tool_box ? AppData.EditMultiToolboxURL : AppData.EditMultiToolURL);
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = httpClient.execute(httpPost);
				return EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception during the post leads here, and onPostExecute reports null as a
			// connection failure.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			prDialog.dismiss();
			if (result == null || result.length() == 0) {
				new Prefs(context).Errormessage("Connection failed", "Internet Problem");
				return;
			}
			try {
				JSONObject json = new JSONObject(result).getJSONObject(TAG_POSTS);
				// the company's tool count follows the add reply, for ToolActivity's tool-limit check
				if (json.has("no_of_tools")) {
					// Read as an int and stored back as a string.
					AppData.no_of_tools = Integer.toString(json.getInt("no_of_tools"));
				}
				if (json.getString("result").equals("true")) {
					// split drops the trailing empty piece, so "A1,B2," deletes exactly "A1" and
					// "B2".
					for (String number : sent.split(",")) {
						db.delete(number);
					}
					// The rebuild drops the sent rows and hides the panel if the tab is now empty.
					LoadBarcodeList();
				} else {
					// On a false result the server's msg is shown and the local database is left
					// untouched.
					new Prefs(context).Errormessage(json.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				new Prefs(context).Errormessage("Connection failed", "Internet Problem");
			}
		}
	}
}
