/*
 * An activity that shows a live camera preview and, when its button is pressed, takes one picture
 * and saves a screen snapshot to a file. The jpeg callback decodes the picture at half size and
 * rotates it by 90 or 270 degrees depending on camera_id. It then lays the result over the preview
 * in im2, and getScreen writes the whole preview frame as a timestamped JPEG. getScreen then asks
 * the media scanner to index that file and stores its path in AppData's static fields. The intent
 * extras read in onCreate choose which AppData field gets the path and which fragment the fallback
 * branches open. onCreate must run before the click, and getScreen must run after the click,
 * because it dismisses the dialog the click created.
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
import android.widget.Toast;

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

public class Capturecamera extends FragmentActivity {
	
	/**
	 * Progress dialog created by the capture button and dismissed in getScreen or onBackPressed.
	 */
	private ProgressDialog dialog;
	private LinearLayout layout;
	private List<String> list;
	private static final String TAG = "CameraDemo";

	private int current_camera = 2;
	private boolean inPreview = true;
	/**
	 * Passed to Preview to choose the camera; 0 makes jpegCallback rotate by 90 degrees, and any
	 * other value rotates by 270.
	 */
	private int camera_id = 0;
	/**
	 * Cleared by onBackPressed, so that onPause does not release the camera a second time after
	 * the back handler already has.
	 */
	private boolean release_camera = true;
	Button buttonClick, buttonClick2;
	/**
	 * Static, so every instance of this activity shares these objects; tasks and lifecycle methods
	 * reach the camera through preview.camera.
	 */
	public static Camera camera;
	public static Preview preview;
	public static ImageView im, im2;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	/**
	 * Filled from intent extras in onCreate and passed on as fragment arguments by the fallback
	 * branches of getScreen.
	 */
	String job1, assign1, status1, category1, txtBar, tname,txtContactId;
	/**
	 * from chooses between ContactimgURL and imgURL, and the value "1" in s1 selects the
	 * Add_NewContact route.
	 */
	String s1 = "", name, email, role,from = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_image);
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();

		// Each group of extras is read in its own try block, so that a missing extras bundle only
		// leaves that group unset instead of aborting onCreate.
		try {
			job1 = getIntent().getExtras().getString("Job");
			assign1 = getIntent().getExtras().getString("Assign");
			status1 = getIntent().getExtras().getString("Status");
			category1 = getIntent().getExtras().getString("catName");
			txtBar = getIntent().getExtras().getString("barcode");
			tname = getIntent().getExtras().getString("tname");

		} catch (Exception e1) {
		}
		try {
			name = getIntent().getExtras().getString("name");
			email = getIntent().getExtras().getString("email");
			role = getIntent().getExtras().getString("role");
			s1 = getIntent().getExtras().getString("1");

		} catch (Exception e1) {
			// Ensures the later s1 checks in getScreen see a non-null value when the extras are
			// missing.
			s1="";
		}
		try {
			from=getIntent().getExtras().getString("from");
			Toast.makeText(getApplicationContext(),from, Toast.LENGTH_SHORT).show();
			} catch (Exception e1) {
				
			}
		try {
			// getInt yields 0 when the key is absent, and the catch covers a missing bundle, so
			// the back camera rotation is the default.
			camera_id = getIntent().getExtras().getInt("camera_id");

		} catch (Exception e1) {
			camera_id = 0;
		}
		// Views are added in order preview, im2, im, and later children draw on top, so the
		// rotated still in im2 covers the live preview in the snapshot.
		preview = new Preview(this,camera_id);
		fl = (FrameLayout) findViewById(R.id.preview);
		fl.addView(preview);

		im = new ImageView(this);
		im2 = new ImageView(this);
		fl.addView(im2);
		fl.addView(im);
		buttonClick = (Button) findViewById(R.id.capture_image_buttonClick);
		buttonClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops a second capture while one is pending; nothing here re-enables the button,
				// since the activity finishes after saving.
				v.setEnabled(false);

				dialog = ProgressDialog.show(Capturecamera.this, "",
						"Capturing image. Please wait...", true);

				// The picture is requested off the main thread; the result arrives only through
				// jpegCallback, which ends in getScreen.
				TakePictureTask takePictureTask = new TakePictureTask();
				takePictureTask.execute();
			}
		});
	}

	FrameLayout fl;
	/**
	 * Captures what fl currently draws, which is the rotated still in im2 over the preview. It
	 * saves this to external storage under tool/media named by the current millisecond time, e.g.
	 * 12345.jpg, at JPEG quality 100.
	 */
	private void getScreen() {
		fl.setDrawingCacheEnabled(true);
		Bitmap b = fl.getDrawingCache();
		String file_path = null;
		try {
		
			String path = Environment.getExternalStorageDirectory().toString();
			File dir = new File(path, "/tool/media/");
			// mkdirs also creates any missing parent folders; its result is not checked, so a
			// failure shows up as an exception from FileOutputStream.
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			File myPath = new File(dir, String.format("%d.jpg",
					System.currentTimeMillis()));
			FileOutputStream fos = new FileOutputStream(myPath);
			try {
				b.compress(Bitmap.CompressFormat.JPEG, 100, fos);

				fos.flush();
			} finally {
				// Closing in finally releases the stream even when compress or flush throws.
				fos.close();
			}
			 // If writing fails, the path stays null, so AppData below gets no picture.
			 file_path = myPath.getAbsolutePath();
			// Runs the media scan on a background task, so the new file becomes visible to gallery
			// apps.
			new RefreshGallery().execute(file_path);

		} catch (Exception e) {
			e.printStackTrace();
		}

		dialog.dismiss();
		// Constant-first equals stays false for a null from, so a missing extra stores the path in
		// imgURL.
		if("contact".equals(from)){
			AppData.ContactimgURL=file_path;
		}else{
		AppData.imgURL=file_path;
		}
		try {
		// The branches below run only if finish throws. The path is then routed by from first, and
		// by s1 when from matches neither edit case.
		finish();
		} catch (Exception	 e) {
			if(from!=null){
				if (from.equals("edit_tool")) {
					String txtToolID = getIntent().getExtras().getString("TTOOLID");
				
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
				// A new transaction is begun each time, because a committed transaction cannot be
				// committed again.
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.LL_panel_Body, ObjEdit_Tools);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				return;
			}else if (from.equals("edit_contact")) {
				finish();
				AppData.ContactimgURL=file_path;
				String txtContactId = getIntent().getExtras().getString("CONATACTID");

				Edit_Contact ObjEdit_Contact = new Edit_Contact();
				Bundle arguments = new Bundle();
				arguments.putString("NAME", name);
				arguments.putString("ROLENAME", role);
				arguments.putString("CONATACTID", txtContactId);
				arguments.putString("EMAILID", email);
				arguments.putString("user_image_path_sd", file_path);
				ObjEdit_Contact.setArguments(arguments);
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.LL_panel_Body, ObjEdit_Contact);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				return;
				}
			}
			// A null s1 falls to the else below, which sets imgURL and finishes. A non-null s1
			// other than "1" does nothing further.
			if(s1!=null){
				if (s1.equals("1")) {
				finish();	
				AppData.ContactimgURL=file_path;
					Add_NewContact ObjAdd_Contact = new Add_NewContact();
					Bundle arguments = new Bundle();
					arguments.putString("name", name);
					arguments.putString("email", email);
					arguments.putString("role", role);
					arguments.putString("1", "1");
					arguments.putString("file_path", file_path);
					ObjAdd_Contact.setArguments(arguments);
					fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.LL_panel_Body, ObjAdd_Contact);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				} 
				
			}
			
			else
			{	
				AppData.imgURL=file_path;
				finish();
				}
		}
	}

	/**
	 * MediaScannerConnection.scanFile is itself asynchronous, and the completion listener here is
	 * empty, so this task only starts the scan.
	 */
	private class RefreshGallery extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... arg0) {

			MediaScannerConnection.scanFile(Capturecamera.this, new String[] { arg0[0] },
					null, new MediaScannerConnection.OnScanCompletedListener() {

						@Override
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
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
			Log.d(TAG, "onShutter'd");
		}

	};

	/** Handles data for raw picture */
	Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Log.d(TAG, "onPictureTaken - raw");

		}
	};

	/** Handles data for jpeg picture */
	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		// Called with the JPEG bytes after takePicture. inSampleSize 2 halves each side, so
		// 2560x1920 decodes to 1280x960, and a 90 degree turn makes it 960x1280. The rotated
		// bitmap is set as im2's background before getScreen snapshots the frame.
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Requests a collection before allocating the decoded bitmap.
			Runtime.getRuntime().gc();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 2;
			opts.inScaled = true;
			// 1 = 100% if you write 2 it means 1/2 = 50%
			b = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int w = b.getWidth();
			int h = b.getHeight();
			if (camera_id == 0) {
				Matrix mtx = new Matrix();
				mtx.postRotate(90);
				rotatedBMP = Bitmap.createBitmap(b, 0, 0, w, h, mtx, true);
				im2.setBackgroundDrawable(new BitmapDrawable(rotatedBMP));
			} else {
				Matrix mtx = new Matrix();
				mtx.postRotate(270);
				rotatedBMP = Bitmap.createBitmap(b, 0, 0, w, h, mtx, true);
				im2.setBackgroundDrawable(new BitmapDrawable(rotatedBMP));
			}
			getScreen();
		}
	};
	/**
	 * Held in fields so onDestroy can recycle them.
	 */
	private Bitmap b;
	private Bitmap rotatedBMP;

	private class LoadAddsGoogle extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {

		}

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

	}

	/**
	 * Requests the picture and then keeps this task's worker busy for three seconds; onPostExecute
	 * does nothing.
	 */
	private class TakePictureTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
		}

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
	}

	/**
	 * Stops and releases the camera on a separate thread, then sleeps three seconds before the
	 * task completes.
	 */
	private class Opencamerafrom extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {

		}

		@Override
		protected Void doInBackground(Void... params) {
			if (preview.camera != null) {
				Thread t = new Thread() {
					@Override
					public void run() {
						preview.camera.stopPreview();
						preview.camera.release();
					}
				};
				t.start();

			}
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Inserts a MediaStore row for tool/fileName on external storage marked as PNG, then writes
	 * the bitmap through the returned content URI. The 95 quality setting has no effect on PNG,
	 * which is lossless.
	 */
	private void saveFile(Bitmap bm, String fileName) {
		OutputStream outStream = null;

		ContentValues values = new ContentValues();

		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File(sdCard.getAbsolutePath() + "/tool");
		dir.mkdirs();
		File file = new File(dir, fileName);

		values.put(MediaStore.Images.Media.DATA, file.toString());
		values.put(MediaStore.Images.Media.TITLE, fileName);
		values.put(MediaStore.Images.Media.DATE_ADDED,
				System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

		Uri uri = this.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		try {
			outStream = this.getContentResolver().openOutputStream(uri);
			bm.compress(Bitmap.CompressFormat.PNG, 95, outStream);
			// Flush and close run only when compress succeeds; on an exception the stream is left
			// as is and the trace is printed.
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Queries the DATA column for the URI and returns its value from the first row; managedQuery
	 * ties the cursor to this activity's lifecycle.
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

		// Release happens on a new thread, so onPause returns without waiting for the camera.
		if (release_camera) {
			Thread t = new Thread() {
				@Override
				public void run() {
					preview.camera.release();

				}
			};
			t.start();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set before the onPause that follows finishing, so that callback skips its own release.
		release_camera = false;

		if (dialog != null) {
			dialog.dismiss();
		}

		if (preview.camera != null) {
			Thread t = new Thread() {
				@Override
				public void run() {
					preview.camera.stopPreview();
					preview.camera.release();
				}
			};
			t.start();

		}
		finish();

	}

	public void showdialog() {

	}

	/**
	 * Depth first, each child's background drawable callback is cleared before its parent removes
	 * all children.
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

		// Detaches every view under the root container before the bitmaps are recycled.
		unbindDrawables(findViewById(R.id.capture_image_main_coaintanier));
		System.gc();
		// Recycled bitmaps are nulled so that a second pass cannot recycle them again.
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
