/*
 * Collects a new contact's name, email, phone, role and optional photo, and posts them to the
 * server as a multipart form. When the fragment starts with a connection, LoadRoleList fetches the
 * company's roles in the background and fills AppData.RoleList and listRole in the same order;
 * setRoleList then binds the names to the spinner, whose selection writes the matching id to
 * AppData.RoleID. The photo path is shared through AppData.ContactimgURL: the gallery result sets
 * it, onStart previews it, and the upload attaches it. onCreate and onDetach reset that path to
 * empty, and a successful save sets it to null. The add button checks the fields and the email
 * format before AddContactAsyntask sends the form and reads a status code from the reply.
 */
package com.pelriria.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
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

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

/**
 * The host activity must be a ToolActivity; onAttach enforces this, and the loading dialog, header
 * search button and back navigation all cast getActivity() to it.
 */
public class Add_NewContact extends Fragment {
	/**
	 * Role names in the same order as the maps in AppData.RoleList, so one spinner position
	 * indexes both lists.
	 */
	List<String> listRole = new ArrayList<String>();
	/**
	 * Reassigned in onCreateView; that later value is the one the dialogs and Prefs messages are
	 * built with.
	 */
	Context context = getActivity();
	private RelativeLayout header_RL_rightPannel;
	private ImageButton header_ibtn_rightPannel2;
	private TextView headerTitle;
	private TextView header_tv_emailText;
	private Button btnAddContact;
	private EditText etPhone;
	private EditText etEmail;
	private EditText etName;
	private EditText etRole;
	private Button add_contact;
	private LinearLayout llblank;
	private View current_xml_view;
	private View[] view;
	private ArrayList<ViewHolderTool> objViewHolder;
	private static String file_path;
	private String st_com_id;
	private EditText search;
	private String result;
	ToolActivity obj1;
	Contact objContact;
	private Spinner roll_spin;

	/**
	 * c_name and c_mail are read once in onStart and passed on to the camera activity; later
	 * typing does not update them.
	 */
	private String c_name;
	private String c_mail;
	/**
	 * Name of the selected spinner role; setRoleList uses it to reselect that role after the list
	 * is rebound.
	 */
	private String role1;
	private Context ctx;

	/**
	 * Keys read from the server's JSON replies for both the role list and the add-contact result.
	 */
	private static final String TAG_RESULT = "result";
	JSONArray posts = null;
	private static final String TAG_ID = "id";
	private static final String TAG_NAME = "name";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_COMPANY_ID = "company_id";
	private static final String TAG_POSTS = "posts";
	private Bitmap bm;
	ImageView contactTapImg;
	String role, email, name, s1;
	private Bundle bundle;
	private String spinRollxt;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails fast with a clearer message when the fragment is attached to any other
			// activity type.
			obj1 = (ToolActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ToolActivity");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		current_xml_view = inflater.inflate(R.layout.add_new_contacts,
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
		AppData.ContactimgURL = "";
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStart() {
		super.onStart();

		DisplayHeader();
		try {
			((ToolActivity) getActivity()).activeContactIcon();
		} catch (Exception e) {
			e.printStackTrace();
		}
		btnAddContact = (Button) getActivity().findViewById(
				R.id.newContacts_btnAddContact);
		etPhone = (EditText) getActivity()
				.findViewById(R.id.newContacts_edtPhone);
		etEmail = (EditText) getActivity()
				.findViewById(R.id.newContacts_edtEmail);

		etName = (EditText) getActivity().findViewById(
				R.id.newContacts_edtName);
		etRole = (EditText) getActivity().findViewById(
				R.id.newContacts_edtRole);

		// These are snapshots taken when the fragment starts, so openCamera sends whatever the
		// fields held at that moment.
		c_name = etName.getText().toString();
		c_mail = etEmail.getText().toString();

		contactTapImg = (ImageView) getActivity().findViewById(
				R.id.newContacts_ivContactImg);
		roll_spin = (Spinner) getActivity().findViewById(
				R.id.newContacts_spinnerJobsite);

		// Clears a different global image path from the one this screen uploads, which is
		// AppData.ContactimgURL.
		AppData.imgURL = null;

		// Check for internet connection
		ConnectionDetector cd = new ConnectionDetector(getActivity());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		// Without a connection none of the listeners below are attached, so the image, button and
		// spinner stay inert and only the error dialog appears.
		if (isInternetPresent) {
			new LoadRoleList().execute();

			contactTapImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// let the user pick the image source: camera or gallery
					final Dialog dialog = new Dialog(context,
							R.style.FullHeightDialog);
					dialog.setContentView(R.layout.popupcamerdialog);

					ImageButton ibtnCross = (ImageButton) dialog
							.findViewById(R.id.popupCamera_ibtnCross);
					RadioGroup rdgTakeImage = (RadioGroup) dialog
							.findViewById(R.id.popupCamera_rdgCamera_Gallery);

					ibtnCross.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					rdgTakeImage
							.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(RadioGroup group,
										int checkedId) {

									// Choosing either option dismisses the dialog before leaving,
									// so it is not left on screen behind the camera or gallery.
									switch (checkedId) {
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

			btnAddContact.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					String strContactName = etName.getText().toString();

					String strContactEmail = etEmail.getText().toString();

					String strContactRole = etRole.getText().toString();

					// Name, email and phone must be non-empty; the role EditText is read but not
					// checked, since the role sent comes from the spinner.
					if (etName.getText().toString().equals("")
							|| etEmail.getText().toString().equals("")
							|| etPhone.getText().toString().equals("")) {
						Errormessage("All fields are mandatory.");
					} else {

						// The email format is checked before the connection, so a bad address
						// never triggers a network request.
						Boolean valid = isEmailValid(strContactEmail);
						if (valid) {

							// INTERNET CONNECTION CHECK
							ConnectionDetector cd = new ConnectionDetector(
									getActivity());
							Boolean isInternetPresent = cd
									.isConnectingToInternet();

							if (isInternetPresent) {
								new AddContactAsyntask().execute();
							} else {
								new Prefs(context)
										.Errormessage(
												"You don't have internet connection.",
												"Internet Problem");
							}
						} else {
							Errormessage("Email Id format is wrong.");
						}
					}
				}
			});

			roll_spin.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Works because LoadRoleList adds to RoleList and listRole in the same loop,
					// e.g. position 2 in the spinner is the third map's id.
					AppData.RoleID = AppData.RoleList.get(position).get(TAG_ID);
					role1 = parent.getItemAtPosition(position).toString();

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});

			// CHECK IMAGE
			try {
				// An empty or unreadable path makes decodeFile return null; the exception this
				// causes when scaling is caught below, and the placeholder image stays.
				if (AppData.ContactimgURL != null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 2 decodes at half width and height, e.g. 4000x3000 becomes
					// 2000x1500, which is then squeezed to a fixed 161x124 preview.
					options.inSampleSize = 2;
					options.inScaled = true;

					Bitmap bitMapImage = BitmapFactory.decodeFile(
							AppData.ContactimgURL, options);
					contactTapImg
							.setImageBitmap(Bitmap.createScaledBitmap(
									bitMapImage, 161, 124, false));
					contactTapImg.setScaleType(ScaleType.FIT_XY);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			new Prefs(context).Errormessage(
					"You don't have internet connection.", "Internet Problem");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		checkForUpdates();
		// Starts every new fragment instance with no photo chosen, so a path left from an earlier
		// contact is not reused.
		AppData.ContactimgURL = "";
	}

	public class AddContactAsyntask extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				
				// The field values are read again at execution time, so the upload uses the
				// current text rather than the onStart snapshot.
				String c_name 		= etName.getText().toString();
				String c_mail 		= etEmail.getText().toString();
				String c_phone 		= etPhone.getText().toString();
				
				MultipartEntity entity 		= new MultipartEntity();

		        HttpClient httpClient 		= new DefaultHttpClient();
		        HttpPost httpPost 			= new HttpPost(AppData.AddContactURL);

		        // The image part is added only for a non-empty path; otherwise the form is sent
		        // with text parts only.
		        if(AppData.ContactimgURL!=null && !AppData.ContactimgURL.equalsIgnoreCase("")){
			        FileBody image = new FileBody(new File(AppData.ContactimgURL));
			        entity.addPart("image_path", image);
		        }

		        entity.addPart("name", new StringBody(c_name));
		        entity.addPart("email", new StringBody(c_mail));
		        entity.addPart("contact_no", new StringBody(c_phone));
		        // role_id is whatever the spinner last selected, and company_id comes from the
		        // global app data.
		        entity.addPart("role_id", new StringBody(AppData.RoleID));
		        entity.addPart("company_id", new StringBody(AppData.CompanyID));
		        httpPost.setEntity(entity);
		
		        HttpResponse response 		= httpClient.execute(httpPost);
		        
		        Log.i("url for AddContact", AppData.ContactimgURL + " company_id " + AppData.CompanyID + " name " + c_name + " role_id " + AppData.RoleID );
		        Log.i("Check 1 ------------- ", c_mail + "-------- Test 1 ----" + AppData.ContactimgURL);
		        
		        // The raw response body is passed to onPostExecute; any exception above ends in
		        // returning null, which onPostExecute reports as a connection failure.
		        return EntityUtils.toString(response.getEntity());

			} catch (UnsupportedEncodingException e) {
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				Log.e("result", "result : " + e); 
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String resultStatus = null;

			try{	// hide the loading dialog
				((ToolActivity)getActivity()).ShowDefaultDialog(false, "Loading ...");
			}catch (Exception e) {
			}	
			try {
				// Treats null, an empty body and the literal text "null" alike, as no usable
				// reply.
				if (result != null && !result.equals("null") && !result.equals("") && !result.equals(null)) {
					try {
						JSONObject jobjResult = new JSONObject(result);
						JSONObject jobjPosts = jobjResult.getJSONObject(TAG_POSTS);
						resultStatus = jobjPosts.getString(TAG_RESULT);

					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("JSONException", "JSONException : " + e); 
					}

					// Status "1" means saved: the photo path is cleared and the screen goes back;
					// "2" means the email already exists; anything else is a generic error.
					if (resultStatus.equals("1")) {
						AppData.ContactimgURL = null;
						((ToolActivity) getActivity()).onBackPressed();
					} else if (resultStatus.equals("2")) {
						Errormessage("Email already added");
					} else {
						Errormessage("Sorry error occured.");
					}

				} else {
					new Prefs(context).Errormessage("Connection failed", "Internet Problem");
				}
			} catch (Exception e) {
				Log.e("result", "result : " + result); 
				new Prefs(context).Errormessage("Connection failed", "Internet Problem");
			}
		}

		@Override
		protected void onPreExecute() {
			// Shows the blocking loading dialog, which onPostExecute hides before handling the
			// result.
			super.onPreExecute();  
			((ToolActivity)getActivity()).ShowDefaultDialog(true, "Loading ...Please Wait");
		}
	}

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

	/**
	 * The camera screen gets the onStart snapshot of name and email, plus the selected role and a
	 * "from" marker; onStart previews whatever AppData.ContactimgURL holds when the fragment
	 * starts again.
	 */
	public void openCamera() {
		startActivity(new Intent(getActivity(), Capturecamera.class)
				.putExtra("name", c_name).putExtra("email", c_mail)
				.putExtra("role", role1).putExtra("from", "contact"));
	}

	public void openGallery() {
		Intent i = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 4 is the only case onActivityResult handles.
		startActivityForResult(i, 4);
	}

	private void DisplayHeader() {
		header_RL_rightPannel = (RelativeLayout) getActivity().findViewById(
				R.id.header_RL_rightPannel);
		header_ibtn_rightPannel2 = (ImageButton) getActivity().findViewById(
				R.id.header_ibtn_rightPannel2);

		headerTitle = (TextView) getActivity().findViewById(
				R.id.header_tv_Title);

		/* Events of header */
		header_RL_rightPannel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(getActivity(),
						"startActivity(new Intent(getActivity(),Add_NewTool.class))",
						Toast.LENGTH_SHORT).show();
			}
		});

		header_ibtn_rightPannel2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(getActivity(), "header_ibtn_rightPannel2",
						Toast.LENGTH_SHORT).show();
			}
		});

		headerTitle.setText("New Contact");

		// The condition is constant, so this block runs on every start, hiding and disabling the
		// right header controls and the activity's search button.
		if (true) { // visibility of header right button
			header_RL_rightPannel.setVisibility(View.GONE);
			header_RL_rightPannel
					.setBackgroundResource(R.drawable.addnewtool_btn);
			header_RL_rightPannel.setEnabled(false);
			header_ibtn_rightPannel2.setVisibility(View.GONE);
			((ToolActivity) getActivity()).VisibleSearchButton(false);
		}

	}

	/**
	 * Walks the tree depth-first, detaching each background's callback; children are visited
	 * before removeAllViews, so the loop still sees them.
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
	 * Blocks the calling thread for one second; an interrupt ends the sleep early and is ignored.
	 */
	private void tareaLarga() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
	}

	public class LoadRoleList extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Fresh lists on each run, so reloading roles replaces the previous entries instead of
			// appending to them.
			AppData.RoleList = new ArrayList<HashMap<String, String>>();
			listRole = new ArrayList<String>();
			JSONParser jParser = new JSONParser();

			// getting JSON Object from URL
			JSONObject json = jParser.getJSONFromUrl(AppData.RoleListURL
					+ "?company_id=" + AppData.CompanyID);

			try {
				// get JSONArray containing all the JSON objects
				posts = json.getJSONArray(TAG_POSTS);

				// looping through all the JSONs in the array
				if (posts.length() > 0) {
					for (int i = 0; i < posts.length(); i++) {
						JSONObject p = posts.getJSONObject(i);

						// saving each role's values in their
						// corresponding variables
						String id = p.getString(TAG_ID);
						String name = p.getString(TAG_NAME);
						String description = p.getString(TAG_DESCRIPTION);
						String company_id = p.getString(TAG_COMPANY_ID);

						// adding the role name to listRole
						listRole.add(name);

						// creating hashmap
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_NAME, name);
						map.put(TAG_ID, id);
						map.put(TAG_COMPANY_ID, company_id);
						AppData.RoleList.add(map);

					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Runs on the UI thread after the background work, so the spinner is bound only once
			// both lists are complete.
			setRoleList();
			try{		// hide the loading dialog
				((ToolActivity)getActivity()).ShowDefaultDialog(false, "Loading ...");
			}catch (Exception e) {
			}
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {	
				((ToolActivity)getActivity()).ShowDefaultDialog(true, "Loading ...Please Wait");
			} catch (Exception e) {
			}
		}

	}

	private void setRoleList() {
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item, listRole);

		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		roll_spin.setAdapter(dataAdapter);

		// setSelection is called only after setAdapter
		try {
			// getPosition returns -1 when role1 is null or not among the loaded names; any
			// exception from setSelection is logged and ignored.
			int pos = dataAdapter.getPosition(role1);
			roll_spin.setSelection(pos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a one-button alert in the app's own dialog style; only OK closes it, because touches
	 * outside are ignored.
	 */
	private void Errormessage(String string) {
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.alert);

		TextView txtAlertBody = (TextView) dialog.findViewById(R.id.alertBody);
		txtAlertBody.setText(string);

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

	private Boolean isEmailValid(String email) {
		Pattern pattern = Pattern
				.compile("^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+");

		return pattern.matcher(email).matches();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 4:
			// Ignores a cancelled pick or a result that carries no data.
			if (resultCode == Activity.RESULT_OK && null != data) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getActivity().getContentResolver()
						.query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// A missing DATA column gives a null path instead of an exception.
				String picturePath = columnIndex == -1 ? null : cursor.getString(columnIndex);
				// Stored even when null; the upload then skips the image part because of its null
				// check.
				AppData.ContactimgURL = picturePath;
				cursor.close();

				System.gc();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Same half-size decode as the onStart preview, keeping a large photo's memory use
				// down before it is scaled to 161x124.
				options.inSampleSize = 2;
				options.inScaled = true;

				Bitmap bitMapImage = BitmapFactory
						.decodeFile(picturePath, options);
				// No path or no image to decode leaves the preview as it is.
				if (bitMapImage == null)
					break;
				contactTapImg.setImageBitmap(Bitmap.createScaledBitmap(
						bitMapImage, 161, 124, false));
			}
			break;
		}
	}
}
