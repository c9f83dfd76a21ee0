package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in web service (stubs/server): maintenance. A tool goes under maintenance when
 * an add or edit sets its status to "maintenance" (ToolApi), which opens a record.
 *
 * <pre>
 * maintenancelist.php      company_id -> the company's open records:
 *   {"posts":[{"id","tool_id","company_id","started_date","end_date" ("0000-00-00" while open),"status" ("open"),
 *              "comment","cat_name","address" (the jobsite's),"display_name" (the tool's assignee),"jobsite",
 *              "image_path","tool_name"}]}   dates yyyy-mm-dd
 * maintenancecomplete.php  id (the maintenance record's), tool_id, comment, user_id   (sent by maintenance/UnderMainTenanceDetails)
 *   -> {"posts":{"result":"true","message_code":"1","msg"}}: the record is closed with the comment, the tool is
 *      Active again and a completed history record (historylist.php?complete=1) names user_id as who;
 *      result "false" with message_code "0" when no open record matches
 * </pre>
 */
public final class MaintenanceApi {

	private MaintenanceApi() {
	}

	public static void register(Map<String, Endpoint> m) {
		m.put("maintenancelist.php", MaintenanceApi::list);
		m.put("maintenancecomplete.php", MaintenanceApi::complete);
	}

	static String list(Request r) {
		List<Object> posts = new ArrayList<>();
		for (Store.Maintenance m : Store.maintenance) {
			Store.Tool t = Store.tool(m.toolId);
			if (t != null && m.companyId.equals(r.get("company_id")) && m.status.equals("open")) {
				Map<String, Object> tool = ToolApi.toolJson(t);
				posts.add(Json.obj("id", m.id, "tool_id", m.toolId, "company_id", m.companyId, "started_date", m.started,
						"end_date", m.end, "status", m.status, "comment", m.comment, "cat_name", tool.get("cat_name"),
						"address", tool.get("address"), "display_name", tool.get("display_name"), "jobsite",
						tool.get("jobsite"), "image_path", tool.get("image_path"), "tool_name", t.name));
			}
		}
		return Json.write(Json.obj("posts", posts));
	}

	static String complete(Request r) {
		Store.Maintenance m = null;
		for (Store.Maintenance x : Store.maintenance) {
			if (x.status.equals("open") && (r.get("id").isEmpty() || x.id.equals(r.get("id")))
					&& (r.get("tool_id").isEmpty() || x.toolId.equals(r.get("tool_id")))) {
				m = x;
			}
		}
		Store.Tool t = m == null ? null : Store.tool(m.toolId);
		if (t == null || (r.get("id").isEmpty() && r.get("tool_id").isEmpty())) {
			return ToolApi.failed("0", "No open maintenance found.");
		}
		m.end = Store.today();
		m.status = "completed";
		m.comment = r.get("comment");
		m.completedBy = r.get("user_id");
		t.status = "Active";
		Store.addHistory(t.id, "Maintenance", m.comment, "Maintenance completed", m.completedBy, true);
		return Json.write(Json.obj("posts", Json.obj("result", "true", "message_code", "1", "msg",
				"Maintenance completed successfully.")));
	}
}
