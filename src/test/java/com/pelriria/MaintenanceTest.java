package com.pelriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Tools under maintenance, their details, completing a maintenance, and a tool's comments. */
public class MaintenanceTest extends AppRun {

	private static final String WS = "https://service-host.example/webservice/";
	private static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));

	/** Job 1: the company's tools under maintenance with their start dates, filtered by name prefix; back on the screen, one more. */
	@Test
	public void listShowsToolsUnderMaintenanceAndFilters() throws Exception {
		Account a = company();
		ActivityController<ToolActivity> screen = loginScreen(a);
		ToolActivity main = maintenance(screen.get(), 2);
		assertEquals("Drill " + TODAY + "\nSaw " + TODAY + "\n", rows(main));
		type(main, R.id.edt_search, "s");
		assertEquals("Saw " + TODAY + "\n", rows(main));

		post(WS + "tooledit.php", "id", tool(a, "Hammer").getString("id"), "status", "maintenance", "comment", "Head loose",
				"current_user_id", a.userId, "company_id", a.companyId);
		screen.pause().stop().restart().resume();
		waitFor(() -> ((ViewGroup) main.findViewById(R.id.llblank)).getChildCount() == 3);
		assertEquals("Drill " + TODAY + "\nSaw " + TODAY + "\nHammer " + TODAY + "\n", rows(main));
	}

	/** Job 2: a row opens the tool's details: name, start date and comment. */
	@Test
	public void rowOpensDetails() throws Exception {
		ToolActivity main = maintenance(company(), 2);
		open(main, "Saw");
		assertEquals("Saw", text(main, R.id.maintanance_txtToolNAME));
		assertEquals(TODAY, text(main, R.id.maintainance_date));
		assertEquals("Blade worn", text(main, R.id.maintanance_comment));
	}

	/** Job 3: Complete asks for a comment, then closes the maintenance: the tool leaves the list, is Active, and the record shows in its history and in View Comment. */
	@Test
	public void completeWithComment() throws Exception {
		Account a = company();
		ToolActivity main = maintenance(a, 2);
		open(main, "Drill");
		type(main, R.id.maintanance_comment, " ");
		click(main, R.id.maintanance_btnComplete);
		assertEquals("Please enter comment.", alert());
		ShadowDialog.getLatestDialog().findViewById(R.id.alertbtnOK).performClick();
		type(main, R.id.maintanance_comment, "New chuck fitted");
		click(main, R.id.maintanance_btnComplete);
		waitFor(() -> "Under Maintenance".equals(text(main, R.id.header_tv_Title)) && ("Saw " + TODAY + "\n").equals(rows(main)));

		JSONObject drill = tool(a, "Drill");
		assertEquals("Active", drill.getString("status"));
		JSONArray history = new JSONObject(post(WS + "historylist.php", "complete", "1", "tool_id", drill.getString("id")))
				.getJSONArray("posts");
		assertEquals(1, history.length());
		assertEquals("New chuck fitted", history.getJSONObject(0).getString("comment"));

		// under maintenance again, its comments list the completed record: comment, who, date
		post(WS + "tooledit.php", "id", drill.getString("id"), "status", "maintenance", "comment", "Loose again",
				"current_user_id", a.userId, "company_id", a.companyId);
		maintenance(main, 2);
		open(main, "Drill");
		comments(main);
		waitFor(() -> ((ViewGroup) main.findViewById(R.id.llblank)).getChildCount() == 1);
		assertEquals("New chuck fitted", text(main, R.id.ViewComment_tvToolNAME_det));
		assertEquals(a.email.substring(0, a.email.indexOf('@')), text(main, R.id.ViewComment_comment));
		assertEquals(TODAY, text(main, R.id.ViewComment_date));
	}

	/** Job 4: View Comment of a tool without completed maintenance shows the no-comments image. */
	@Test
	public void viewCommentWithoutRecordsShowsImage() throws Exception {
		ToolActivity main = maintenance(company(), 2);
		open(main, "Saw");
		comments(main);
		waitFor(() -> main.findViewById(R.id.commentlist_imgNOTool).isShown());
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.llblank)).getChildCount());
	}

	/** A company with Drill and Saw under maintenance and an active Hammer. */
	private static Account company() throws Exception {
		Account a = newCompany("Maintenance Co");
		String[][] tools = { { "Drill", "maintenance", "Chuck is loose" }, { "Saw", "maintenance", "Blade worn" },
				{ "Hammer", "Active", "" } };
		for (String[] t : tools) {
			post(WS + "tooladd.php", "tool_name", t[0], "status", t[1], "comment", t[2], "barcode", t[0] + System.nanoTime(),
					"current_user_id", a.userId, "company_id", a.companyId);
		}
		return a;
	}

	private static JSONObject tool(Account a, String name) throws Exception {
		JSONArray tools = new JSONObject(post(WS + "toollist.php", "company_id", a.companyId, "where", "", "where_value", ""))
				.getJSONArray("posts");
		for (int i = 0; i < tools.length(); i++) {
			if (tools.getJSONObject(i).getString("tool_name").equals(name)) {
				return tools.getJSONObject(i);
			}
		}
		throw new AssertionError("no tool " + name);
	}

	private static ToolActivity maintenance(Account a, int rows) throws Exception {
		return maintenance(login(a), rows);
	}

	/** Opens Under Maintenance from the bottom bar and waits for its rows. */
	private static ToolActivity maintenance(ToolActivity main, int rows) throws Exception {
		click(main, R.id.bottom_bar_imgicon_maintenance);
		waitFor(() -> "Under Maintenance".equals(text(main, R.id.header_tv_Title))
				&& ((ViewGroup) main.findViewById(R.id.llblank)).getChildCount() == rows);
		return main;
	}

	/** The shown rows as "name date" lines. */
	private static String rows(ToolActivity main) {
		ViewGroup list = (ViewGroup) main.findViewById(R.id.llblank);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			s.append(((TextView) row.findViewById(R.id.maintenance_txtid)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.maintenance_tvStartDate)).getText()).append('\n');
		}
		return s.toString();
	}

	/** Taps the row of the named tool and waits for its details. */
	private static void open(ToolActivity main, String name) throws Exception {
		ViewGroup list = (ViewGroup) main.findViewById(R.id.llblank);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.maintenance_txtid)).getText().toString().equals(name)) {
				assertTrue(list.getChildAt(i).findViewById(R.id.maintenance_RLRow).performClick());
			}
		}
		waitFor(() -> "Maintenance Details".equals(text(main, R.id.header_tv_Title)));
	}

	private static void comments(ToolActivity main) throws Exception {
		click(main, R.id.comment_butt);
		waitFor(() -> "View Comment".equals(text(main, R.id.header_tv_Title)));
	}
}
