/*
 * Covers the Tools flow against the web service. company builds a fixed company over HTTP and
 * returns its ids, enter logs in, and category and open tap rows found by their text. Each UI step
 * ends in settle, so a load behind a progress dialog has finished before the asserts run. stored
 * reads a tool back from the service to check what edits and deletes sent, and pick, ok and yes
 * drive spinners and dialogs. The photo tests feed gallery and camera results into the edit
 * screens and wait for the uploaded image with toolPhoto.
 */
package com.pelriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;


import stubserver.Mailbox;

/** Tools: a category's tools, details, edit, delete, service history and photos, from the start. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsTest extends AppRun {

	static final String WS = "https://service-host.example/webservice/";

	/**
	 * A company with two jobsites, a second contact, three tools and a toolbox. The edited ones
	 * have a jobsite and an assignee: Robolectric's spinner reports setSelection(-1) of an unmatched
	 * value to the edit screens' listeners, where a device keeps the first entry.
	 */
	static class Company extends Account {
		/**
		 * Filled by company(): the ids of two categories, then the ids of the three tools and the
		 * toolbox it creates.
		 */
		String power, hand, drill, driver, hammer, box;
	}

	static Company company() throws Exception {
		Account a = newCompany("Tools Co");
		Company c = new Company();
		// The new account's fields are copied into the subclass, so c can be passed wherever an
		// Account is taken.
		c.email = a.email;
		c.userId = a.userId;
		c.companyId = a.companyId;
		// Category ids are found by name in the company's list; a name that is not there leaves
		// its field null.
		JSONArray cats = new JSONObject(post(WS + "categorylist.php", "company_id", c.companyId)).getJSONArray("posts");
		for (int i = 0; i < cats.length(); i++) {
			String name = cats.getJSONObject(i).getString("cat_name");
			if (name.equals("Power Tools")) {
				c.power = cats.getJSONObject(i).getString("id");
			} else if (name.equals("Hand Tools")) {
				c.hand = cats.getJSONObject(i).getString("id");
			}
		}
		String north = field(post(WS + "jobsiteadd.php", "jobsite", "North Yard", "address", "Oslo", "company_id", c.companyId), "id");
		String south = field(post(WS + "jobsiteadd.php", "jobsite", "South Yard", "address", "Bergen", "company_id", c.companyId), "id");
		// Bob is a second contact, so tools can be assigned to someone other than the admin.
		String bob = addUser(c, "Bob Builder", "3").userId;
		c.drill = tool(c, "tooladd.php", "Drill", c.power, "Active", "job_id", north, "assigned", c.userId);
		c.driver = tool(c, "tooladd.php", "Driver", c.power, "Active", "job_id", south, "assigned", bob);
		c.hammer = tool(c, "tooladd.php", "Hammer", c.hand, "Active");
		// The toolbox goes through its own script, with the count and description that the details
		// screen shows.
		c.box = tool(c, "toolboxadd.php", "Kit Box", c.power, "Active", "job_id", south, "assigned", c.userId,
				"no_of_tool_in_box", "5", "tool_box_description", "Red box");
		return c;
	}

	/**
	 * Builds name and value pairs, appends the further pairs passed in more, and returns posts.id
	 * of the reply. The nanoTime barcode gives each created item its own barcode.
	 */
	static String tool(Account c, String script, String name, String cat, String status, String... more) throws Exception {
		List<String> p = new ArrayList<>(List.of("tool_name", name, "cat_id", cat, "status", status, "company_id", c.companyId,
				"current_user_id", c.userId, "barcode", "BC" + System.nanoTime()));
		p.addAll(List.of(more));
		return field(post(WS + script, p.toArray(new String[0])), "id");
	}

	/** Adds a contact with the role and returns it as an account with its mailed password. */
	static Account addUser(Account c, String name, String roleId) throws Exception {
		Account u = new Account();
		// Spaces become dots, and nanoTime makes each address new, so Bob Builder gives
		// Bob.Builder<digits>@example.com.
		u.email = name.replace(' ', '.') + System.nanoTime() + "@example.com";
		u.userId = field(post(WS + "user-registration.php", "name", name, "email", u.email, "contact_no", "",
				"role_id", roleId, "company_id", c.companyId), "id");
		u.password = Mailbox.lastValue(u.email, "Password");
		return u;
	}

	static String field(String reply, String key) throws Exception {
		return new JSONObject(reply).getJSONObject("posts").getString(key);
	}

	/** The tool as the web service lists it for the company, or null. */
	static JSONObject stored(Account c, String id) throws Exception {
		// Lists all of the company's tools and looks for the id. Null means the service no longer
		// lists it, which the delete tests assert.
		JSONArray tools = new JSONObject(post(WS + "toollist.php", "company_id", c.companyId, "where", "")).getJSONArray("posts");
		for (int i = 0; i < tools.length(); i++) {
			if (tools.getJSONObject(i).getString("id").equals(id)) {
				return tools.getJSONObject(i);
			}
		}
		return null;
	}

	/** Logs in and waits for the first screen. */
	static ToolActivity enter(Account a) throws Exception {
		ToolActivity ta = login(a);
		settle();
		return ta;
	}

	/** Runs the looper until no progress dialog shows. */
	static void settle() throws InterruptedException {
		// Idles 50 ms, waits while a progress dialog shows, then idles again. The loop repeats if
		// a new progress dialog opened meanwhile, so a load started by another load is also waited
		// for.
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			waitFor(() -> {
				Dialog d = ShadowDialog.getLatestDialog();
				return !(d instanceof ProgressDialog && d.isShowing());
			});
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		} while (ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	/** The names shown by the rows in llblank. */
	static List<String> rows(Activity a, int nameId) {
		ViewGroup list = (ViewGroup) a.findViewById(R.id.llblank);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString());
		}
		return names;
	}

	/** The row in llblank whose name view shows the name. */
	static View row(Activity a, int nameId, String name) {
		ViewGroup list = (ViewGroup) a.findViewById(R.id.llblank);
		// indexOf gives -1 for an absent name, and getChildAt(-1) returns null, so the caller's
		// click fails at once.
		return list.getChildAt(rows(a, nameId).indexOf(name));
	}

	/** Opens a category from the first screen and waits for its tools. */
	static void category(ToolActivity ta, String name) throws Exception {
		assertTrue(row(ta, R.id.catlist_row_txtTool, name).performClick());
		settle();
		// The title check confirms the category screen opened, not only that the tap was accepted.
		assertEquals(name, text(ta, R.id.header_tv_Title));
	}

	/** Opens a tool of the shown list. */
	static void open(ToolActivity ta, String name) throws Exception {
		assertTrue(row(ta, R.id.allTools_row_txtToolsName, name).performClick());
		settle();
	}

	static void pick(Activity a, int spinnerId, String label) {
		Spinner s = (Spinner) a.findViewById(spinnerId);
		// Selects the entry whose label matches. An absent label leaves the selection as it was,
		// and the assert below then fails here rather than at save.
		for (int i = 0; i < s.getCount(); i++) {
			if (s.getItemAtPosition(i).toString().equals(label)) {
				s.setSelection(i);
			}
		}
		// Idling 100 ms runs the posted item-selected callback, so the edit screen holds the value
		// before Done is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(label, s.getSelectedItem().toString());
	}

	/** Reads the alert's message and closes it with OK. */
	static String ok() throws InterruptedException {
		String msg = alert();
		// Closing with OK and idling keeps the dialog from covering the next step.
		ShadowDialog.getLatestDialog().findViewById(R.id.alertbtnOK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return msg;
	}

	/** Waits for the photo on the tool's details; Picasso hands results over in batches, after a delay on the looper clock. */
	static BitmapDrawable toolPhoto(ToolActivity ta) throws InterruptedException {
		ImageView image = (ImageView) ta.findViewById(R.id.tool_details_ivToolImgNew);
		waitFor(() -> {
			// Each poll advances the looper clock by 100 ms, and that is what lets the batched
			// image delivery reach the ImageView.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return image.getDrawable() instanceof BitmapDrawable;
		});
		return (BitmapDrawable) image.getDrawable();
	}

	/** Answers the latest yes/no dialog with Yes. */
	static void yes() throws InterruptedException {
		// Waits until the yes/no dialog is up before clicking, then settles the load that Yes
		// starts.
		waitFor(() -> dialogText(R.id.Logout_alertBodyMSG) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.Logout_alertbtnYes).performClick();
		settle();
	}

	@Test
	public void categoryListsItsToolsFilteredAndOpensDetails() throws Exception {
		Company c = company();
		ToolActivity ta = enter(c);
		category(ta, "Power Tools");
		// Kit Box, a toolbox in Power Tools, is listed with the tools; Hammer, in Hand Tools, is
		// not.
		assertEquals(List.of("Drill", "Driver", "Kit Box"), rows(ta, R.id.allTools_row_txtToolsName));
		// "DR" matches Drill and Driver regardless of case, and drops Kit Box.
		type(ta, R.id.edt_search, "DR");
		assertEquals(List.of("Drill", "Driver"), rows(ta, R.id.allTools_row_txtToolsName));
		open(ta, "Drill");
		assertEquals("Drill", text(ta, R.id.header_tv_Title));
		assertEquals(c.drill, text(ta, R.id.tool_details_tvToolID));
		assertEquals(stored(c, c.drill).getString("barcode"), text(ta, R.id.tool_details_txtBarcode));
		assertEquals("Power Tools", text(ta, R.id.tool_details_tvCategory));
		assertEquals("Active", text(ta, R.id.tool_details_tvStatus));
		// The admin assignee shows as the part of the email before @.
		assertEquals(c.email.substring(0, c.email.indexOf('@')), text(ta, R.id.tool_details_tvAssign));
		assertEquals("North Yard", text(ta, R.id.tool_details_tvJobSite));
		// A plain tool hides the number-of-tools row, which the toolbox below fills.
		assertFalse(ta.findViewById(R.id.RLToolDetailsnooftools).isShown());
		ta.onBackPressed();
		settle();
		open(ta, "Kit Box");
		assertEquals("5", text(ta, R.id.tool_details_tv_No_of_Tool));
		assertEquals("Red box", text(ta, R.id.tool_details_tvtooldescription));
	}

	@Test
	public void editToolShowsAndStoresNewValues() throws Exception {
		Company c = company();
		ToolActivity ta = enter(c);
		category(ta, "Power Tools");
		open(ta, "Drill");
		click(ta, R.id.header_RL_rightPannel);
		settle();
		assertEquals("Edit Tool", text(ta, R.id.header_tv_Title));
		type(ta, R.id.edtTool_edtToolName, "");
		click(ta, R.id.edtTool_ibtnDone);
		assertEquals("Please enter Tool name", ok());
		type(ta, R.id.edtTool_edtToolName, "Drill XL");
		// Every field is changed, so the stored record can show that each one was sent.
		pick(ta, R.id.edtTool_spinnerCategory, "Hand Tools");
		pick(ta, R.id.edtTool_spinnerStatus, "inactive");
		pick(ta, R.id.edtTool_spinnerAssign, "Bob Builder");
		pick(ta, R.id.edtTool_spinnerJobsite, "South Yard");
		click(ta, R.id.edtTool_ibtnDone);
		settle();
		assertEquals("Drill XL", text(ta, R.id.header_tv_Title));
		assertEquals("Hand Tools", text(ta, R.id.tool_details_tvCategory));
		assertEquals("inactive", text(ta, R.id.tool_details_tvStatus));
		assertEquals("Bob Builder", text(ta, R.id.tool_details_tvAssign));
		assertEquals("South Yard", text(ta, R.id.tool_details_tvJobSite));
		JSONObject t = stored(c, c.drill);
		// display_name and jobsite come back as names, not ids, so they compare with the labels
		// picked.
		assertEquals("Drill XL|Hand Tools|inactive|Bob Builder|South Yard", t.getString("tool_name") + "|"
				+ t.getString("cat_name") + "|" + t.getString("status") + "|" + t.getString("display_name") + "|" + t.getString("jobsite"));
	}

	@Test
	public void editToolboxShowsAndStoresNewValues() throws Exception {
		Company c = company();
		ToolActivity ta = enter(c);
		category(ta, "Power Tools");
		open(ta, "Kit Box");
		click(ta, R.id.header_RL_rightPannel);
		settle();
		assertEquals("Edit Toolbox", text(ta, R.id.header_tv_Title));
		type(ta, R.id.edtTool_edtToolName, "");
		click(ta, R.id.edtTool_ibtnDone);
		// The name is checked first; the empty count is refused only after a name is entered.
		assertEquals("Please enter Toolbox name", ok());
		type(ta, R.id.edtTool_edtToolName, "Big Box");
		type(ta, R.id.newTools_edt_no_of_tool, "");
		click(ta, R.id.edtTool_ibtnDone);
		assertEquals("Please enter number of tool", ok());
		type(ta, R.id.newTools_edt_no_of_tool, "7");
		type(ta, R.id.newTools_edt_description, "Blue box");
		pick(ta, R.id.edtTool_spinnerStatus, "maintenance");
		pick(ta, R.id.edtTool_spinnerAssign, "Bob Builder");
		pick(ta, R.id.edtTool_spinnerJobsite, "North Yard");
		click(ta, R.id.edtTool_ibtnDone);
		settle();
		assertEquals("Big Box", text(ta, R.id.header_tv_Title));
		assertEquals("maintenance", text(ta, R.id.tool_details_tvStatus));
		assertEquals("Bob Builder", text(ta, R.id.tool_details_tvAssign));
		assertEquals("North Yard", text(ta, R.id.tool_details_tvJobSite));
		assertEquals("7", text(ta, R.id.tool_details_tv_No_of_Tool));
		assertEquals("Blue box", text(ta, R.id.tool_details_tvtooldescription));
		JSONObject t = stored(c, c.box);
		assertEquals("Big Box|maintenance|Bob Builder|North Yard|7|Blue box", t.getString("tool_name") + "|" + t.getString("status")
				+ "|" + t.getString("display_name") + "|" + t.getString("jobsite") + "|" + t.getString("no_of_tool_in_box") + "|"
				+ t.getString("tool_box_description"));
		// now under maintenance, it cannot be edited
		click(ta, R.id.header_RL_rightPannel);
		assertEquals("Tools under maintenance cannot be edited", ok());
		// The refusal leaves the details of Big Box open.
		assertEquals("Big Box", text(ta, R.id.header_tv_Title));
	}

	@Test
	public void usersWithoutPermissionsAreRefused() throws Exception {
		Company c = company();
		// a worker may not edit tools
		ToolActivity ta = enter(addUser(c, "Wendy Worker", "3"));
		category(ta, "Power Tools");
		open(ta, "Drill");
		click(ta, R.id.header_RL_rightPannel);
		assertEquals("You are not authorized to access this facility", ok());
		assertEquals("Drill", text(ta, R.id.header_tv_Title));
		// a clerk may edit tools but not put them under maintenance, nor delete them
		ta = enter(addUser(c, "Clara Clerk", "4"));
		category(ta, "Power Tools");
		// On a category, header_ibtn_rightPannel2 enters delete mode, which the clerk is refused.
		click(ta, R.id.header_ibtn_rightPannel2);
		assertEquals("You are not authorized to access this facility", ok());
		open(ta, "Driver");
		click(ta, R.id.header_RL_rightPannel);
		settle();
		pick(ta, R.id.edtTool_spinnerStatus, "maintenance");
		click(ta, R.id.edtTool_ibtnDone);
		assertEquals("You are not authorized to edit tool status to maintenance", ok());
		// The refused status change sent nothing: the service still has Driver as Active.
		assertEquals("Active", stored(c, c.driver).getString("status"));
	}

	@Test
	public void deleteToolFromItsEditScreen() throws Exception {
		Company c = company();
		ToolActivity ta = enter(c);
		category(ta, "Power Tools");
		open(ta, "Driver");
		click(ta, R.id.header_RL_rightPannel);
		settle();
		// On the edit screen the same header button deletes the tool.
		click(ta, R.id.header_RL_rightPannel);
		assertEquals("Are you sure you want to delete this tool?", dialogText(R.id.Logout_alertBodyMSG));
		yes();
		assertEquals("Tool deleted successfully", ok());
		settle();
		assertEquals("Power Tools", text(ta, R.id.header_tv_Title));
		assertEquals(List.of("Drill", "Kit Box"), rows(ta, R.id.allTools_row_txtToolsName));
		// null from stored means the service no longer lists the driver.
		assertEquals(null, stored(c, c.driver));
	}

	@Test
	public void deleteSeveralToolsInDeleteMode() throws Exception {
		Company c = company();
		ToolActivity ta = enter(c);
		category(ta, "Power Tools");
		click(ta, R.id.header_ibtn_rightPannel2);
		assertTrue(ta.findViewById(R.id.header_ibtnCancel).isShown());
		// With nothing ticked, delete still asks first and only then alerts.
		click(ta, R.id.header_RL_rightPannel);
		yes();
		assertEquals("Please Select Tool.", ok());
		for (String name : new String[] { "Drill", "Kit Box" }) {
			assertTrue(row(ta, R.id.allTools_row_txtToolsName, name).findViewById(R.id.delete_chk).performClick());
		}
		click(ta, R.id.header_RL_rightPannel);
		yes();
		assertEquals("Tool deleted successfully", ok());
		settle();
		assertEquals(List.of("Driver"), rows(ta, R.id.allTools_row_txtToolsName));
		assertEquals(null, stored(c, c.drill));
		assertEquals(null, stored(c, c.box));
		// Hammer, in another category, is left untouched.
		assertTrue(stored(c, c.hammer) != null);
	}

	@Test
	public void serviceHistoryAfterCompletedMaintenance() throws Exception {
		Company c = company();
		String saw = tool(c, "tooladd.php", "Saw", c.power, "maintenance", "comment", "Blade dull");
		// Saw is created under maintenance and then completed on the service; its history then
		// lists two Maintenance rows.
		post(WS + "maintenancecomplete.php", "tool_id", saw, "comment", "Blade replaced", "user_id", c.userId);
		ToolActivity ta = enter(c);
		category(ta, "Power Tools");
		open(ta, "Saw");
		click(ta, R.id.tool_details_btnServiceHistroy);
		settle();
		assertEquals("Saw", text(ta, R.id.sHistroy_Title));
		assertEquals(List.of("Maintenance", "Maintenance"), rows(ta, R.id.sHistroy_row_txtHistroyName));
		((ViewGroup) ta.findViewById(R.id.llblank)).getChildAt(1).performClick();
		// The alert opened by the second row begins with the completion comment.
		assertTrue(alert().startsWith("Blade replaced"));
		assertEquals("Maintenance completed", dialogText(R.id.alertTitle));
	}

	@Test
	public void photoFromGalleryIsUploadedAndShown() throws Exception {
		Company c = company();
		ActivityController<ToolActivity> screen = loginScreen(c);
		ToolActivity ta = screen.get();
		settle();
		category(ta, "Power Tools");
		// a picture in the gallery
		ContentValues values = new ContentValues();
		// The new media store entry's DATA column gives a file path. A 64 by 48 PNG is written
		// there so the picture can be read from it.
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "tool.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = ta.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFCC3300);
		Cursor row = ta.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		row.moveToFirst();
		File picture = new File(row.getString(0));
		row.close();
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// and a gallery entry whose file is gone
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "gone.png");
		// Reuses the values under another name, giving an entry whose file is never written.
		Uri gone = ta.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// a tool (Edit Tool) and a toolbox (Edit Toolbox), neither with a photo yet
		for (String name : new String[] { "Drill", "Kit Box" }) {
			open(ta, name);
			// RLimg is hidden because the item has no photo yet.
			assertFalse(ta.findViewById(R.id.RLimg).isShown());
			click(ta, R.id.header_RL_rightPannel);
			settle();
			// the gone entry shows nothing; going to the gallery again and back shows no false alert
			click(ta, R.id.edtTool_ivToolImgNOIMG);
			ShadowDialog.getLatestDialog().findViewById(R.id.popupCamera_rdbtnGallery).performClick();
			// Returning the gone entry leaves the no-image placeholder shown.
			shadowOf(ta).receiveResult(shadowOf(ta).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(gone));
			assertTrue(ta.findViewById(R.id.edtTool_ivToolImgNOIMG).isShown());
			click(ta, R.id.edtTool_ivToolImgNOIMG);
			ShadowDialog.getLatestDialog().findViewById(R.id.popupCamera_rdbtnGallery).performClick();
			IntentForResult pick = shadowOf(ta).getNextStartedActivityForResult();
			// The pick intent is held while the activity is paused and resumed, as leaving for a
			// gallery would do; no alertBody dialog may appear on return.
			screen.pause().stop().restart().resume();
			settle();
			assertEquals(null, dialogText(R.id.alertBody));
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			shadowOf(ta).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
			assertTrue(ta.findViewById(R.id.edtTool_ivToolTapImg).isShown());
			assertFalse(ta.findViewById(R.id.edtTool_ivToolImgNOIMG).isShown());
			click(ta, R.id.edtTool_ibtnDone);
			settle();
			// Once saved, the service's image_path points to its upload location.
			String url = stored(c, name.equals("Drill") ? c.drill : c.box).getString("image_path");
			assertTrue(url.startsWith("http://service-host.example/uploads/"));
			// The shown photo is 64 px wide, the width of the written bitmap.
			assertEquals(64, toolPhoto(ta).getBitmap().getWidth());
			ta.onBackPressed();
			settle();
		}
	}

	@Test
	@Config(shadows = ContactsTest.CameraDevice.class)
	public void photoFromCameraIsUploadedAndShown() throws Exception {
		Company c = company();
		ToolActivity ta = enter(c);
		category(ta, "Power Tools");
		open(ta, "Kit Box");
		click(ta, R.id.header_RL_rightPannel);
		settle();
		click(ta, R.id.edtTool_ivToolImgNOIMG);
		ShadowDialog.getLatestDialog().findViewById(R.id.popupCamera_rdbtnCamera).performClick();
		// The intent started by the Camera choice is launched as an activity, which must be
		// Capturecamera.
		Activity camera = open(shadowOf(ta).getNextStartedActivity());
		assertTrue(camera instanceof Capturecamera);
		click(camera, R.id.capture_image_buttonClick);
		// Idles 100 ms at a time until the camera activity finishes after the shot.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return camera.isFinishing();
		});
		click(ta, R.id.edtTool_ibtnDone);
		settle();
		assertTrue(stored(c, c.box).getString("image_path").startsWith("http://service-host.example/uploads/"));
		// The uploaded photo is as wide as the camera's preview view.
		assertEquals(camera.findViewById(R.id.preview).getWidth(), toolPhoto(ta).getBitmap().getWidth());
	}
}
