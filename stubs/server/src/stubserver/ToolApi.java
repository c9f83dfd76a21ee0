package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in web service (stubs/server): categories, tools and toolboxes.
 * Every endpoint takes its parameters from the query, a form body or multipart parts alike.
 *
 * <pre>
 * categorylist.php   company_id -> {"posts":[{"id","cat_name","company_id","cnt_tool"}]}
 * toollist.php       company_id, where, where_value -> {"posts":[TOOL...]}
 *                    where (never run as SQL, mapped to a filter):
 *                      ""           all the company's tools
 *                      "CT.id"      category id            "URS.ID"     assigned user id
 *                      "JB.jobsite" jobsite name
 *                      "TL.status"  status (Active, inactive, maintenance; any case)
 *                    any other name: an empty list
 * barcode.php        barcode, company_id -> {"posts":{"result":"0"}} unknown,
 *                    {"posts":{"result":"1", TOOL...}} this company's, {"posts":{"result":"2"}} another's
 * tooledit.php       id, tool_name, cat_id, job_id, status, barcode, assigned, current_user_id,
 *                    company_id, [comment], file part image_path (all but id optional: a field not sent stays)
 * toolboxedit.php    the same plus no_of_tool_in_box, tool_box_description (as tools/Edit_ToolBox sends)
 *                    -> {"posts":{"result":"true","message_code":"1","msg","image_path"}}
 *                       result "false" with message_code "0" (unknown tool / empty name) or "2" (barcode taken)
 * tooladd.php        tool_name, cat_id, job_id, status, barcode, assigned, current_user_id, company_id,
 *                    [comment], file part image_path           (the twin of toolboxedit without id)
 * toolboxadd.php     the same plus no_of_tool_in_box, tool_box_description
 *                    -> {"posts":{"result":"true","message_code":"1","msg","id","image_path","no_of_tools":N,"total_tools":L}}
 *                       result "false" with message_code "0" (empty name, unknown company), "2" (barcode taken),
 *                       "3" (package tool limit reached, msg "You cannot add tools now.Please upgrade your account.")
 * multytooladd.php   barcode ("a,b,"), [tool_name: default the barcode], cat_id, job_id, status, assigned,
 *                    current_user_id, company_id, [file part image_path]
 * multytoolboxadd.php the same plus no_of_tool_in_box, tool_box_description
 *                    -> as tooladd, with "ids" ("5,6,") and "count"; nothing is added when a check fails
 * multitooledit.php  barcode ("a,b,": the company's tools), cat_id, job_id, status, assigned, current_user_id,
 *                    company_id (fields not sent stay)
 * multitoolboxedit.php the same plus no_of_tool_in_box, tool_box_description
 *                    -> {"posts":{"result":"true","message_code":"1","msg","count"}}, "false"/"0" when none matched
 * tooldelete.php     tool_id ("a,b,"), [company_id] -> {"posts":{"message_code":"1"|"0","no_of_tools":N}}
 * historylist.php    tool_id, [complete=1: completed maintenance only]
 *                    -> {"posts":[{"id","tool_id","service_name","comment","date","content","display_name"}]}
 * </pre>
 * TOOL = id, tool_name, cat_name, cat_id, jobsite, job_id, display_name, assigned, barcode, image_path,
 * date (yyyy-mm-dd), status, cid, address (the jobsite's), no_of_tool_in_box, is_tool_box (a number 0/1),
 * tool_box_description. Status "maintenance" set by an add or edit opens a maintenance record
 * (MaintenanceApi); another status closes an open one.
 */
public final class ToolApi {

	private ToolApi() {
	}

	public static void register(Map<String, Endpoint> m) {
		m.put("categorylist.php", ToolApi::categoryList);
		m.put("toollist.php", ToolApi::toolList);
		m.put("barcode.php", ToolApi::barcode);
		m.put("tooledit.php", r -> edit(r, false));
		m.put("toolboxedit.php", r -> edit(r, true));
		m.put("tooladd.php", r -> add(r, false, false));
		m.put("toolboxadd.php", r -> add(r, true, false));
		m.put("multytooladd.php", r -> add(r, false, true));
		m.put("multytoolboxadd.php", r -> add(r, true, true));
		m.put("multitooledit.php", r -> multiEdit(r, false));
		m.put("multitoolboxedit.php", r -> multiEdit(r, true));
		m.put("tooldelete.php", ToolApi::delete);
		m.put("historylist.php", ToolApi::historyList);
	}

	static String categoryList(Request r) {
		List<Object> posts = new ArrayList<>();
		for (Store.Category c : Store.categories) {
			if (c.companyId.equals(r.get("company_id"))) {
				int n = 0;
				for (Store.Tool t : Store.tools) {
					n += t.catId.equals(c.id) ? 1 : 0;
				}
				posts.add(Json.obj("id", c.id, "cat_name", c.name, "company_id", c.companyId, "cnt_tool",
						Integer.toString(n)));
			}
		}
		return Json.write(Json.obj("posts", posts));
	}

	static String toolList(Request r) {
		String where = r.get("where");
		String value = r.get("where_value");
		List<Object> posts = new ArrayList<>();
		for (Store.Tool t : Store.toolsOf(r.get("company_id"))) {
			boolean match;
			switch (where) {
			case "":
				match = true;
				break;
			case "CT.id":
				match = t.catId.equals(value);
				break;
			case "URS.ID":
				match = t.assignedId.equals(value);
				break;
			case "JB.jobsite": {
				Store.Jobsite j = Store.jobsite(t.jobId);
				match = j != null && j.name.equals(value);
				break;
			}
			case "TL.status":
				match = t.status.equalsIgnoreCase(value);
				break;
			default:
				match = false;
			}
			if (match) {
				posts.add(toolJson(t));
			}
		}
		return Json.write(Json.obj("posts", posts));
	}

	static Map<String, Object> toolJson(Store.Tool t) {
		Store.Category c = Store.category(t.catId);
		Store.Jobsite j = Store.jobsite(t.jobId);
		return Json.obj("id", t.id, "tool_name", t.name, "cat_name", c == null ? "" : c.name, "cat_id", t.catId,
				"jobsite", j == null ? "" : j.name, "job_id", t.jobId, "display_name",
				Store.displayName(t.assignedId), "assigned", t.assignedId, "barcode", t.barcode, "image_path",
				Store.imageUrl(t.image), "date", t.date, "status", t.status, "cid", t.companyId, "address",
				j == null ? "" : j.address, "no_of_tool_in_box", t.noOfToolInBox, "is_tool_box",
				t.toolBox ? 1 : 0, "tool_box_description", t.description);
	}

	static String barcode(Request r) {
		Store.Tool t = Store.toolByBarcode(r.get("barcode"));
		if (t == null) {
			return Json.write(Json.obj("posts", Json.obj("result", "0")));
		}
		if (!t.companyId.equals(r.get("company_id"))) {
			return Json.write(Json.obj("posts", Json.obj("result", "2")));
		}
		Map<String, Object> posts = Json.obj("result", "1");
		posts.putAll(toolJson(t));
		return Json.write(Json.obj("posts", posts));
	}

	static String edit(Request r, boolean box) {
		Store.Tool t = Store.tool(r.get("id"));
		if (t == null || (r.has("company_id") && !t.companyId.equals(r.get("company_id")))) {
			return failed("0", "Tool not found.");
		}
		if (r.has("tool_name") && r.get("tool_name").isEmpty()) {
			return failed("0", box ? "Please enter Toolbox name" : "Please enter Tool name");
		}
		Store.Tool other = Store.toolByBarcode(r.get("barcode"));
		if (other != null && other != t) {
			return failed("2", "Barcode already exists.");
		}
		apply(t, r, box);
		return Json.write(Json.obj("posts", Json.obj("result", "true", "message_code", "1", "msg",
				(t.toolBox ? "Toolbox" : "Tool") + " updated successfully.", "image_path", Store.imageUrl(t.image))));
	}

	static String add(Request r, boolean box, boolean multi) {
		Store.Company c = Store.company(r.get("company_id"));
		List<String> barcodes = multi ? Store.idList(r.get("barcode")) : new ArrayList<>();
		if (!multi) {
			barcodes.add(r.get("barcode"));
		}
		if (c == null || barcodes.isEmpty() || (!multi && r.get("tool_name").isEmpty())) {
			return failed("0", c == null ? "Unknown company." : box ? "Please enter Toolbox name" : "Please enter Tool name");
		}
		for (String b : barcodes) {
			if (Store.toolByBarcode(b) != null || barcodes.indexOf(b) != barcodes.lastIndexOf(b)) {
				return failed("2", "Barcode already exists: " + b);
			}
		}
		Store.Pack p = Store.pack(c.packageId);
		int count = Store.toolsOf(c.id).size();
		if (count + barcodes.size() > p.tools) {
			Map<String, Object> posts = Json.obj("result", "false", "message_code", "3", "msg",
					"You cannot add tools now.Please upgrade your account.", "no_of_tools", count, "total_tools", p.tools);
			return Json.write(Json.obj("posts", posts));
		}
		StringBuilder ids = new StringBuilder();
		Store.Tool t = null;
		for (String b : barcodes) {
			t = new Store.Tool();
			t.id = Store.nextId("tool");
			t.companyId = c.id;
			t.toolBox = box;
			t.barcode = b;
			t.date = Store.today();
			t.name = r.get("tool_name").isEmpty() ? b : r.get("tool_name");
			Store.tools.add(t);
			apply(t, r, box);
			ids.append(t.id).append(',');
		}
		Map<String, Object> posts = Json.obj("result", "true", "message_code", "1", "msg",
				(box ? "Toolbox" : "Tool") + " added successfully.");
		if (multi) {
			posts.put("ids", ids.toString());
			posts.put("count", Integer.toString(barcodes.size()));
		} else {
			posts.put("id", t.id);
		}
		posts.put("image_path", Store.imageUrl(t.image));
		posts.put("no_of_tools", Store.toolsOf(c.id).size());
		posts.put("total_tools", p.tools);
		return Json.write(Json.obj("posts", posts));
	}

	static String multiEdit(Request r, boolean box) {
		int n = 0;
		for (String b : Store.idList(r.get("barcode"))) {
			Store.Tool t = Store.toolByBarcode(b);
			if (t != null && t.companyId.equals(r.get("company_id"))) {
				apply(t, r, box);
				n++;
			}
		}
		if (n == 0) {
			return failed("0", "No tool found for these barcodes.");
		}
		return Json.write(Json.obj("posts", Json.obj("result", "true", "message_code", "1", "msg",
				(box ? "Toolboxes" : "Tools") + " updated successfully.", "count", Integer.toString(n))));
	}

	/** Sets the fields that were sent; a category, jobsite or assignee not of the company becomes none. */
	static void apply(Store.Tool t, Request r, boolean box) {
		if (!r.get("tool_name").isEmpty()) {
			t.name = r.get("tool_name");
		}
		if (r.has("barcode") && !r.get("barcode").contains(",")) {
			t.barcode = r.get("barcode");
		}
		if (r.has("cat_id")) {
			t.catId = Store.categoryOf(t.companyId, r.get("cat_id")) == null ? "" : r.get("cat_id");
		}
		if (r.has("job_id")) {
			t.jobId = Store.jobsiteOf(t.companyId, r.get("job_id")) == null ? "" : r.get("job_id");
		}
		if (r.has("assigned")) {
			t.assignedId = Store.userOf(t.companyId, r.get("assigned")) == null ? "" : r.get("assigned");
		}
		if (box && t.toolBox) {
			if (r.has("no_of_tool_in_box")) {
				t.noOfToolInBox = r.get("no_of_tool_in_box");
			}
			if (r.has("tool_box_description")) {
				t.description = r.get("tool_box_description");
			}
		}
		Request.Upload up = r.file("image_path");
		if (up != null) {
			t.image = Store.saveUpload(up);
		}
		if (!r.get("status").isEmpty()) {
			setStatus(t, normalStatus(r.get("status")), r.get("current_user_id"), r.get("comment"));
		}
	}

	static String normalStatus(String s) {
		for (String known : new String[] { "Active", "inactive", "maintenance" }) {
			if (known.equalsIgnoreCase(s)) {
				return known;
			}
		}
		return s;
	}

	/** Changes the status; entering maintenance opens a maintenance record, leaving it closes the open one. */
	static void setStatus(Store.Tool t, String status, String userId, String comment) {
		Store.Maintenance open = Store.openMaintenance(t.id);
		if (status.equals("maintenance") && open == null) {
			Store.Maintenance m = new Store.Maintenance();
			m.id = Store.nextId("maintenance");
			m.toolId = t.id;
			m.companyId = t.companyId;
			m.started = Store.today();
			m.comment = comment;
			m.startedBy = userId;
			Store.maintenance.add(m);
			Store.addHistory(t.id, "Maintenance", comment, "Maintenance started", userId, false);
		} else if (!status.equals("maintenance") && open != null) {
			open.end = Store.today();
			open.status = "completed";
			open.completedBy = userId;
			Store.addHistory(t.id, "Maintenance", comment, "Maintenance ended: status set to " + status, userId, true);
		}
		t.status = status;
	}

	static String delete(Request r) {
		String companyId = r.get("company_id");
		int n = 0;
		for (String id : Store.idList(r.get("tool_id"))) {
			Store.Tool t = Store.tool(id);
			if (t != null && (companyId.isEmpty() || t.companyId.equals(companyId))) {
				companyId = t.companyId;
				Store.tools.remove(t);
				Store.maintenance.removeIf(m -> m.toolId.equals(t.id));
				n++;
			}
		}
		return Json.write(Json.obj("posts", Json.obj("message_code", n > 0 ? "1" : "0", "no_of_tools",
				Store.toolsOf(companyId).size())));
	}

	static String historyList(Request r) {
		boolean complete = r.get("complete").equals("1");
		List<Object> posts = new ArrayList<>();
		for (Store.History h : Store.history) {
			if (h.toolId.equals(r.get("tool_id")) && (!complete || h.complete)) {
				posts.add(Json.obj("id", h.id, "tool_id", h.toolId, "service_name", h.serviceName, "comment", h.comment,
						"date", h.date, "content", h.content, "display_name", Store.displayName(h.userId)));
			}
		}
		return Json.write(Json.obj("posts", posts));
	}

	static String failed(String code, String msg) {
		return Json.write(Json.obj("posts", Json.obj("result", "false", "message_code", code, "msg", msg)));
	}
}
