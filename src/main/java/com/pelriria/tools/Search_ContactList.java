/*
 * Loads a company's contacts from a web service, shows one inflated row per contact, filters the
 * rows by display-name prefix as the user types, and opens a tools fragment for a chosen contact.
 * onStart checks connectivity and runs the LoadContactList task. Its background step fills the
 * static AppData.ContactList with one string map per contact. Its UI step calls the
 * LoadContactList method, which first calls Search to size the view array and attach a text
 * watcher, and then builds the rows. SearchEngine later re-adds rows from view, whose indexes
 * match the list's, and row positions map back to the same list in SearchContactsrowClick.
 */
package com.pelriria.tools;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.pelriria.others.AppData;
import com.pelriria.others.ConnectionDetector;
import com.pelriria.others.JSONParser;
import com.pelriria.others.Prefs;
import com.pelriria.others.ViewHolderTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search_ContactList extends Fragment {
	private View current_xml_view;
	private LinearLayout llblank;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private RelativeLayout header_RL_rightPannel;
	private ImageButton header_ibtn_rightPannel2;
	private TextView header_tv_emailText;
	private TextView headerTitle;
	/**
	 * Set in onAttach; stays null when the host activity is not a ToolActivity, because the cast
	 * failure is swallowed there.
	 */
	ToolActivity toolActivity;
	private ArrayList<ViewHolderTool> objViewHolder;
	private Context ctx;
	private Context context;
	private EditText search;
	private TextWatcher searchWatcher;
	/**
	 * One inflated row per contact, at the same index as in AppData.ContactList, so filtering
	 * re-adds existing rows instead of inflating new ones.
	 */
	private View[] view;
	LinearLayout LLSearchContact;
	ImageView imgNOTool;
	TextView tvNoTools;

	private Bundle bundle;
	// contacts JSONArray
	JSONArray posts = null;

	private static final String TAG_POSTS = "posts";
	private static final String TAG_CONATACTID = "ID";
	private static final String TAG_USERLOGIN = "user_login";
	private static final String TAG_ROLENAME = "role_name";
	private static final String TAG_EMAILID = "user_email";
	private static final String TAG_ROLEID = "role_name";
	private static final String TAG_COMPANYID = "company_id";
	private static final String TAG_DISPLAYNAME = "display_name";
	/**
	 * The stored value under this key is not the raw count: doInBackground appends " tool" or "
	 * tools" before storing it.
	 */
	private static final String TAG_NO_OF_TOOL = "cnt";
	private static final String TAG_Image = "image_path";

	String selected_contact_id = "";
	/**
	 * Becomes "1" in doInBackground when any contact's count equals "0", ignoring case.
	 */
	String tool_cnt_flag = "";

	// #################### Activity life cycle methods ####################

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			toolActivity = (ToolActivity) activity;
		} catch (ClassCastException e) {

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the root layout is inflated here; the header, list container and search views are
		// looked up later through the activity, so they must be in its hierarchy by onStart.
		current_xml_view = inflater.inflate(R.layout.search_jobsites,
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
		// #################### initialization ####################
		super.onActivityCreated(savedInstanceState);
		fragmentManager = getFragmentManager();
		// This transaction is not committed here; SearchContactsrowClick begins its own before
		// committing.
		fragmentTransaction = fragmentManager.beginTransaction();

		// #################### intialize layout button from activity
		// ####################
		DisplayHeader();
	}

	@Override
	public void onStart() {
		// #################### ,Data load here ####################
		super.onStart();
		// Looked up in onStart because by then the fragment's view is attached to the activity.
		LLSearchContact = (LinearLayout) getActivity().findViewById(
				R.id.LLSearchContact2);
		imgNOTool = (ImageView) getActivity().findViewById(
				R.id.search_jobsites_nmgNOTool);
		tvNoTools = (TextView) getActivity().findViewById(
				R.id.search_jobsites_txtNoItems);
		try {
			((ToolActivity) getActivity()).activeToolIcon();
		} catch (Exception e) {
			e.printStackTrace();
		}

		llblank = (LinearLayout) getActivity().findViewById(R.id.llblank);
		// Clears rows and drawable callbacks left from an earlier load before the new list
		// arrives.
		unbindDrawables(llblank); // unbind all drawables before load for safe
									// from out of memory
		ConnectionDetector cd = new ConnectionDetector(getActivity());
		// Only a connected device starts the task; otherwise Prefs shows an error dialog and no
		// rows are built.
		Boolean isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			new LoadContactList().execute();
		} else {
			Prefs pObj = new Prefs(context);
			pObj.Errormessage("You don't have internet connection.",
					"Internet Problem");
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both flags act on the host activity's whole window, not just this fragment.
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// #################### Hide soft keyboard on Application load
		// ####################
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Update registration runs once per fragment creation, while crash registration runs on
		// every resume.
		checkForUpdates();
	}

	// useing hockey api for Crash reporting and handling
	@Override
	public void onResume() {
		super.onResume();

		checkForCrashes();

	}

	private void checkForCrashes() {

		CrashManager.register(getActivity(),
				"YOUR_HOCKEYAPP_APP_ID");
	}

	private void checkForUpdates() {

		UpdateManager.register(getActivity(),
				"YOUR_HOCKEYAPP_APP_ID");
	}

	private void DisplayHeader() {

		// #################### intialize layout button from activity
		// ####################
		header_RL_rightPannel = (RelativeLayout) getActivity().findViewById(
				R.id.header_RL_rightPannel);
		header_ibtn_rightPannel2 = (ImageButton) getActivity().findViewById(
				R.id.header_ibtn_rightPannel2);
		headerTitle = (TextView) getActivity().findViewById(
				R.id.header_tv_Title);

		// #################### set Onclick listner for RL1 header panel done
		// button ####################
		header_RL_rightPannel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// #################### set Onclick listner for RL1 header panel second
		// button ####################
		header_ibtn_rightPannel2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Toast.makeText(getActivity(), "header_ibtn_rightPannel2",
						Toast.LENGTH_SHORT).show();

			}
		});

		// #################### hide or show elements of the header panel
		// ####################
		headerTitle.setText("Contacts");
		// The right panel gets a background and a no-op listener but stays hidden, as does the
		// second button.
		header_RL_rightPannel.setVisibility(View.GONE);
		header_RL_rightPannel.setBackgroundResource(R.drawable.done_btn);
		header_RL_rightPannel.setEnabled(true);
		header_ibtn_rightPannel2.setVisibility(View.GONE);
		((ToolActivity) getActivity()).VisibleSearchButton(false);
	}

	// #################### not in use ####################
	private void Errormessage(String message) {

		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.alert);

		TextView txtAlertBody = (TextView) dialog.findViewById(R.id.alertBody);
		txtAlertBody.setText(message);
		Button btnOk = (Button) dialog.findViewById(R.id.alertbtnOK);
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});

		dialog.show();
		dialog.setCanceledOnTouchOutside(false);

	}

	// code start for to clean memory
	protected void unbindDrawables(View view) {
		// Clears the background drawable's callback, then recurses depth-first through every child
		// before emptying each group, so the whole subtree is detached.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			// Children are visited before removeAllViews, because removing them first would make
			// getChildCount return zero and skip the recursion.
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

	// #################### MEthod to Load the ContactList ####################
	// Generate custom row for the contact list
	private void LoadContactList() {

		// Must run first: Search allocates view with one slot per contact, and the loop below
		// writes view[i].
		Search();
		unbindDrawables(llblank);
		View v = null;
		objViewHolder = new ArrayList<ViewHolderTool>();

		if (AppData.ContactList != null) {
			for (int i = 0; i < AppData.ContactList.size(); i++) {

				v = LayoutInflater.from(ctx).inflate(
						R.layout.contact_row_search, null);
				llblank.addView(v);
				view[i] = v;

				// The row index is stored as a string tag so a click can be mapped back to its
				// position in AppData.ContactList.
				v.findViewById(R.id.contact_row_RLRow).setTag("" + i);
				ViewHolderTool viewHolder = new ViewHolderTool(v);
				// Holder i belongs to row i; the email text field is filled with the formatted
				// tool count, for example "3 tools", not an email.
				objViewHolder.add(viewHolder);
				((TextView) objViewHolder.get(i).getv().findViewById(
						R.id.contact_row_tvContactName))
						.setText(AppData.ContactList.get(i).get(TAG_DISPLAYNAME));

				((TextView) objViewHolder.get(i).getv().findViewById(
						R.id.contact_row_txtEmail)).setText(AppData.ContactList
						.get(i).get(TAG_NO_OF_TOOL));
				((TextView) objViewHolder.get(i).getv().findViewById(
						R.id.contact_row_txtRole))
						.setText(AppData.ContactList.get(i).get(TAG_ROLENAME));
				((TextView) objViewHolder.get(i).getv().findViewById(
						R.id.contact_row_id))
						.setText(AppData.ContactList.get(i).get(TAG_CONATACTID));
				try {
					String url_image = AppData.ContactList.get(i).get(TAG_Image);
					// Takes the text after the last slash as the cache file name, so
					// ".../media/pic.jpg" gives "pic.jpg"; with no slash, lastIndexOf gives -1 and
					// the whole string is used.
					String name = url_image.substring(url_image
							.lastIndexOf("/") + 1);
					String path = IsFileExist(name);

					// An empty URL leaves the default image; otherwise a cached local file is
					// decoded directly and only a missing file falls back to the image fetcher.
					if (!url_image.equalsIgnoreCase("")) {
						if (path.equalsIgnoreCase("")) {
							AppData.mImageFetcher
									.loadImage(AppData.ContactList.get(i).get(
											TAG_Image),
											(ImageView) objViewHolder
													.get(i)
													.getv()
													.findViewById(
															R.id.contact_row_imgContactImgae));
						} else {
							try {
								Options options = new Options();
								// A sample size of 1 decodes the file at full resolution.
								options.inSampleSize = 1;
								options.inScaled = true;
								Bitmap bitMapImage = BitmapFactory.decodeFile(
										path, options);
								((ImageView) objViewHolder
										.get(i)
										.getv()
										.findViewById(
												R.id.contact_row_imgContactImgae))
										.setImageBitmap(bitMapImage);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					// A failure for one contact is logged and the loop moves on; that row was
					// already added, so it shows without an image.
					e.printStackTrace();
				}
			}
		}

	}

	// #################### call search tool engine ####################
	// pass textchangeListner to search value to search engine base on search
	// string
	public void Search() {
		// The watcher below and SearchEngine both read this field, so it must be assigned before
		// any text change.
		search = (EditText) getActivity().findViewById(R.id.edt_search);
		// The previous load's watcher is removed first, so the field is cleared before this call's
		// watcher is attached and no watcher filters with an older row array.
		search.removeTextChangedListener(searchWatcher);
		// With the old watcher removed, this reset fires no filtering.
		search.setText("");
		// An EditText is not a ViewGroup, so this only clears its background callback.
		unbindDrawables(getActivity().findViewById(R.id.edt_search));
		// Sized from the current list so each index the row loop writes exists.
		view = new View[AppData.ContactList.size()];
		search.addTextChangedListener(searchWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Both this and afterTextChanged filter on the current text, so one edit rebuilds
				// the same row set twice.
				SearchEngine(search.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				SearchEngine(search.getText().toString());

			}
		});

	}

	// #################### search engine ####################
	// search value and add into the list base on search value
	public void SearchEngine(String s_key) {
		// Rebuilds the container from scratch on each call; rows are reused from view, never
		// re-inflated.
		llblank.removeAllViews();

		for (int i = 0; i < AppData.ContactList.size(); i++) {

			String f_name = AppData.ContactList.get(i).get(TAG_DISPLAYNAME)
					.toLowerCase();

			// Case-insensitive prefix match on the display name: "jo" keeps "John Smith" but not
			// "Mary Jones", and an empty key keeps every row because startsWith("") is true.
			if (f_name.startsWith(s_key.toLowerCase())) {
				llblank.addView(view[i]);
			}

		}

	}

	// ##################### Asyntask class for LoadContactList
	// ################# //
	// #################### call serive and parse the json ####################
	public class LoadContactList extends AsyncTask<String, Void, String> {

		private ProgressDialog pDialog;

		@Override
		protected String doInBackground(String... params) {

			// The company is chosen only by the company_id query parameter appended to the base
			// URL.
			String url = AppData.ContactListURL + "?company_id="
					+ AppData.CompanyID;
			// The shared list is replaced before parsing, so a failed request or parse leaves it
			// empty or partly filled, and onPostExecute reads it as is.
			AppData.ContactList = new ArrayList<HashMap<String, String>>();
			JSONParser jparser = new JSONParser();
			Log.i("url for search contact", url);
			// Getting JSON from URL
			JSONObject jsonObj = jparser.getJSONFromUrl(url);
			try {

				// A missing key throws JSONException, which ends the loop; contacts parsed before
				// it stay in the list.
				posts = jsonObj.getJSONArray(TAG_POSTS);
				if (posts.length() > 0) {
					for (int i = 0; i < posts.length(); i++) {
						JSONObject c = posts.getJSONObject(i);
						String id = c.getString(TAG_CONATACTID);
						String username = c.getString(TAG_USERLOGIN);
						String rolename = c.getString(TAG_ROLENAME);
						String email = c.getString(TAG_EMAILID);
						String roleid = c.getString(TAG_ROLEID);
						String no_of_tool = c.getString(TAG_NO_OF_TOOL);
						String displayname = c.getString(TAG_DISPLAYNAME);
						String image_path = c.getString(TAG_Image);
						if (no_of_tool.equalsIgnoreCase("0")) {
							tool_cnt_flag = "1";
						}
						// Formats the count for display: "0" gives "0 tool", "1" gives "1 tool",
						// and "5" gives "5 tools".
						if (no_of_tool.equals("0")) {
							no_of_tool += " tool";

						} else if (no_of_tool.equals("1")) {
							no_of_tool += " tool";

						} else {
							no_of_tool += " tools";
						}

						HashMap<String, String> map = new HashMap<String, String>();

						map.put(TAG_CONATACTID, id);
						map.put(TAG_USERLOGIN, username);
						map.put(TAG_ROLENAME, rolename);
						map.put(TAG_EMAILID, email);
						map.put(TAG_ROLEID, roleid);
						map.put(TAG_NO_OF_TOOL, no_of_tool);
						map.put(TAG_DISPLAYNAME, displayname);
						map.put(TAG_Image, image_path);
						AppData.ContactList.add(map);
					}
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// The result is unused; onPostExecute reads AppData.ContactList instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			// Calls the fragment's LoadContactList method, not this task class of the same name,
			// on the UI thread once parsing is done.
			LoadContactList();
			pDialog.dismiss();
			// An empty list shows the no-items image and hides the search layout; otherwise the
			// reverse.
			if (AppData.ContactList.size() == 0) {
				imgNOTool.setVisibility(View.VISIBLE);
				LLSearchContact.setVisibility(View.GONE);
			} else {
				imgNOTool.setVisibility(View.GONE);
				LLSearchContact.setVisibility(View.VISIBLE);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shown before the background work starts and made non-cancelable, so it stays until
			// onPostExecute dismisses it.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading ...Please Wait");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

	}

	/**
	 * position indexes AppData.ContactList; the chosen contact's ID is passed to Search_tools as
	 * where_value with "URS.ID" as where.
	 */
	public void SearchContactsrowClick(View v, int position) {

		Bundle arguments = new Bundle();
		arguments.putString("where", "URS.ID");
		arguments.putString("where_value", AppData.ContactList.get(position)
				.get(TAG_CONATACTID));

		Search_tools tools = new Search_tools();
		// A fresh transaction is begun for each click because a transaction can be committed only
		// once.
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.LL_panel_Body, tools);
		// Adding to the back stack lets the back button return from the tools list to this contact
		// list.
		fragmentTransaction.addToBackStack(null);
		tools.setArguments(arguments);
		try {
			((ToolActivity) getActivity()).setObjectonSearch_tools(tools);
		} catch (Exception e) {
			e.printStackTrace();
		}

		fragmentTransaction.commit();

	}

	// Method to check it image is exist in device or not for the contact
	private String IsFileExist(String name) {

		// Looks for the name under tool/media on external storage, creating the directory if
		// missing; returns the absolute path if the file exists, or "" which LoadContactList
		// treats as not cached.
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = null;
		try {
			dir = new File(sdCard.getAbsolutePath() + "/tool/media/");
		} catch (Exception e) {

		}
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}

		File pathfile = new File(dir, name);
		Log.i("pathfile", pathfile.getAbsolutePath().toString());
		if (pathfile.exists()) {
			return pathfile.getAbsolutePath().toString();
		}
		return "";
	}
}
