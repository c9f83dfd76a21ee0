/*
 * Drives the Scan screen against the web service. Each test creates a company with HTTP posts and
 * logs in with enter. It then taps a single or multiple scan button, feeds the scanner's reply
 * with scan, and answers the dialog that follows with answer. body tells which fragment the main
 * panel shows after each answer, and lookup reads back from the service what a barcode is stored
 * as. Every barcode ends with the suffix u, so barcodes made by different tests differ. A call to
 * scan needs a scanner start before it, either a scan button click or Yes to "scan more".
 */
package com.pelriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.pelriria.others.AppData;
import com.pelriria.scan.Scan;
import com.pelriria.scan.Scanned_Tool;
import com.pelriria.tools.Add_NewTool;
import com.pelriria.tools.Add_NewToolBox;
import com.pelriria.tools.ToolDeatils;

import stubserver.Mailbox;

/** Scan and add: the Scan screen, barcode lookup, adding a tool or toolbox, multiple scan, the scanned list. */
public class ScanTest extends AppRun {

	/**
	 * Base address of the service scripts used by addTool; lookup posts to a different host.
	 */
	static final String WS = "https://service-host.example/webservice/";

	/** ends every barcode: the service's barcodes are shared by all tests of the run */
	final String u = "." + System.nanoTime();

	/** Logs in and opens the Scan screen. */
	static ToolActivity enter(Account a) throws Exception {
		ToolActivity ta = login(a);
		// the categories screen finishes loading before the scan tab replaces it
		waitFor(() -> ((ViewGroup) ta.findViewById(R.id.llblank)).getChildCount() > 0);
		click(ta, R.id.bottom_bar_imgicon_scan);
		// Waiting on the fragment class, not a title, makes sure Scan itself is in the body panel
		// before callers click its buttons.
		waitFor(() -> body(ta) instanceof Scan);
		return ta;
	}

	/**
	 * The fragment currently in LL_panel_Body. Tests compare its class to see where an answer led,
	 * for example Add_NewTool after Yes on a new barcode.
	 */
	static Fragment body(ToolActivity ta) {
		return ta.getSupportFragmentManager().findFragmentById(R.id.LL_panel_Body);
	}

	/** Plays the scanner's answer to the scan the app started and returns the message it leads to. */
	static String scan(ToolActivity ta, String code) throws InterruptedException {
		// getNextStartedActivity takes the scanner intent that the last click started, so each
		// call to scan needs its own start. Without one the intent is null and the call fails.
		Intent scan = shadowOf(ta).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// Returns RESULT_OK with the SCAN_RESULT and SCAN_RESULT_FORMAT extras to the activity, as
		// the scanner would, so the app handles the code and shows a yes/no dialog.
		shadowOf(ta).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
		// Waiting until the latest dialog has a body message lets the app's lookup reply arrive
		// before the text is read.
		waitFor(() -> dialogText(R.id.Logout_alertBodyMSG) != null);
		return dialogText(R.id.Logout_alertBodyMSG);
	}

	/**
	 * Asserts the button has a click listener, then idles the main looper so the screen change or
	 * next dialog that the button posts has happened on return.
	 */
	static void answer(int button) {
		assertTrue(ShadowDialog.getLatestDialog().findViewById(button).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * setSelection only posts the item-selected callback; idling the main looper runs it so the
	 * form holds the choice before the next click.
	 */
	static void select(View v, int position) {
		((Spinner) v).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The tool the web service holds under that barcode for the company, or the lookup's result code. */
	static JSONObject lookup(Account a, String barcode) throws Exception {
		// The reply's posts object holds either the tool's fields or a result code: these tests
		// read 0 for a barcode not stored yet and 2 for one held by another company.
		return new JSONObject(post("https://inventory.example/webservice/barcode.php", "barcode", barcode, "company_id",
				a.companyId)).getJSONObject("posts");
	}

	/**
	 * Creates a tool directly on the service, outside the app, so the barcode already exists when
	 * it is scanned.
	 */
	static void addTool(Account a, String name, String barcode) throws Exception {
		post(WS + "tooladd.php", "tool_name", name, "barcode", barcode, "company_id", a.companyId);
	}

	/**
	 * For each row of llblank, appends the text of the date view and of the barcode view, each
	 * only when visible and each followed by '|'. A date row and one barcode row give "Scanned on
	 * <day>|<code>|", and an empty list gives "".
	 */
	static String rows(ToolActivity ta) {
		StringBuilder s = new StringBuilder();
		ViewGroup list = (ViewGroup) ta.findViewById(R.id.llblank);
		for (int i = 0; i < list.getChildCount(); i++) {
			for (int id : new int[] { R.id.tvBarcode_date, R.id.tvBarcode_number }) {
				TextView t = (TextView) list.getChildAt(i).findViewById(id);
				s.append(t.getVisibility() == View.VISIBLE ? t.getText() + "|" : "");
			}
		}
		return s.toString();
	}

	@Test
	public void newToolIsAddedAndListedInItsCategory() throws Exception {
		Account a = newCompany("Scan Tools Ltd");
		ToolActivity ta = enter(a);
		click(ta, R.id.RLscan_single);
		assertEquals("New barcode found..Do you want to add?", scan(ta, "T-100" + u));
		answer(R.id.Logout_alertbtnYes);
		assertEquals(Add_NewTool.class, body(ta).getClass());
		// The category spinner fills after a service call; a new company's list gives five entries
		// here, and position 1 picked below depends on that order.
		waitFor(() -> ((Spinner) ta.findViewById(R.id.newTools_spinnerCategory)).getCount() == 5);
		assertEquals("T-100" + u, text(ta, R.id.newTools_txtBarcode));

		// an empty name is refused and nothing is sent
		click(ta, R.id.header_RL_rightPannel);
		assertEquals("Please enter Tool name", alert());
		assertEquals("0", lookup(a, "T-100" + u).getString("result"));

		type(ta, R.id.newTools_edtToolName, "Cordless drill");
		select(ta.findViewById(R.id.newTools_spinnerCategory), 1);
		click(ta, R.id.header_RL_rightPannel);
		waitFor(() -> body(ta) instanceof Scan);
		// AppData.no_of_tools is the count the app keeps after saving; "1" means this new
		// company's first tool was counted.
		assertEquals("1", AppData.no_of_tools);

		click(ta, R.id.bottom_bar_imgicon_tools);
		waitFor(() -> ((ViewGroup) ta.findViewById(R.id.llblank)).getChildCount() == 5);
		// Row 1 of the category list is Hand Tools, the category picked at spinner position 1, and
		// it now counts the one new tool.
		View row = ((ViewGroup) ta.findViewById(R.id.llblank)).getChildAt(1);
		assertEquals("Hand Tools", ((TextView) row.findViewById(R.id.catlist_row_txtTool)).getText().toString());
		assertEquals("1 tool", ((TextView) row.findViewById(R.id.catlist_row_txtToolCount)).getText().toString());
	}

	@Test
	public void newToolboxIsAdded() throws Exception {
		Account a = newCompany("Scan Boxes Ltd");
		ToolActivity ta = enter(a);
		// Ticking the checkbox puts the screen in toolbox mode, so Yes on a new barcode opens
		// Add_NewToolBox instead of Add_NewTool.
		ta.findViewById(R.id.checkBox_toolbox).performClick();
		assertEquals("Scan Toolboxes", text(ta, R.id.header_tv_Title));
		click(ta, R.id.RLscan_single);
		assertEquals("New barcode found..Do you want to add?", scan(ta, "B-200" + u));
		answer(R.id.Logout_alertbtnYes);
		assertEquals(Add_NewToolBox.class, body(ta).getClass());
		waitFor(() -> ((Spinner) ta.findViewById(R.id.newTools_spinnerCategory)).getCount() == 5);
		type(ta, R.id.newTools_edtToolName, "Electrician's box");
		click(ta, R.id.header_RL_rightPannel);
		// A toolbox needs a number of tools as well as a name; while that field is empty, saving
		// is refused with an alert.
		assertEquals("Please enter number of tool", alert());

		type(ta, R.id.newTools_edt_no_of_tool, "12");
		type(ta, R.id.newTools_edt_description, "Pliers and testers");
		click(ta, R.id.header_RL_rightPannel);
		waitFor(() -> body(ta) instanceof Scan);
		JSONObject box = lookup(a, "B-200" + u);
		assertEquals("Electrician's box", box.getString("tool_name"));
		// is_tool_box comes back as a number but no_of_tool_in_box as a string, which is why they
		// are read with getInt and getString.
		assertEquals(1, box.getInt("is_tool_box"));
		assertEquals("12", box.getString("no_of_tool_in_box"));
		assertEquals("Pliers and testers", box.getString("tool_box_description"));
	}

	@Test
	public void existingToolShowsItsDetails() throws Exception {
		Account a = newCompany("Details Ltd");
		// Added before login, so the scan finds the barcode as the company's own tool.
		addTool(a, "Impact driver", "E-1" + u);
		ToolActivity ta = enter(a);
		click(ta, R.id.RLscan_single);
		assertEquals("This is an existing tool. Do you want to view it's details now?", scan(ta, "E-1" + u));
		// Yes opens ToolDeatils, titled with the stored tool name and showing the scanned barcode.
		answer(R.id.Logout_alertbtnYes);
		assertTrue(body(ta) instanceof ToolDeatils);
		assertEquals("Impact driver", text(ta, R.id.header_tv_Title));
		assertEquals("E-1" + u, text(ta, R.id.tool_details_txtBarcode));
	}

	@Test
	public void otherCompanysBarcodeIsNotAdded() throws Exception {
		Account other = newCompany("Other Ltd");
		addTool(other, "Their saw", "O-1" + u);
		Account a = newCompany("Own Ltd");
		ToolActivity ta = enter(a);
		String msg = "Barcode exist in other company. You cannot add this..Do you want to scan more?";
		click(ta, R.id.RLscan_single);
		assertEquals(msg, scan(ta, "O-1" + u));
		// No after the other-company message goes back to Scan, and nothing is added.
		answer(R.id.Logout_alertbtnNo);
		assertTrue(body(ta) instanceof Scan);

		// in a multiple scan of toolboxes, No opens the scanned toolboxes with the new box only
		ta.findViewById(R.id.checkBox_toolbox).performClick();
		click(ta, R.id.RLscan_multiple);
		// In multiple mode a new barcode is only collected, and the app asks whether to scan more.
		assertEquals("Barcode Scanned..Do you want to scan more?", scan(ta, "O-2" + u));
		answer(R.id.Logout_alertbtnYes);
		assertEquals(msg, scan(ta, "O-1" + u));
		// No ends the series; the refused O-1 does not appear in the scanned list, only O-2.
		answer(R.id.Logout_alertbtnNo);
		assertTrue(body(ta) instanceof Scanned_Tool);
		assertEquals("Scanned toolboxes", text(ta, R.id.header_tv_Title));
		assertEquals("Scanned on " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "|O-2" + u + "|", rows(ta));
		// Result 2 for the own company, while the other company still lists Their saw, shows the
		// barcode stayed with its owner.
		assertEquals("2", lookup(a, "O-1" + u).getString("result"));
		assertEquals("Their saw", lookup(other, "O-1" + u).getString("tool_name"));
	}

	@Test
	public void fullPackageOffersTheUpgrade() throws Exception {
		Account a = newCompany("Full Ltd");
		// Nine tools are created directly, so the one added through the form is the tenth.
		for (int i = 1; i <= 9; i++) {
			addTool(a, "Tool " + i, "L-" + i + u);
		}
		ToolActivity ta = enter(a);
		click(ta, R.id.RLscan_single);
		// The message is not checked here: Yes leads to the new-tool form as for any new barcode.
		scan(ta, "L-10" + u);
		answer(R.id.Logout_alertbtnYes);
		waitFor(() -> ((Spinner) ta.findViewById(R.id.newTools_spinnerCategory)).getCount() == 5);
		type(ta, R.id.newTools_edtToolName, "Tenth tool");
		click(ta, R.id.header_RL_rightPannel);
		waitFor(() -> body(ta) instanceof Scan);

		// the tenth tool fills the package (10 tools): the next one is refused before the form
		click(ta, R.id.RLscan_single);
		scan(ta, "L-11" + u);
		// After the tenth tool, Yes on the eleventh barcode shows the upgrade question instead of
		// the form.
		answer(R.id.Logout_alertbtnYes);
		assertEquals("You cannot add tools now.Please upgrade your account.", dialogText(R.id.Logout_alertBodyMSG));
		// Yes on the upgrade question starts an ACTION_VIEW intent to the package page. The page's
		// query carries AppData.TokenID, and the length check keeps the URL comparison from
		// passing with an empty token.
		answer(R.id.Logout_alertbtnYes);
		Intent browser = shadowOf(ta).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(AppData.TokenID.length() > 0);
		assertEquals("https://inventory.example/package/?index.php&app=true&token=" + AppData.TokenID,
				browser.getDataString());
		assertTrue(body(ta) instanceof Scan);
	}

	@Test
	public void addWithoutPermissionIsRefused() throws Exception {
		Account a = newCompany("Workers Ltd");
		Account worker = new Account();
		worker.email = "worker." + System.nanoTime() + "@example.com";
		// The worker is registered with role_id 3 through the service, and the password is read
		// from the Password field of the mail sent to that address.
		post(WS + "user-registration.php", "name", "Wendy Worker", "email", worker.email, "role_id", "3", "company_id",
				a.companyId);
		worker.password = Mailbox.lastValue(worker.email, "Password");
		ToolActivity ta = enter(worker);
		click(ta, R.id.RLscan_single);
		scan(ta, "P-1" + u);
		answer(R.id.Logout_alertbtnYes);
		// For this role, Yes on a new barcode ends in an authorization alert and the body stays
		// Scan.
		assertEquals("You are not authorized to access this facility", alert());
		assertTrue(body(ta) instanceof Scan);
	}

	@Test
	public void multipleScanListsThenAddsAndEdits() throws Exception {
		Account a = newCompany("Multi Ltd");
		addTool(a, "Old ladder", "M-EX" + u);
		ToolActivity ta = enter(a);
		click(ta, R.id.RLscan_multiple);
		String more = "Barcode Scanned..Do you want to scan more?";
		assertEquals(more, scan(ta, "M-1" + u));
		answer(R.id.Logout_alertbtnYes);
		assertEquals(more, scan(ta, "M-2" + u));
		answer(R.id.Logout_alertbtnYes);
		// M-EX was created beforehand, yet it gets the same scan-more question; new and existing
		// codes are told apart only on the scanned list.
		assertEquals(more, scan(ta, "M-EX" + u));
		answer(R.id.Logout_alertbtnNo);
		assertTrue(body(ta) instanceof Scanned_Tool);
		String today = "Scanned on " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "|";
		// The list opens on the new barcodes; scan_barcodeExisting switches it to the one already
		// stored.
		assertEquals(today + "M-1" + u + "|M-2" + u + "|", rows(ta));
		click(ta, R.id.scan_barcodeExisting);
		assertEquals(today + "M-EX" + u + "|", rows(ta));

		// the new ones are added together
		click(ta, R.id.scan_barcodeNEW);
		// On the new tab, the header button opens one dialog for all listed barcodes, which are
		// joined with a comma after each.
		click(ta, R.id.header_RL_rightPannel);
		waitFor(() -> dialogText(R.id.sacn_barcode_edittooltxtTitle) != null);
		assertEquals("Add the new barcodes", dialogText(R.id.sacn_barcode_edittooltxtTitle));
		assertEquals("M-1" + u + ",M-2" + u + ",", dialogText(R.id.sacn_barcode_edittooltvBarcodes));
		Dialog form = ShadowDialog.getLatestDialog();
		// Position 2 of the dialog's category spinner is Measuring Tools, as the lookups after
		// saving confirm.
		select(form.findViewById(R.id.newTools_spinnerCategory), 2);
		assertTrue(form.findViewById(R.id.edtTool_ibtnDone).performClick());
		// Saving empties the list, and rows then returns "".
		waitFor(() -> rows(ta).isEmpty());
		assertEquals("Measuring Tools", lookup(a, "M-1" + u).getString("cat_name"));
		assertEquals("Measuring Tools", lookup(a, "M-2" + u).getString("cat_name"));
		// The company now counts three tools: the existing ladder and the two just added.
		assertEquals("3", AppData.no_of_tools);

		// the existing one is edited
		click(ta, R.id.scan_barcodeExisting);
		click(ta, R.id.header_RL_rightPannel);
		waitFor(() -> dialogText(R.id.sacn_barcode_edittooltxtTitle) != null);
		assertEquals("Edit the existing barcodes", dialogText(R.id.sacn_barcode_edittooltxtTitle));
		form = ShadowDialog.getLatestDialog();
		// Status position 1 is inactive, as the lookup shows, while the tool name stays as stored.
		select(form.findViewById(R.id.newTools_spinnerStatus), 1);
		assertTrue(form.findViewById(R.id.edtTool_ibtnDone).performClick());
		waitFor(() -> rows(ta).isEmpty());
		assertEquals("inactive", lookup(a, "M-EX" + u).getString("status"));
		assertEquals("Old ladder", lookup(a, "M-EX" + u).getString("tool_name"));
	}
}
