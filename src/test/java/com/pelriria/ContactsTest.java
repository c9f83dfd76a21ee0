/*
 * Drives the Contacts section end to end: listing, details, calling, adding with a camera photo,
 * editing with a gallery photo and deleting, each with its refusals. company() sets up the admin,
 * Bob and Carl at the service, and contactsScreen signs in and opens Contacts through the bottom
 * bar, returning a controller so tests can send the screen to the background and bring it back.
 * The camera and the gallery are replaced: CameraDevice makes takePicture deliver a solid-colour
 * JPEG on the main looper, and Gallery answers every query with the file in its static path.
 * showsPhoto recognises that colour at the centre of an image view, and settle waits out the
 * loading dialogs of web calls.
 */
package com.pelriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import com.pelriria.others.AppData;
import com.pelriria.register.Login;

import stubserver.Mailbox;

/** Contacts: list, details, call, add (camera photo), edit (gallery photo), delete. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ContactsTest.CameraDevice.class)
public class ContactsTest extends AppRun {

	/**
	 * Every setup post appends its script name to this prefix.
	 */
	static final String WS = "https://service-host.example/webservice/";
	/**
	 * Every fake photo has this colour; showsPhoto accepts each channel within 12 of 200, 30 and
	 * 40, which leaves room for JPEG loss.
	 */
	static final int PHOTO = Color.rgb(200, 30, 40);
	/**
	 * Counter that, together with nanoTime, keeps the generated addresses distinct.
	 */
	static int mails;

	// ---- the data a company starts with: Bob (Manager, two tools), Carl (Worker, no number, a jobsite's incharge)

	static Account company() throws Exception {
		Account a = newCompany("Contacts Co");
		String bob = contact(a, "Bob", "5551234", "2");
		String carl = contact(a, "Carl", "", "3");
		// Both tools are assigned to Bob, and nanoTime makes each barcode unique.
		post(WS + "tooladd.php", "tool_name", "Drill", "barcode", "D" + System.nanoTime(), "assigned", bob, "company_id", a.companyId);
		post(WS + "tooladd.php", "tool_name", "Hammer", "barcode", "H" + System.nanoTime(), "assigned", bob, "company_id", a.companyId);
		// Carl is in charge of the jobsite, so his jobsite count is 1.
		post(WS + "jobsiteadd.php", "jobsite", "Pier", "address", "Mumbai", "jobsite_incharge_id", carl, "company_id", a.companyId, "user_id", a.userId);
		return a;
	}

	static String contact(Account a, String name, String phone, String role) throws Exception {
		// Returns the id the service gave the new contact.
		return new JSONObject(post(WS + "user-registration.php", "name", name, "email", email(name), "contact_no", phone, "role_id", role,
				"company_id", a.companyId)).getJSONObject("posts").getString("id");
	}

	static String email(String name) {
		// For example, the first call with "Bob" gives an address starting with "bob1.".
		return name.toLowerCase() + (++mails) + "." + System.nanoTime() + "@example.com";
	}

	/** The company's contacts as the web service lists them. */
	static JSONObject stored(Account a, String name) throws Exception {
		// Returns the first contact whose display_name matches, or null, which the delete test
		// uses to show that a contact is gone.
		JSONArray posts = new JSONObject(post(WS + "contacts.php", "company_id", a.companyId)).getJSONArray("posts");
		for (int i = 0; i < posts.length(); i++) {
			if (posts.getJSONObject(i).getString("display_name").equals(name)) {
				return posts.getJSONObject(i);
			}
		}
		return null;
	}

	// ---- running the screens

	/** Waits until no loading dialog shows. */
	static void settle() throws InterruptedException {
		// Only ProgressDialogs block; alert dialogs may stay open.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	/** Logs in from the start and opens Contacts; the controller can send the screen to the background and back. */
	static ActivityController<ToolActivity> contactsScreen(Account a) throws Exception {
		Login login = (Login) start();
		type(login, R.id.login_edtEmail, a.email);
		type(login, R.id.login_edtPassword, a.password);
		click(login, R.id.login_btnLogin);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// ToolActivity is built through a controller instead of next, so the tests can drive its
		// lifecycle.
		ActivityController<ToolActivity> screen = Robolectric.buildActivity(ToolActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		click(screen.get(), R.id.bottom_bar_imgicon_contacts);
		settle();
		// The title shows that the Contacts fragment has loaded.
		assertEquals("Contacts", text(screen.get(), R.id.header_tv_Title));
		return screen;
	}

	static ToolActivity contacts(Account a) throws Exception {
		return contactsScreen(a).get();
	}

	/** The shown rows of the list (llblank), by the text of the view nameId. */
	static View row(Activity a, int nameId, String name) {
		// Returns the first row whose nameId text equals name, or null; every row must contain
		// nameId.
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.llblank);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (((TextView) rows.getChildAt(i).findViewById(nameId)).getText().toString().equals(name)) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int rows(Activity a) {
		// Counts only the rows shown, so it reflects the search filter.
		return ((ViewGroup) a.findViewById(R.id.llblank)).getChildCount();
	}

	static void answerDialog(int button) {
		// Fails when the button has no click listener.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(button).performClick());
	}

	/** Picks the camera or the gallery in the picture dialog that tapping a photo opens. */
	static void pictureFrom(Activity a, int photoId, int source) {
		// Only setChecked is called, so the app must act from the radio button's check change.
		click(a, photoId);
		((RadioButton) ShadowDialog.getLatestDialog().findViewById(source)).setChecked(true);
	}

	static void role(Activity a, int spinnerId, String name) throws InterruptedException {
		// The spinner's roles arrive from the service, so it is empty at first.
		Spinner s = (Spinner) a.findViewById(spinnerId);
		waitFor(() -> s.getCount() > 0);
		// If no entry matches, the final wait times out.
		for (int i = 0; i < s.getCount(); i++) {
			if (s.getItemAtPosition(i).equals(name)) {
				s.setSelection(i);
			}
		}
		waitFor(() -> name.equals(s.getSelectedItem()));
	}

	/** A solid-colour photo file, as the gallery holds one. */
	static String photoFile() throws Exception {
		// The temp file is removed when the JVM exits.
		File f = File.createTempFile("photo", ".jpg");
		f.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(jpeg());
		}
		return f.getAbsolutePath();
	}

	static byte[] jpeg() {
		// A 320 by 240 bitmap filled with the photo colour, compressed at quality 95.
		Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		b.eraseColor(PHOTO);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/** True when the image view shows the photo (its centre has the photo's colour). */
	static boolean showsPhoto(ImageView v) {
		// Any drawable that is not a bitmap, such as a placeholder, counts as no photo.
		Drawable d = v.getDrawable();
		if (!(d instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		// Only the centre pixel is read, e.g. (160, 120) for a 320 by 240 photo.
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Math.abs(Color.red(c) - 200) < 12 && Math.abs(Color.green(c) - 30) < 12 && Math.abs(Color.blue(c) - 40) < 12;
	}

	/** Waits for the photo to show; the image loader hands its results on after a delay on the clock. */
	static void waitForPhoto(ImageView v) throws InterruptedException {
		waitFor(() -> {
			// Each poll also moves the clock 250 ms so the loader's delayed posts run; waitFor
			// alone idles without moving time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return showsPhoto(v);
		});
	}

	/** The phone's camera: delivers a photo on the main thread, as Android's camera does. */
	@Implements(Camera.class)
	public static class CameraDevice extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Posting instead of calling makes the picture arrive after takePicture returns; the
			// shutter and raw callbacks are not called.
			new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(jpeg(), null));
		}
	}

	/** The gallery's media store: every picked picture is the file in path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by a test before a pick; null makes the query return a row without a file path.
		 */
		static String path;

		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// One row with one DATA column, whatever the uri or selection.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri uri) { return "image/jpeg"; }

		/**
		 * Inserts, deletes and updates change nothing.
		 */
		public Uri insert(Uri uri, ContentValues values) { return null; }

		public int delete(Uri uri, String selection, String[] args) { return 0; }

		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	// ---- the jobs

	/** Job 1: every contact with name, role, tool and jobsite counts; prefix filter; no call without a number. */
	@Test
	public void listShowsContacts() throws Exception {
		Account a = company();
		ToolActivity main = contacts(a);
		// The admin, Bob and Carl.
		assertEquals(3, rows(main));
		View bob = row(main, R.id.contact_row_tvContactName, "Bob");
		View carl = row(main, R.id.contact_row_tvContactName, "Carl");
		assertEquals("Manager", rowText(bob, R.id.contact_row_txtRole));
		// The view with the email's id shows the tool count: "2 tools" for Bob, "0 tool" for Carl.
		assertEquals("2 tools", rowText(bob, R.id.contact_row_txtEmail));
		assertEquals("0", rowText(bob, R.id.contact_row_txtJobsitecount));
		assertEquals("Worker", rowText(carl, R.id.contact_row_txtRole));
		assertEquals("0 tool", rowText(carl, R.id.contact_row_txtEmail));
		assertEquals("1", rowText(carl, R.id.contact_row_txtJobsitecount));
		// The call button is enabled only for a contact with a number.
		assertTrue(bob.findViewById(R.id.call).isEnabled());
		assertFalse(carl.findViewById(R.id.call).isEnabled());

		// Filtering by "C" leaves only Carl.
		type(main, R.id.edt_search, "C");
		assertEquals(1, rows(main));
		assertTrue(row(main, R.id.contact_row_tvContactName, "Carl") != null);
		// Clearing the filter brings all three rows back.
		type(main, R.id.edt_search, "");
		assertEquals(3, rows(main));
	}

	/** Jobs 2 and 3: a contact's details with the tools assigned, filterable; calls from the list and the details. */
	@Test
	public void detailsAndCall() throws Exception {
		Account a = company();
		ActivityController<ToolActivity> screen = contactsScreen(a);
		ToolActivity main = screen.get();
		// The call intent is only recorded, not opened.
		assertTrue(row(main, R.id.contact_row_tvContactName, "Bob").findViewById(R.id.call).performClick());
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The tel uri carries Bob's number.
		assertEquals("tel:5551234", call.getDataString());

		assertTrue(row(main, R.id.contact_row_tvContactName, "Bob").performClick());
		settle();
		assertEquals("Contact Details", text(main, R.id.header_tv_Title));
		assertEquals("Bob", text(main, R.id.contactDetail_row_tvContactName));
		// The email shown must be the one the service stored for Bob.
		assertEquals(stored(a, "Bob").getString("user_email"), text(main, R.id.contactDetails_row_txtEmail));
		assertEquals("2 tools assigned", text(main, R.id.contactDetails_row_txtRole));
		// One row for each of Bob's two tools.
		assertEquals(2, rows(main));
		// Lower-case "h" leaves only Hammer.
		type(main, R.id.edt_search, "h");
		assertEquals(1, rows(main));
		assertTrue(row(main, R.id.contact_details_row_txtJobsitesName, "Hammer") != null);
		// back from another app after a third tool was given to Bob: the list reloads whole
		post(WS + "tooladd.php", "tool_name", "Saw", "barcode", "S" + System.nanoTime(), "assigned", stored(a, "Bob").getString("ID"), "company_id", a.companyId);
		// Neither Saw nor Drill contains "h", so three rows show that the filter is not applied
		// again after the reload.
		screen.pause().stop().restart();
		screen.resume();
		settle();
		assertEquals(3, rows(main));

		// The details screen calls the same number.
		click(main, R.id.RLCall);
		call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5551234", call.getDataString());
	}

	/**
	 * Job 4: add a Worker with a photo from the camera screen; the list shows it with its photo; the mailed
	 * password logs the new user in, who has the Worker's permissions (no adding users).
	 */
	@Test
	public void addContactWithCameraPhoto() throws Exception {
		Account a = company();
		ActivityController<ToolActivity> screen = contactsScreen(a);
		ToolActivity main = screen.get();
		// The header's right panel opens New Contact.
		click(main, R.id.header_RL_rightPannel);
		settle();
		assertEquals("New Contact", text(main, R.id.header_tv_Title));
		role(main, R.id.newContacts_spinnerJobsite, "Worker");

		// Choosing the camera starts Capturecamera; the intent is only recorded.
		pictureFrom(main, R.id.newContacts_ivContactImg, R.id.popupCamera_rdbtnCamera);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Capturecamera.class.getName(), intent.getComponent().getClassName());
		// The main screen is paused and stopped while the camera screen is in front, as on a
		// device.
		screen.pause().stop();
		ActivityController<Capturecamera> camera = Robolectric.buildActivity(Capturecamera.class, intent).setup();
		// The capture button calls takePicture, CameraDevice posts the JPEG, and the camera screen
		// then finishes.
		click(camera.get(), R.id.capture_image_buttonClick);
		waitFor(() -> camera.get().isFinishing());
		camera.pause().stop().destroy();
		// Bringing the main screen back must show the captured photo.
		screen.restart().resume();
		settle();
		assertTrue(showsPhoto((ImageView) main.findViewById(R.id.newContacts_ivContactImg)));

		String mail = email("Dora");
		type(main, R.id.newContacts_edtName, "Dora");
		type(main, R.id.newContacts_edtEmail, mail);
		type(main, R.id.newContacts_edtPhone, "5559876");
		click(main, R.id.newContacts_btnAddContact);
		settle();
		assertEquals("Contacts", text(main, R.id.header_tv_Title));
		View dora = row(main, R.id.contact_row_tvContactName, "Dora");
		assertEquals("Worker", rowText(dora, R.id.contact_row_txtRole));
		// The row's photo comes through the image loader, which needs the clock moved.
		waitForPhoto((ImageView) dora.findViewById(R.id.contact_row_imgContactImgae));

		// An account for the new user, with the password the service mailed.
		Account user = new Account();
		user.email = mail;
		user.password = Mailbox.lastValue(mail, "Password");
		ToolActivity hers = contacts(user);
		// The Worker sees the same four contacts.
		assertEquals(4, rows(hers));
		click(hers, R.id.header_RL_rightPannel);
		// A Worker may not add users, so the add button shows the refusal.
		assertEquals("You are not authorized to access this facility", alert());

		// the other capture screen, opened without extras, hands its picture on and closes
		Capture_Picture bare = Robolectric.buildActivity(Capture_Picture.class).setup().get();
		click(bare, R.id.capture_image_buttonClick);
		waitFor(() -> bare.isFinishing());
		// The capture leaves the picture's path, ending in .jpg, in AppData.imgURL.
		assertTrue(AppData.imgURL.endsWith(".jpg"));
	}

	/** Job 4's checks: every field, the email's format, an email already used. */
	@Test
	public void addContactChecks() throws Exception {
		Account a = company();
		ToolActivity main = contacts(a);
		click(main, R.id.header_RL_rightPannel);
		settle();
		Robolectric.setupContentProvider(Gallery.class, "media");
		// A null path stands for a picked picture without a file.
		Gallery.path = null;
		pictureFrom(main, R.id.newContacts_ivContactImg, R.id.popupCamera_rdbtnGallery);
		// receiveResult hands the pick result straight to the screen.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		type(main, R.id.newContacts_edtName, "Ed");
		// The phone is left empty, so the mandatory-fields alert shows.
		type(main, R.id.newContacts_edtEmail, "ed@example.com");
		click(main, R.id.newContacts_btnAddContact);
		assertEquals("All fields are mandatory.", alert());
		answerDialog(R.id.alertbtnOK);
		type(main, R.id.newContacts_edtPhone, "5550000");
		// The phone is now filled, so only the bad address is refused.
		type(main, R.id.newContacts_edtEmail, "ed.example.com");
		click(main, R.id.newContacts_btnAddContact);
		assertEquals("Email Id format is wrong.", alert());
		answerDialog(R.id.alertbtnOK);
		// Bob's address is already in use, which the service reports.
		type(main, R.id.newContacts_edtEmail, stored(a, "Bob").getString("user_email"));
		click(main, R.id.newContacts_btnAddContact);
		settle();
		assertEquals("Email already added", alert());
		// Still three contacts, so none of the refused attempts added one.
		assertEquals(3, new JSONObject(post(WS + "contacts.php", "company_id", a.companyId)).getJSONArray("posts").length());
	}

	/**
	 * Job 5, after a visit to New Contact and a photo left unsaved on Bob's edit screen: edit name, email, phone,
	 * role and photo (gallery, the phone typed first); a refused save keeps the photo; the details show the new values.
	 */
	@Test
	public void editContactWithGalleryPhoto() throws Exception {
		Account a = company();
		ActivityController<ToolActivity> screen = contactsScreen(a);
		ToolActivity main = screen.get();
		click(main, R.id.header_RL_rightPannel);
		settle();
		// Back from New Contact returns to the list.
		main.onBackPressed();
		settle();
		Robolectric.setupContentProvider(Gallery.class, "media");
		// A real photo file for the pick on Bob's edit screen.
		Gallery.path = photoFile();
		Uri picked = Uri.parse("content://media/external/images/media/7");
		assertTrue(row(main, R.id.contact_row_tvContactName, "Bob").performClick());
		settle();
		click(main, R.id.header_RL_rightPannel);
		settle();
		// The pick is made on Bob's edit screen.
		pictureFrom(main, R.id.edtContacts_ivToolImgNOIMG, R.id.popupCamera_rdbtnGallery);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
		// the photo deleted in the gallery meanwhile
		screen.pause().stop();
		// The picked file is deleted while the screen is in the background; coming back must show
		// no alert.
		new File(Gallery.path).delete();
		screen.restart();
		screen.resume();
		settle();
		assertEquals(null, dialogText(R.id.alertBody));
		// Two Backs lead from the edit screen through the details to the list, leaving Bob's photo
		// unsaved.
		main.onBackPressed();
		settle();
		main.onBackPressed();
		settle();

		assertTrue(row(main, R.id.contact_row_tvContactName, "Carl").performClick());
		settle();
		click(main, R.id.header_RL_rightPannel);
		settle();
		assertEquals("Edit Contact", text(main, R.id.header_tv_Title));
		assertEquals("Carl", text(main, R.id.edtContacts_edtName));
		assertEquals("Worker", ((Spinner) main.findViewById(R.id.edtContacts_spinnerJobsite)).getSelectedItem());
		// Carl has no photo, so the placeholder view shows.
		assertTrue(main.findViewById(R.id.edtContacts_ivToolImgNOIMG).isShown());
		// A pick without a file leaves the placeholder shown.
		Gallery.path = null;
		pictureFrom(main, R.id.edtContacts_ivToolImgNOIMG, R.id.popupCamera_rdbtnGallery);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(main.findViewById(R.id.edtContacts_ivToolImgNOIMG).isShown());
		// A new file, so that the next pick has a real photo.
		Gallery.path = photoFile();

		// the gallery's screen covers this one; on SDK 35 the result comes after onStart
		type(main, R.id.newContacts_edtPhone, "5552222");
		// The phone is typed before the pick and must survive both the pick and the lifecycle
		// steps.
		pictureFrom(main, R.id.edtContacts_ivToolImgNOIMG, R.id.popupCamera_rdbtnGallery);
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The result is delivered between restart and resume.
		screen.pause().stop().restart();
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		screen.resume();
		settle();
		assertEquals("5552222", text(main, R.id.newContacts_edtPhone));
		// After a real pick the placeholder is hidden and the photo view shows the picture.
		assertFalse(main.findViewById(R.id.edtContacts_ivToolImgNOIMG).isShown());
		assertTrue(main.findViewById(R.id.edtContacts_ivContactImg).isShown());
		assertTrue(showsPhoto((ImageView) main.findViewById(R.id.edtContacts_ivContactImg)));

		String mail = email("Carlos");
		type(main, R.id.edtContacts_edtName, "Carlos");
		// Bob's address given to Carl is refused by the service.
		type(main, R.id.edtContacts_edtEmail, stored(a, "Bob").getString("user_email"));
		role(main, R.id.edtContacts_spinnerJobsite, "Manager");
		click(main, R.id.edtContacts_btnEditContact);
		settle();
		assertEquals("Email Id exists", alert());
		answerDialog(R.id.alertbtnOK);
		// A fresh address lets the save go through to the details screen.
		type(main, R.id.edtContacts_edtEmail, mail);
		click(main, R.id.edtContacts_btnEditContact);
		settle();
		assertEquals("Contact Details", text(main, R.id.header_tv_Title));
		assertEquals("Carlos", text(main, R.id.contactDetail_row_tvContactName));
		assertEquals(mail, text(main, R.id.contactDetails_row_txtEmail));
		// The call button is enabled because Carl now has a number.
		assertTrue(main.findViewById(R.id.RLCall).isEnabled());
		JSONObject carlos = stored(a, "Carlos");
		assertEquals("Manager", carlos.getString("role_name"));
		assertEquals("5552222", carlos.getString("contact_no"));
		// The stored image path shows that the photo reached the service.
		assertTrue(carlos.getString("image_path").startsWith("http://"));
	}

	/** Job 5's checks: name and email, the email's format, an email another contact has. */
	@Test
	public void editContactChecks() throws Exception {
		Account a = company();
		ToolActivity main = contacts(a);
		assertTrue(row(main, R.id.contact_row_tvContactName, "Bob").performClick());
		settle();
		click(main, R.id.header_RL_rightPannel);
		settle();
		// An empty name triggers the mandatory alert.
		type(main, R.id.edtContacts_edtName, "");
		click(main, R.id.edtContacts_btnEditContact);
		assertEquals("All fields mandatory", alert());
		answerDialog(R.id.alertbtnOK);
		type(main, R.id.edtContacts_edtName, "Bobby");
		// "bobby@" fails the format check.
		type(main, R.id.edtContacts_edtEmail, "bobby@");
		click(main, R.id.edtContacts_btnEditContact);
		assertEquals("EmailID not valid format", alert());
		answerDialog(R.id.alertbtnOK);
		// Carl's address is already taken, so the service refuses it.
		type(main, R.id.edtContacts_edtEmail, stored(a, "Carl").getString("user_email"));
		click(main, R.id.edtContacts_btnEditContact);
		settle();
		assertEquals("Email Id exists", alert());
		// Bob is still stored under his name, so the refused saves changed nothing.
		assertTrue(stored(a, "Bob") != null);
	}

	/** Job 6: delete mode ticks only contacts without tools or jobsites; nothing ticked; offline; two deleted; no right to delete. */
	@Test
	public void deleteContacts() throws Exception {
		Account a = company();
		// Three contacts without tools or jobsites, so delete mode lets them be ticked.
		contact(a, "Dan", "", "3");
		contact(a, "Eve", "", "3");
		contact(a, "Fay", "", "3");
		ToolActivity main = contacts(a);
		ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connection can be restored after going offline.
		NetworkInfo online = net.getActiveNetworkInfo();
		// The admin, Bob, Carl, Dan, Eve and Fay.
		assertEquals(6, rows(main));
		// In delete mode, Bob (tools) and Carl (a jobsite) get no checkbox.
		click(main, R.id.header_ibtn_rightPannel2);
		assertFalse(row(main, R.id.contact_row_tvContactName, "Bob").findViewById(R.id.delete_chk).isShown());
		assertFalse(row(main, R.id.contact_row_tvContactName, "Carl").findViewById(R.id.delete_chk).isShown());

		// Confirming with nothing ticked asks for a selection.
		click(main, R.id.header_RL_rightPannel);
		answerDialog(R.id.Logout_alertbtnYes);
		assertEquals("Please Select Contact.", alert());
		answerDialog(R.id.alertbtnOK);
		// Fay ticked and confirmed offline, then unticked: a later delete leaves her
		assertTrue(row(main, R.id.contact_row_tvContactName, "Fay").findViewById(R.id.delete_chk).performClick());
		// With no active network the confirmed delete shows the no-internet alert.
		shadowOf(net).setActiveNetworkInfo(null);
		click(main, R.id.header_RL_rightPannel);
		answerDialog(R.id.Logout_alertbtnYes);
		assertEquals("You don't have internet connection.", alert());
		answerDialog(R.id.alertbtnOK);
		shadowOf(net).setActiveNetworkInfo(online);
		// A second click unticks Fay.
		assertTrue(row(main, R.id.contact_row_tvContactName, "Fay").findViewById(R.id.delete_chk).performClick());

		// Dan and Eve are ticked for the real delete.
		for (String name : new String[] { "Dan", "Eve" }) {
			assertTrue(row(main, R.id.contact_row_tvContactName, name).findViewById(R.id.delete_chk).performClick());
		}
		click(main, R.id.header_RL_rightPannel);
		answerDialog(R.id.Logout_alertbtnYes);
		settle();
		assertEquals("Contact deleted successfully.", alert());
		answerDialog(R.id.alertbtnOK);
		settle();
		// Six rows minus the two deleted give four.
		assertEquals(4, rows(main));
		// Dan is gone from the list and Eve from the service.
		assertTrue(row(main, R.id.contact_row_tvContactName, "Dan") == null && stored(a, "Eve") == null);

		// a role that may delete tools but not contacts
		AppData.permission_User_delete = "0";
		click(main, R.id.header_ibtn_rightPannel2);
		assertTrue(row(main, R.id.contact_row_tvContactName, "Fay").findViewById(R.id.delete_chk).performClick());
		click(main, R.id.header_RL_rightPannel);
		answerDialog(R.id.Logout_alertbtnYes);
		// The refusal comes before any web call, so Fay is still stored.
		assertEquals("You are not authorized to access this facility", alert());
		answerDialog(R.id.alertbtnOK);
		assertTrue(stored(a, "Fay") != null);

		// offline, the delete button before any list
		shadowOf(net).setActiveNetworkInfo(null);
		// Offline, the contacts tab shows the no-internet alert instead of loading the list.
		click(main, R.id.bottom_bar_imgicon_contacts);
		assertEquals("You don't have internet connection.", alert());
		answerDialog(R.id.alertbtnOK);
		// The delete button must still have a click listener when no list has loaded.
		click(main, R.id.header_ibtn_rightPannel2);
		shadowOf(net).setActiveNetworkInfo(online);
	}
}
