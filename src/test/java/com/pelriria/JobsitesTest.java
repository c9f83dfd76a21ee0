/*
 * Drives the jobsites screens of ToolActivity end to end under Robolectric. Static helpers seed a
 * company's jobsites, tools and contacts by posting form fields to WS and reading ids back from
 * the "posts" object. Each test then logs in, moves through the screens by clicking views and
 * checks the rows the shared list container holds. Nearly every UI step is followed by settle(),
 * so assertions run only after the screen's network load has ended. Several tests also read the
 * server's own state through site() to confirm that a change made in the UI was saved.
 */
package com.pelriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import stubserver.Mailbox;

/** Issue 8: the jobsites screens, from the start against the stub web service. */
public class JobsitesTest extends AppRun {

	/**
	 * Base address of the web service; each helper appends a script name to it.
	 */
	static final String WS = "https://service-host.example/webservice/";

	/**
	 * Creates a jobsite and returns the id the service reports under posts.id. An empty inchargeId
	 * leaves the site without an incharge, which detailsShowInchargeAndFilterTools expects to show
	 * as "NA".
	 */
	static String jobsite(Account a, String name, String address, String inchargeId) throws Exception {
		return new JSONObject(post(WS + "jobsiteadd.php", "jobsite", name, "address", address, "jobsite_incharge_id",
				inchargeId, "company_id", a.companyId, "user_id", a.userId)).getJSONObject("posts").getString("id");
	}

	/**
	 * Adds one Active tool per name to the jobsite, each assigned to and held by the account's own
	 * user.
	 */
	static void tools(Account a, String jobId, String... names) throws Exception {
		for (String n : names) {
			// The barcode is built from System.nanoTime(), not from the name, so two tools with
			// the same name do not share one fixed barcode.
			post(WS + "tooladd.php", "tool_name", n, "job_id", jobId, "status", "Active", "barcode", "B" + System.nanoTime(),
					"assigned", a.userId, "current_user_id", a.userId, "company_id", a.companyId);
		}
	}

	/**
	 * Registers a company user with the given role id and returns its id. Callers append
	 * System.nanoTime() to the email so that each run registers a fresh address.
	 */
	static String contact(Account a, String name, String roleId, String email) throws Exception {
		return new JSONObject(post(WS + "user-registration.php", "name", name, "email", email, "contact_no", "555",
				"role_id", roleId, "company_id", a.companyId)).getJSONObject("posts").getString("id");
	}

	/** The company's jobsites at the web service, by name. */
	static JSONObject site(Account a, String name) throws Exception {
		// Fetches the company's full list on every call and returns the first entry whose name
		// matches exactly.
		JSONArray posts = new JSONObject(post(WS + "jobsitelist.php", "company_id", a.companyId)).getJSONArray("posts");
		for (int i = 0; i < posts.length(); i++) {
			if (posts.getJSONObject(i).getString("jobsite").equals(name)) {
				return posts.getJSONObject(i);
			}
		}
		// A null result means the server lists no such jobsite; deleteJobsitesWithoutTools relies
		// on this to prove a deletion reached the server.
		return null;
	}

	/** Waits until no progress dialog shows any more. */
	static void settle() throws InterruptedException {
		// Only the most recent dialog is checked. The condition also holds when no dialog has
		// shown yet, because null is never an instance of ProgressDialog.
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return !(d instanceof ProgressDialog && d.isShowing());
		});
	}

	static ToolActivity openJobsites(Account a) throws Exception {
		return openJobsites(login(a));
	}

	static ToolActivity openJobsites(ToolActivity ta) throws Exception {
		// The first settle lets the load that follows login finish before the jobsites tab is
		// clicked; the second waits for the jobsite list itself.
		settle();
		click(ta, R.id.bottom_bar_imgicon_jobsites);
		settle();
		return ta;
	}

	/** The shown rows of the screen's list. */
	static List<View> rows(ToolActivity ta) {
		List<View> rows = new ArrayList<>();
		// Each list screen the tests visit puts its rows under llblank, so this one helper serves
		// jobsites, tools, incharge candidates, transfer targets and search results.
		ViewGroup list = (ViewGroup) ta.findViewById(R.id.llblank);
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	/** The text of view id in each shown row. */
	static List<String> texts(ToolActivity ta, int id) {
		List<String> texts = new ArrayList<>();
		for (View row : rows(ta)) {
			// Every row must hold a TextView with this id; a row without one makes findViewById
			// return null and the call throws.
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}

	static View row(ToolActivity ta, int id, String text) {
		for (View row : rows(ta)) {
			if (((TextView) row.findViewById(id)).getText().toString().equals(text)) {
				return row;
			}
		}
		// The failure message includes the texts actually shown, so a missing row reveals what the
		// list held.
		throw new AssertionError("no row " + text + " in " + texts(ta, id));
	}

	static void openSite(ToolActivity ta, String name) throws Exception {
		// performClick returns true only when a click listener ran, so this assertion also catches
		// rows that cannot be clicked.
		assertTrue(row(ta, R.id.jobsites_row_txtJobsitesName, name).performClick());
		settle();
		// The details screen's header title confirms that the click opened the jobsite.
		assertEquals("Tools in use", text(ta, R.id.header_tv_Title));
	}

	static void dialogClick(int id) throws InterruptedException {
		// Waiting first keeps the click from running before the dialog that carries the button
		// exists.
		waitFor(() -> dialogText(id) != null);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(id).performClick());
		settle();
	}

	static void back(ToolActivity ta) throws InterruptedException {
		// Going back can reload the previous screen, so it is followed by a settle.
		ta.onBackPressed();
		settle();
	}

	/** The list filters; back on the screen, the list and a jobsite's tools show what was added meanwhile. */
	@Test
	public void listShowsSitesAndFilters() throws Exception {
		Account a = newCompany("List Co");
		String yard = jobsite(a, "North Yard", "Ring Road, Delhi", "");
		tools(a, yard, "Drill", "Saw");
		jobsite(a, "Snow Hill", "MG Road, Pune", "");
		ActivityController<ToolActivity> screen = loginScreen(a);
		ToolActivity ta = openJobsites(screen.get());
		assertEquals("Jobsites", text(ta, R.id.header_tv_Title));
		assertEquals(List.of("North Yard", "Snow Hill"), texts(ta, R.id.jobsites_row_txtJobsitesName));
		assertEquals(List.of("Ring Road, Delhi", "MG Road, Pune"), texts(ta, R.id.jobsites_row_txtJobsitesAdress));
		// The counts come from the tools seeded above: two for North Yard and none for Snow Hill.
		assertEquals(List.of("2 tools", "0 tool"), texts(ta, R.id.no_of_tool));
		// "no" keeps North Yard but drops Snow Hill, although "snow" contains "no". The expected
		// filter therefore matches the start of the name and ignores case.
		type(ta, R.id.edt_search, "no");
		assertEquals(List.of("North Yard"), texts(ta, R.id.jobsites_row_txtJobsitesName));

		jobsite(a, "Oak Lane", "Goa", "");
		// Driving the lifecycle back to resumed must reload from the server, since Oak Lane was
		// added behind the screen. All three names are expected, so the earlier "no" filter is not
		// expected to survive the reload.
		screen.pause().stop().restart().resume();
		settle();
		assertEquals(List.of("North Yard", "Snow Hill", "Oak Lane"), texts(ta, R.id.jobsites_row_txtJobsitesName));
		openSite(ta, "North Yard");
		// Hammer is added while the details screen is open; the restart below must refresh that
		// tool list too.
		tools(a, yard, "Hammer");
		screen.pause().stop().restart().resume();
		settle();
		assertEquals(List.of("Drill", "Saw", "Hammer"), texts(ta, R.id.jobsiteDetail_ToolsName));
	}

	@Test
	public void emptyCompanyShowsNoItemsImage() throws Exception {
		// A fresh company has no jobsites, so the list stays empty and the placeholder image shows
		// instead.
		ToolActivity ta = openJobsites(newCompany("Empty Co"));
		assertTrue(ta.findViewById(R.id.jobsitelist_imgNOTool).isShown());
		assertTrue(rows(ta).isEmpty());
	}

	@Test
	public void detailsShowInchargeAndFilterTools() throws Exception {
		Account a = newCompany("Details Co");
		String rita = contact(a, "Rita Incharge", "2", "rita." + System.nanoTime() + "@example.com");
		tools(a, jobsite(a, "Quarry", "Jaipur", rita), "Hammer", "Drill", "Hacksaw");
		jobsite(a, "Depot", "Delhi", "");
		ToolActivity ta = openJobsites(a);
		openSite(ta, "Quarry");
		assertEquals("Quarry", text(ta, R.id.jobsitesDetails_txtTitle));
		assertEquals("Rita Incharge", text(ta, R.id.jobsitesIncharge));
		assertEquals(List.of("Hammer", "Drill", "Hacksaw"), texts(ta, R.id.jobsiteDetail_ToolsName));
		type(ta, R.id.edt_search, "HA");
		// "HA" keeps Hammer and Hacksaw but not Drill, the same start-of-name, case-ignoring match
		// as the jobsite list.
		assertEquals(List.of("Hammer", "Hacksaw"), texts(ta, R.id.jobsiteDetail_ToolsName));
		back(ta);
		openSite(ta, "Depot");
		assertEquals("NA", text(ta, R.id.jobsitesIncharge));
		// Depot was seeded with no tools, so its details list has no rows.
		assertTrue(rows(ta).isEmpty());
	}

	@Test
	public void addJobsiteWithIncharge() throws Exception {
		Account a = newCompany("Add Co");
		contact(a, "Rita Incharge", "2", "rita." + System.nanoTime() + "@example.com");
		jobsite(a, "Depot", "Delhi", "");
		ToolActivity ta = openJobsites(a);
		// The header's right panel opens the New Jobsite form.
		click(ta, R.id.header_RL_rightPannel);
		settle();
		assertEquals("New Jobsite", text(ta, R.id.header_tv_Title));
		type(ta, R.id.addJobsite_edtJOBSITENAME, "Harbour");
		// Pressing Done with only a name filled in must raise the validation alert rather than
		// save.
		click(ta, R.id.addJobsite_btnDone);
		assertEquals("Please enter jobsite name and address.", alert());
		dialogClick(R.id.alertbtnOK);
		type(ta, R.id.addJobsite_edtAddress, "Dock Road, Mumbai");
		click(ta, R.id.addSite_tvSiteIncharge);
		settle();
		assertEquals("Site Incharge", text(ta, R.id.header_tv_Title));
		assertEquals(List.of(a.email.substring(0, a.email.indexOf('@')), "Rita Incharge"), texts(ta, R.id.siteInchage_Name));
		assertTrue(row(ta, R.id.siteInchage_Name, "Rita Incharge").performClick());
		settle();
		// Returning from the picker must keep the name typed before it opened.
		assertEquals("Harbour", text(ta, R.id.addJobsite_edtJOBSITENAME));
		assertEquals("Rita Incharge", text(ta, R.id.addSite_tvSiteIncharge));
		click(ta, R.id.addJobsite_btnDone);
		settle();
		assertEquals("Jobsites", text(ta, R.id.header_tv_Title));
		assertEquals(List.of("Depot", "Harbour"), texts(ta, R.id.jobsites_row_txtJobsitesName));
		// The server must store the chosen incharge, not just show it on screen.
		assertEquals("Rita Incharge", site(a, "Harbour").getString("jobsite_incharge_name"));
		openSite(ta, "Harbour");
		assertEquals("Rita Incharge", text(ta, R.id.jobsitesIncharge));
	}

	@Test
	public void addNeedsJobsiteAddPermission() throws Exception {
		Account a = newCompany("Perm Co");
		jobsite(a, "Depot", "Delhi", "");
		Account worker = new Account();
		worker.email = "walt." + System.nanoTime() + "@example.com";
		contact(a, "Walt Worker", "3", worker.email);
		// The worker's password is taken from the mail the registration sent to the worker's
		// address.
		worker.password = Mailbox.lastValue(worker.email, "Password");
		ToolActivity ta = openJobsites(worker);
		assertEquals(List.of("Depot"), texts(ta, R.id.jobsites_row_txtJobsitesName));
		click(ta, R.id.header_RL_rightPannel);
		// A worker registered with role "3" can see the list but is refused the add form.
		assertEquals("You are not authorized to access this facility", alert());
	}

	@Test
	public void editJobsiteKeepsItsTools() throws Exception {
		Account a = newCompany("Edit Co");
		contact(a, "Rita Incharge", "2", "rita." + System.nanoTime() + "@example.com");
		// Quarry's first incharge is the account's own user, so the edit below replaces an
		// existing incharge.
		tools(a, jobsite(a, "Quarry", "Jaipur", a.userId), "Hammer", "Drill");
		jobsite(a, "Depot", "Delhi", "");
		ToolActivity ta = openJobsites(a);
		openSite(ta, "Quarry");
		click(ta, R.id.tool_details_ibtnEdit);
		settle();
		assertEquals("Quarry", text(ta, R.id.editJobsite_edtJOBSITENAME));
		assertEquals("Jaipur", text(ta, R.id.editJobsite_edtAddress));
		type(ta, R.id.editJobsite_edtJOBSITENAME, "Stone Quarry");
		type(ta, R.id.editJobsite_edtAddress, "Nagpur");
		// The incharge field opens the same siteInchage list that the add form uses.
		click(ta, R.id.editJobsite_spinnerAssign);
		settle();
		assertTrue(row(ta, R.id.siteInchage_Name, "Rita Incharge").performClick());
		settle();
		assertEquals("Rita Incharge", text(ta, R.id.editJobsite_spinnerAssign));
		click(ta, R.id.editJobsite_ibtnDone);
		settle();
		assertEquals("Stone Quarry", text(ta, R.id.jobsitesDetails_txtTitle));
		assertEquals("Rita Incharge", text(ta, R.id.jobsitesIncharge));
		// Renaming and moving the site must not detach its tools.
		assertEquals(List.of("Hammer", "Drill"), texts(ta, R.id.jobsiteDetail_ToolsName));
		JSONObject s = site(a, "Stone Quarry");
		assertEquals("Nagpur", s.getString("address"));
		assertEquals("Rita Incharge", s.getString("jobsite_incharge_name"));

		// a second edit starts from the saved values and keeps the incharge it does not change
		click(ta, R.id.tool_details_ibtnEdit);
		settle();
		assertEquals("Stone Quarry", text(ta, R.id.editJobsite_edtJOBSITENAME));
		assertEquals("Nagpur", text(ta, R.id.editJobsite_edtAddress));
		assertEquals("Rita Incharge", text(ta, R.id.editJobsite_spinnerAssign));
		type(ta, R.id.editJobsite_edtJOBSITENAME, "Stone Quarry Face");
		click(ta, R.id.editJobsite_ibtnDone);
		settle();
		assertEquals("Stone Quarry Face", text(ta, R.id.jobsitesDetails_txtTitle));
		s = site(a, "Stone Quarry Face");
		assertEquals("Nagpur", s.getString("address"));
		assertEquals("Rita Incharge", s.getString("jobsite_incharge_name"));
	}

	@Test
	public void deleteJobsitesWithoutTools() throws Exception {
		Account a = newCompany("Delete Co");
		tools(a, jobsite(a, "Busy", "Delhi", ""), "Drill");
		jobsite(a, "Idle", "Pune", "");
		jobsite(a, "Old", "Goa", "");
		ToolActivity ta = login(a);
		// without a connection the list is not loaded; delete mode still opens and closes
		ConnectivityManager cm = (ConnectivityManager) ta.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so that it can be restored once the offline case is
		// done.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network info, the app reports no connection, and the jobsites tab shows
		// the alert instead of loading.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(ta, R.id.bottom_bar_imgicon_jobsites);
		assertEquals("You don't have internet connection.", alert());
		dialogClick(R.id.alertbtnOK);
		click(ta, R.id.header_ibtn_rightPannel2);
		// Delete mode is opened and cancelled with no list loaded, and neither step may fail.
		click(ta, R.id.header_ibtnCancel);
		shadowOf(cm).setActiveNetworkInfo(online);
		openJobsites(ta);
		click(ta, R.id.header_ibtn_rightPannel2);
		assertEquals("Jobsites with tools cannot be deleted.", text(ta, R.id.allTools_txtTitleAlert));
		// Busy holds a tool, so its checkbox stays hidden and it cannot be ticked.
		assertTrue(!row(ta, R.id.jobsites_row_txtJobsitesName, "Busy").findViewById(R.id.delete_chk).isShown());
		click(ta, R.id.header_RL_rightPannel);
		// Confirming with nothing ticked must raise the selection alert instead of deleting.
		dialogClick(R.id.Logout_alertbtnYes);
		assertEquals("Please Select Jobsite.", alert());
		dialogClick(R.id.alertbtnOK);
		for (String name : new String[] { "Idle", "Old" }) {
			CheckBox box = (CheckBox) row(ta, R.id.jobsites_row_txtJobsitesName, name).findViewById(R.id.delete_chk);
			assertTrue(box.isShown());
			box.performClick();
		}
		click(ta, R.id.header_RL_rightPannel);
		dialogClick(R.id.Logout_alertbtnYes);
		assertEquals("Jobsite deleted successfully.", alert());
		dialogClick(R.id.alertbtnOK);
		assertEquals(List.of("Busy"), texts(ta, R.id.jobsites_row_txtJobsitesName));
		// The server must no longer list a deleted site, not only the screen.
		assertEquals(null, site(a, "Idle"));
	}

	@Test
	public void transferTickedToolsToAnotherJobsite() throws Exception {
		Account a = newCompany("Transfer Co");
		tools(a, jobsite(a, "Quarry", "Jaipur", ""), "Hammer", "Drill", "Saw");
		jobsite(a, "Depot", "Delhi", "");
		jobsite(a, "Dock", "Goa", "");
		ActivityController<ToolActivity> screen = loginScreen(a);
		ToolActivity ta = openJobsites(screen.get());
		openSite(ta, "Quarry");
		// Transfer with nothing ticked raises an alert instead of opening the target list.
		click(ta, R.id.header_RL_rightPannel);
		assertEquals("Please select tool to transfer.", alert());
		dialogClick(R.id.alertbtnOK);
		for (String name : new String[] { "Hammer", "Saw" }) {
			row(ta, R.id.jobsiteDetail_ToolsName, name).findViewById(R.id.delete_chk).performClick();
		}
		// back on the screen, the user leaves the reload and transfers the ticked tools
		screen.pause().stop().restart().resume();
		// The pauses give the reload's progress dialog time to appear before back is sent to it,
		// and then time to wind down. The ticks must survive, since exactly Hammer and Saw are
		// expected to move.
		Thread.sleep(500);
		ShadowDialog.getLatestDialog().onBackPressed();
		settle();
		Thread.sleep(500);
		click(ta, R.id.header_RL_rightPannel);
		settle();
		// Quarry, the source, is left out of the targets, which keep the list order.
		assertEquals(List.of("Depot", "Dock"), texts(ta, R.id.radio_jobsite));
		assertTrue(row(ta, R.id.radio_jobsite, "Depot").performClick());
		click(ta, R.id.header_RL_rightPannel);
		assertEquals("Tools transferred successfully.", alert());
		dialogClick(R.id.alertbtnOK);
		assertEquals("Quarry", text(ta, R.id.jobsitesDetails_txtTitle));
		assertEquals(List.of("Drill"), texts(ta, R.id.jobsiteDetail_ToolsName));
		back(ta);
		// In list order: Quarry keeps Drill, Depot gains two tools and Dock stays empty.
		assertEquals(List.of("1 tool", "2 tools", "0 tool"), texts(ta, R.id.no_of_tool));
		openSite(ta, "Depot");
		assertEquals(List.of("Hammer", "Saw"), texts(ta, R.id.jobsiteDetail_ToolsName));
	}

	static Marker marker(ToolActivity ta) throws InterruptedException {
		// The map sits in the FLMAP frame and is read only after that frame shows.
		waitFor(() -> ta.findViewById(R.id.FLMAP).isShown());
		GoogleMap map = ((SupportMapFragment) ta.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// The jobsite map must carry exactly one marker.
		assertEquals(1, map.getMarkers().size());
		return map.getMarkers().get(0);
	}

	@Test
	public void mapFromJobsiteDetails() throws Exception {
		Account a = newCompany("Map Co");
		tools(a, jobsite(a, "Quarry", "Station Road, Jaipur", ""), "Hammer", "Drill");
		jobsite(a, "Depot", "Delhi", "");
		jobsite(a, "Fort", "Gate #2 & Café, Delhi", "");
		jobsite(a, "Nowhere", "Old Mill Lane", "");
		ToolActivity ta = openJobsites(a);
		openSite(ta, "Quarry");
		click(ta, R.id.tool_map_location);
		Marker m = marker(ta);
		assertEquals("Quarry", m.getTitle());
		// The snippet counts Quarry's two seeded tools.
		assertEquals("Tool: 2", m.getSnippet());
		// jaipur in stubs/server/places.txt
		assertEquals(26.9124, m.getPosition().latitude, 1e-6);
		assertEquals(75.7873, m.getPosition().longitude, 1e-6);
		// Back closes only the map; the details screen and its tools remain.
		back(ta);
		assertTrue(!ta.findViewById(R.id.FLMAP).isShown());
		assertEquals("Quarry", text(ta, R.id.jobsitesDetails_txtTitle));
		assertEquals(List.of("Hammer", "Drill"), texts(ta, R.id.jobsiteDetail_ToolsName));
		// an address with a hash, an ampersand and an accent; then one that names no listed place
		back(ta);
		openSite(ta, "Fort");
		click(ta, R.id.tool_map_location);
		// Fort must resolve to the latitude mapFromToolDetails expects for its Delhi address, so
		// the hash, ampersand and accent must not stop the lookup.
		assertEquals(28.7041, marker(ta).getPosition().latitude, 1e-6);
		back(ta);
		// Two backs: the first closes the map and the second leaves the details screen.
		back(ta);
		openSite(ta, "Nowhere");
		click(ta, R.id.tool_map_location);
		assertEquals("Location not found for this address.", alert());
		// When no place is found, the alert shows and the map frame stays hidden.
		assertTrue(!ta.findViewById(R.id.FLMAP).isShown());
	}

	@Test
	public void mapFromToolDetails() throws Exception {
		Account a = newCompany("Tool Map Co");
		tools(a, jobsite(a, "Depot", "Ring Road, Delhi", ""), "Hammer");
		jobsite(a, "Quarry", "Jaipur", "");
		ToolActivity ta = login(a);
		settle();
		click(ta, R.id.search_categoryList_ibtnSearch);
		settle();
		// This reaches tool details through search: the second search row, then the first contact
		// row, then the first tool row.
		assertTrue(rows(ta).get(1).findViewById(R.id.search_row_RLRow).performClick());
		settle();
		assertTrue(rows(ta).get(0).findViewById(R.id.contact_row_RLRow).performClick());
		settle();
		assertTrue(rows(ta).get(0).findViewById(R.id.allTools_row_RLRow).performClick());
		settle();
		click(ta, R.id.tool_map_location);
		Marker m = marker(ta);
		assertEquals("Depot", m.getTitle());
		// The marker title names the tool's jobsite, Depot.
		assertEquals("Tool: 0", m.getSnippet());
		// delhi in stubs/server/places.txt
		assertEquals(28.7041, m.getPosition().latitude, 1e-6);
		assertEquals(77.1025, m.getPosition().longitude, 1e-6);
		back(ta);
		// Back from this map must also hide the map frame.
		assertTrue(!ta.findViewById(R.id.FLMAP).isShown());
	}
}
