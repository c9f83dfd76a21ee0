/*
 * Shows a live camera preview and, when the button is pressed, captures a photo and saves a
 * snapshot of the whole preview frame as a JPEG on external storage. A background task calls
 * takePicture, and the JPEG callback decodes the photo at half size, rotates it and sets it as the
 * background of an overlay view. getScreen then writes the frame layout's drawing cache to a file,
 * asks the media scanner to index it, and passes the path on based on the intent extras "from" and
 * "1". The static preview and camera are shared with the release threads, and release_camera keeps
 * onPause from releasing the camera after onBackPressed has already done so.
 */
package com.pelriria;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelriria.contacts.Add_NewContact;
import com.pelriria.contacts.Edit_Contact;
import com.pelriria.others.AppData;
import com.pelriria.tools.Edit_Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class Capture_Picture extends FragmentActivity {

	Button buttonClick, buttonClick2;
	public static Preview preview;
	public static Camera camera;
	public static ImageView im, im2;
	private int current_camera = 2;
	private static final String TAG = "CameraDemo";
	private boolean inPreview = true;
	/**
	 * Camera chosen by the caller and passed to Preview; 0 makes the JPEG callback rotate by 90
	 * degrees, and any other value by 270.
	 */
	private int camera_id = 0;
	private FrameLayout fl;
	private LinearLayout layout;
	private ProgressDialog dialog;
	/**
	 * Cleared by onBackPressed, which releases the camera itself, so that the onPause following
	 * its finish does not release it again.
	 */
	private boolean release_camera = true;
	String assign1, status1, category1, tname, job1, txtBar;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	
	/**
	 * When s1 equals "1", getScreen sends the saved path to Add_NewContact; when it is null, the
	 * path goes to AppData.imgURL.
	 */
	String name, role, email, s1="";
	/**
	 * Routing key read in getScreen: "edit_tool" or "edit_contact" opens the matching edit
	 * fragment and takes priority over s1.
	 */
	String from="";
	String txtContactId;
	private List<String> list;
	/**
	 * Kept as fields so onDestroy can recycle the decoded and rotated bitmaps.
	 */
	private Bitmap b,rotatedBMP;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.capture_image);
		
		//Getting the FragmentManager
		fragmentManager = getSupportFragmentManager();
		//Assigning to fragmentTransaction
		fragmentTransaction = fragmentManager.beginTransaction();

		// Each group of extras has its own try, so a missing Bundle (getExtras returning null)
		// only skips that group; a missing key just leaves the field null.
		try {
			job1 = getIntent().getExtras().getString("Job");
			assign1 = getIntent().getExtras().getString("Assign");
			status1 = getIntent().getExtras().getString("Status");
			category1 = getIntent().getExtras().getString("catName");
			txtBar = getIntent().getExtras().getString("barcode");
			tname = getIntent().getExtras().getString("tname");

		} catch (Exception e) {
		}

		try {
			name = getIntent().getExtras().getString("name");
			email = getIntent().getExtras().getString("email");
			role = getIntent().getExtras().getString("role");
			s1 = getIntent().getExtras().getString("1");
		} catch (Exception e) {
			// If the intent has no extras, getExtras() returns null and the NullPointerException
			// lands here; s1 becomes null, as with extras that lack "1".
			s1=null;
		}
		
		try {
			from = getIntent().getExtras().getString("from");
		} catch (Exception e) {
			
		}
		
		// getInt gives 0 for an absent key, and the catch also falls back to 0, so the default is
		// always camera 0.
		try {
			camera_id = getIntent().getExtras().getInt("camera_id");
		} catch (Exception e) {
			camera_id = 0;
		}

		// The preview is added first, so in the FrameLayout the two image views added after it
		// draw on top; im is added last and sits above im2.
		preview = new Preview(this,camera_id);
		fl = (FrameLayout) findViewById(R.id.preview);
		fl.addView(preview);
	
		im = new ImageView(this);
		im2 = new ImageView(this);
		 
		fl.addView(im2);
		fl.addView(im);
	 
		buttonClick = (Button) findViewById(R.id.capture_image_buttonClick);
		buttonClick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabling the button blocks a second capture while one is running; this class
				// never re-enables it.
				v.setEnabled(false);
				dialog = ProgressDialog.show(Capture_Picture.this, "",
						"Capturing image. Please wait...", true);
				TakePictureTask take_picture = new TakePictureTask();
				take_picture.execute();
				
			}
		});

	}

	/**
	 * Calls takePicture off the UI thread, then sleeps three seconds; the saved file is produced
	 * by the callbacks, not by this task's result.
	 */
	private class TakePictureTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			preview.camera.takePicture(shutterCallback, rawCallback,
					jpegCallback);
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

	}

	/**
	 * The shutter and raw callbacks only log; the work happens in jpegCallback.
	 */
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
			Log.d(TAG, "onShutter'd");
		}
	};
	Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			Log.d(TAG, "onPictureTaken - raw");
		}
	};

	/**
	 * Decodes with inSampleSize 2, so each side is halved, e.g. a 2592x1944 JPEG becomes 1296x972;
	 * a 90 or 270 degree rotation then gives 972x1296. The result becomes im2's background before
	 * getScreen captures the frame.
	 */
	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			
			Runtime.getRuntime().gc();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			options.inScaled = true;
			b = BitmapFactory.decodeByteArray(data, 0,
					data.length,options);

			
			int w = b.getWidth();
			int h = b.getHeight();

			// Back camera (id 0) needs 90 degrees, the other one 270
			if (camera_id == 0) {

				Matrix mtx = new Matrix();
				mtx.postRotate(90);
				rotatedBMP = Bitmap.createBitmap(b, 0, 0, w, h, mtx,
						true);
				im2.setBackgroundDrawable(new BitmapDrawable(rotatedBMP));

			} else {

				Matrix mtx = new Matrix();
				mtx.postRotate(270);
				rotatedBMP = Bitmap.createBitmap(b, 0, 0, w, h, mtx,
						true);

				im2.setBackgroundDrawable(new BitmapDrawable(rotatedBMP));
			}
			getScreen();
		}
	};

	private void getScreen() {

		// The snapshot is the frame layout's drawing cache, so it holds whatever the layout draws,
		// not the raw camera bytes; this local b hides the field b, so onDestroy does not recycle
		// it.
		fl.setDrawingCacheEnabled(true);
		Bitmap b = fl.getDrawingCache();                                                  

		String file_path = null;
		try {
			String path = Environment.getExternalStorageDirectory().toString();
			// Files go into "tool/media" under the external storage root, which is created when it
			// is not already a directory.
			File dir = new File(path, "/tool/media/");
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			// The file name is the current millisecond clock value plus ".jpg".
			File myPath = new File(dir, String.format("%d.jpg",
					System.currentTimeMillis()));

			FileOutputStream fos = new FileOutputStream(myPath);
			// The finally block closes the stream even when compress or flush throws; quality 100
			// is the highest JPEG setting.
			try {
				b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}

			String imagePath = myPath.getAbsolutePath();

			// Hands the finished file to the media scanner on a background task so gallery apps
			// can list it.
			RefreshGallery myTask = new RefreshGallery();
			myTask.execute(imagePath);

			file_path = imagePath;

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The dialog is dismissed even if saving failed; in that case file_path stays null, so
		// no picture is handed on.
		dialog.dismiss();

		// "from" is checked before s1; both edit routes return, so s1 is ignored for them.
		if (from != null) {
			if (from.equals("edit_tool")) {
				// Opens Edit_Tools with the new image path plus the tool fields read in onCreate,
				// each under the T-prefixed key the fragment reads.
				String txtToolID= getIntent().getExtras().getString("TTOOLID");
				finish();
				AppData.imgURL = file_path;
				Edit_Tools ObjEdit_Tools = new Edit_Tools();
				Bundle arguments = new Bundle();
				arguments.putString("user_image_path", file_path);
				arguments.putString("TTOOLID", txtToolID);
				arguments.putString("TJOBSITE", job1);
				arguments.putString("TASSIGN", assign1);
				arguments.putString("TSTATUS", status1);
				arguments.putString("TCATID", category1);
				arguments.putString("TNAME", tname);
				arguments.putString("TBARCODE", txtBar);
				
				ObjEdit_Tools.setArguments(arguments);
				// Each route begins a fresh transaction; the one begun in onCreate is never
				// committed.
				fragmentTransaction = fragmentManager.beginTransaction();                                       
				fragmentTransaction.replace(R.id.LL_panel_Body,
					ObjEdit_Tools);
				fragmentTransaction.addToBackStack(null);
				//Committing the transaction
				fragmentTransaction.commit();
				return;
				
			}
			
			else if (from.equals("edit_contact")) {
				 // Opens Edit_Contact with the contact fields from onCreate and stores the path in
				 // AppData.ContactimgURL; the contact id is read from the extras here.
				 finish();
				 AppData.ContactimgURL = file_path;
				 String txtContactId= getIntent().getExtras().getString("CONATACTID");
				 Edit_Contact ObjEdit_Contact=new Edit_Contact();
				 Bundle arguments = new Bundle();
					arguments.putString("NAME", name);
					arguments.putString("ROLENAME", role);
					arguments.putString("CONATACTID", txtContactId);
					arguments.putString("EMAILID", email);
					arguments.putString("user_image_path_sd", file_path);
					ObjEdit_Contact.setArguments(arguments);
					fragmentTransaction = fragmentManager.beginTransaction();                                       
					fragmentTransaction.replace(R.id.LL_panel_Body,
					ObjEdit_Contact);
					fragmentTransaction.addToBackStack(null);
					//Committing the transaction
					fragmentTransaction.commit();
					return;

			}
			
		}
		
		// With s1 "1" the path goes to Add_NewContact and AppData.ContactimgURL; with s1 null it
		// goes to AppData.imgURL; any other s1 value leaves the activity open.
		if (s1 != null) {
			if (s1.equals("1")) {
				finish();
				AppData.ContactimgURL = file_path;
				Add_NewContact ObjAdd_NewContact=new Add_NewContact();
				Bundle arguments = new Bundle();
				arguments.putString("name", name);
				arguments.putString("email", email);
				arguments.putString("role", role);
				arguments.putString("1", "1");
				arguments.putString("file_path", file_path);
				ObjAdd_NewContact.setArguments(arguments);
				fragmentTransaction = fragmentManager.beginTransaction();                                       
				fragmentTransaction.replace(R.id.LL_panel_Body,
				ObjAdd_NewContact);
				fragmentTransaction.addToBackStack(null);
				//Committing the transaction
				fragmentTransaction.commit();
			}

		}else{
			AppData.imgURL = file_path;
			finish();
		}

	}

	/**
	 * Scans one path, passed as the first argument, with a null MIME type, so the scanner infers
	 * the type from the file extension; the completion listener does nothing.
	 */
	private class RefreshGallery extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... arg0) {
			MediaScannerConnection.scanFile(Capture_Picture.this,
					new String[] { arg0[0] }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
					});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Inserts a MediaStore row whose DATA column points to fileName under "tool" on external
	 * storage, then writes the bitmap as PNG through the content resolver stream for that row; PNG
	 * is lossless, so the quality value 95 has no effect.
	 */
	private void saveFile(Bitmap bm, String fileName) {

		final String path = fileName;

		ContentValues values = new ContentValues();
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File(sdCard.getAbsolutePath() + "/tool");
		dir.mkdirs();
		File file = new File(dir, path);
		String fullpath = file.toString();
		values.put(MediaStore.Images.Media.DATA, fullpath);
		values.put(MediaStore.Images.Media.TITLE, path);
		values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		try {
			OutputStream outStream = getContentResolver().openOutputStream(uri);
			bm.compress(Bitmap.CompressFormat.PNG, 95, outStream);
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the DATA column of the first row for the given content URI; managedQuery ties the
	 * cursor to this activity's lifecycle.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the camera on a separate thread so onPause does not wait for it.
		if (release_camera) {
			Thread td = new Thread() {
				@Override
				public void run() {
					preview.camera.release();
				}
			};
			td.start();

		}

	}

	private class LoadAddsGoogle extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after super.onBackPressed but before the pause it triggers, so only this method
		// releases the camera.
		release_camera = false;	
		
		if(dialog!=null){
			dialog.dismiss();
		}
		
		// Stops the preview before releasing, on a separate thread, and only when Preview holds a
		// camera.
		if (preview.camera != null) {
			Thread td = new Thread() {
				@Override
				public void run() {
					preview.camera.stopPreview();
					preview.camera.release();
				}
			};
			td.start();
		}

		finish();
	}

	/**
	 * Stops and releases the preview camera on another thread, then sleeps three seconds.
	 */
	private class Opencamerafrom extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (preview.camera != null) {
				Thread td = new Thread() {
					@Override
					public void run() {
						preview.camera.stopPreview();
						preview.camera.release();
					}
				};
				td.start();
			}

			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}

	public void showdialog() {

	}
	
	/**
	 * Walks the view tree depth first: each background drawable loses its callback, and each group
	 * is emptied only after all its children are processed.
	 */
	private void unbindDrawables(View view) {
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

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		// Unbinds the whole screen from the root container before recycling the bitmaps that were
		// drawn as backgrounds.
		unbindDrawables(findViewById(R.id.capture_image_main_coaintanier));
		System.gc();
		
		if (b != null) {
			b.recycle();
			b = null;
			System.gc();
			Runtime.getRuntime().gc();
		}
		if (rotatedBMP != null) {
			rotatedBMP.recycle();
			rotatedBMP = null;
			System.gc();
		}
		

	}
	

}
