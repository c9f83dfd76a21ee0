/*
 * Exercises the header Search screen against the web service. company builds fixed jobsites, a
 * worker and three tools, logs in, and keeps the account, the ActivityController and two ids in
 * fields for later posts and restarts. search opens Search and picks one of its rows, pick taps a
 * row of a list, and rows and indexOf read shown rows by view id. Each screen loads its list
 * behind a progress dialog, so settle runs after every tap, and the asserts rely on that load
 * having ended.
 */
package com.pelriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Search (header search button): tools by jobsite, by contact and by status. */
public class SearchTest extends AppRun {

	/**
	 * Set by company and reused by tests that add data midway: a for the company ids, screen to
	 * restart the activity, and bob and north for the tool added later.
	 */
	private Account a;
	private ActivityController<ToolActivity> screen;
	private String bob, north;

	/** A company with jobsites North Yard and South Yard (and Empty Site without tools), a worker Bob, and
	 *  Drill (North, admin, Active), Saw (North, Bob, Active), Dremel (South, Bob, maintenance). */
	private ToolActivity company() throws Exception {
		a = newCompany("Search Co");
		north = jobsite("North Yard");
		String south = jobsite("South Yard");
		jobsite("Empty Site");
		// posts.id of the registration reply is Bob's user id, sent as the assigned value of his
		// tools.
		bob = new JSONObject(post(url("user-registration.php"), "name", "Bob Worker", "email", "bob" + System.nanoTime()
				+ "@example.com", "contact_no", "555", "role_id", "3", "company_id", a.companyId))
				.getJSONObject("posts").getString("id");
		tool("Drill", north, a.userId, "Active");
		tool("Saw", north, bob, "Active");
		tool("Dremel", south, bob, "maintenance");
		// The controller is kept so a test can pause and resume the same ToolActivity and make the
		// shown screen reload.
		return (screen = loginScreen(a)).get();
	}

	private static String url(String name) {
		return "https://service-host.example/webservice/" + name;
	}

	private String jobsite(String name) throws Exception {
		return new JSONObject(post(url("jobsiteadd.php"), "jobsite", name, "address", name + " Road", "jobsite_incharge_id",
				"", "company_id", a.companyId, "user_id", a.userId)).getJSONObject("posts").getString("id");
	}

	private void tool(String name, String jobId, String assigned, String status) throws Exception {
		post(url("tooladd.php"), "tool_name", name, "job_id", jobId, "assigned", assigned, "status", status, "barcode",
				"S" + System.nanoTime(), "current_user_id", a.userId, "company_id", a.companyId);
	}

	/** Lets the screen's list load finish (its progress dialog closes). */
	private static void settle() throws InterruptedException {
		// Settled once the latest dialog is not a progress dialog or has closed; no dialog at all
		// also counts as settled.
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return !(d instanceof ProgressDialog) || !d.isShowing();
		});
	}

	/** Opens Search from the header and picks its row (0 jobsites, 1 contacts, 2 status). */
	private static void search(ToolActivity ta, int row) throws Exception {
		// Settles first so the header click does not land while the start screen is still loading.
		settle();
		click(ta, R.id.search_categoryList_ibtnSearch);
		settle();
		// The Search menu's rows sit in llblank, like the lists they open.
		pick(ta, R.id.llblank, row);
	}

	/** Taps the row at index in the list container. */
	private static void pick(ToolActivity ta, int list, int index) throws Exception {
		// performClick returns false when the row has no click listener, so the assert catches a
		// tap on a row that cannot be clicked. An index past the end gives a null child and fails
		// here.
		assertTrue(((ViewGroup) ta.findViewById(list)).getChildAt(index).performClick());
		settle();
	}

	/** The texts of view id in each shown row of llblank. */
	private static List<String> rows(ToolActivity ta, int id) {
		List<String> out = new ArrayList<>();
		ViewGroup list = ta.findViewById(R.id.llblank);
		for (int i = 0; i < list.getChildCount(); i++) {
			// A row without the view id fails with an exception instead of adding an entry.
			out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		return out;
	}

	private static int indexOf(ToolActivity ta, int id, String text) {
		// Row order comes from the service, so tests find a row by its text rather than by a fixed
		// index. A missing text fails with that text in the message.
		int i = rows(ta, id).indexOf(text);
		assertTrue(text + " not listed", i >= 0);
		return i;
	}

	@Test
	public void byJobsiteShowsItsToolsAndOpensOne() throws Exception {
		ToolActivity ta = company();
		search(ta, 0);
		assertEquals("Jobsites", text(ta, R.id.header_tv_Title));
		// All three jobsites are listed, including Empty Site, which has no tools.
		assertEquals(List.of("North Yard", "South Yard", "Empty Site"), rows(ta, R.id.search_jobsites_row_txtJobsitesName));
		pick(ta, R.id.llblank, 0);
		assertEquals(List.of("Drill", "Saw"), rows(ta, R.id.allTools_row_txtToolsName));
		pick(ta, R.id.llblank, 1);
		assertEquals("Saw", text(ta, R.id.header_tv_Title));
		assertEquals("North Yard", text(ta, R.id.tool_details_tvJobSite));
		// Two back presses return from the details, through the tool list, to the jobsite list.
		ta.onBackPressed();
		settle();
		ta.onBackPressed();
		settle();
		pick(ta, R.id.llblank, indexOf(ta, R.id.search_jobsites_row_txtJobsitesName, "South Yard"));
		assertEquals(List.of("Dremel"), rows(ta, R.id.allTools_row_txtToolsName));
	}

	@Test
	public void byContactShowsTheirToolsAndOpensOne() throws Exception {
		ToolActivity ta = company();
		search(ta, 1);
		// Bob has Saw and Dremel, so 2 tools. The other row is the admin with Drill, and 1 - i
		// picks it because exactly two contacts exist at this point.
		int i = indexOf(ta, R.id.contact_row_tvContactName, "Bob Worker");
		assertEquals("Worker", rows(ta, R.id.contact_row_txtRole).get(i));
		assertEquals("2 tools", rows(ta, R.id.contact_row_txtEmail).get(i));
		assertEquals("1 tool", rows(ta, R.id.contact_row_txtEmail).get(1 - i));
		// a contact and a tool added meanwhile show when the screen comes back, and the filter uses the new rows
		post(url("user-registration.php"), "name", "Carl Crane", "email", "carl" + System.nanoTime() + "@example.com",
				"contact_no", "556", "role_id", "3", "company_id", a.companyId);
		// Restarting the activity makes the shown contact list reload from the service, so Carl
		// appears without leaving the screen.
		screen.pause().stop().restart().resume();
		settle();
		type(ta, R.id.edt_search, "c");
		// Only Carl's name starts with c, so the prefix filter runs on the reloaded rows.
		assertEquals(List.of("Carl Crane"), rows(ta, R.id.contact_row_tvContactName));
		type(ta, R.id.edt_search, "");
		pick(ta, R.id.llblank, indexOf(ta, R.id.contact_row_tvContactName, "Bob Worker"));
		assertEquals(List.of("Saw", "Dremel"), rows(ta, R.id.allTools_row_txtToolsName));
		tool("Sander", north, bob, "Active");
		screen.pause().stop().restart().resume();
		settle();
		type(ta, R.id.edt_search, "s");
		// Saw and Sander match s, while Dremel, the other one of Bob's tools, does not.
		assertEquals(List.of("Saw", "Sander"), rows(ta, R.id.allTools_row_txtToolsName));
		type(ta, R.id.edt_search, "");
		pick(ta, R.id.llblank, 1);
		assertEquals("Dremel", text(ta, R.id.header_tv_Title));
		assertEquals("Bob Worker", text(ta, R.id.tool_details_tvAssign));
		// TCITY in the details fragment's arguments holds the jobsite's address, South Yard Road
		// as set by jobsite.
		assertEquals("South Yard Road", ta.getSupportFragmentManager().findFragmentById(R.id.LL_panel_Body).getArguments().getString("TCITY"));
	}

	@Test
	public void byStatusShowsOnlyThatStatus() throws Exception {
		ToolActivity ta = company();
		search(ta, 2);
		assertEquals("Status", text(ta, R.id.header_tv_Title));
		// The status choices are in ststus_lstviewJobs. Position 2 lists only Dremel, the
		// maintenance tool, and position 0 lists the two Active tools.
		pick(ta, R.id.ststus_lstviewJobs, 2);
		assertEquals(List.of("Dremel"), rows(ta, R.id.allTools_row_txtToolsName));
		ta.onBackPressed();
		settle();
		pick(ta, R.id.ststus_lstviewJobs, 0);
		assertEquals(List.of("Drill", "Saw"), rows(ta, R.id.allTools_row_txtToolsName));
	}

	@Test
	public void filterByPrefixAndEmptyResults() throws Exception {
		ToolActivity ta = company();
		search(ta, 0);
		// "so" matches South Yard regardless of case.
		type(ta, R.id.edt_search, "so");
		assertEquals(List.of("South Yard"), rows(ta, R.id.search_jobsites_row_txtJobsitesName));
		type(ta, R.id.edt_search, "");
		pick(ta, R.id.llblank, indexOf(ta, R.id.search_jobsites_row_txtJobsitesName, "North Yard"));
		type(ta, R.id.edt_search, "s");
		assertEquals(List.of("Saw"), rows(ta, R.id.allTools_row_txtToolsName));
		ta.onBackPressed();
		settle();
		pick(ta, R.id.llblank, indexOf(ta, R.id.search_jobsites_row_txtJobsitesName, "Empty Site"));
		// The tool-less jobsite shows the no-tool image, and LLSearchContact2 is not shown.
		assertTrue(ta.findViewById(R.id.search_allTools_imgNOTool).isShown());
		assertFalse(ta.findViewById(R.id.LLSearchContact2).isShown());

		// With no jobsites at all, the jobsites screen shows its own no-tool image, and
		// LLSearchContact2 is GONE rather than only hidden.
		ToolActivity empty = login(newCompany("No Sites Co"));
		search(empty, 0);
		assertTrue(empty.findViewById(R.id.search_jobsites_nmgNOTool).isShown());
		assertEquals(View.GONE, empty.findViewById(R.id.LLSearchContact2).getVisibility());
	}
}
