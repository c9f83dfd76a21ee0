package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in web service (stubs/server): jobsites and tool transfers.
 *
 * <pre>
 * jobsitelist.php    company_id
 *   -> {"posts":[{"id","jobsite","company_id","jobsite_incharge_id","jobsite_incharge_name","cnt_tool",
 *                 "user_id" (who added it),"address"}]}
 *      a jobsite without incharge has jobsite_incharge_id and jobsite_incharge_name JSON null (read as "null")
 * jobsite-delete.php jobsite_id ("a,b,")
 *   -> {"posts":{"message_code":"1"}} deleted; "2" one has tools (nothing deleted); "0" none found
 * jobsiteadd.php     jobsite (name), address, jobsite_incharge_id (a contact's ID, may be empty), company_id, user_id
 *   -> {"posts":{"message_code":"1","id","msg"}}; "0" empty name or unknown company;
 *      "2" the company has a jobsite of that name (tools are searched by jobsite name)
 * jobsiteedit.php    id (the jobsite's), jobsite, address, jobsite_incharge_id, company_id, user_id
 *   -> {"posts":{"message_code":"1","msg"}}; "0" unknown jobsite or empty name; "2" name of another of its jobsites
 * tooltransfer.php   tool_id ("a,b,"), jobsite_id (the target)
 *   -> {"posts":{"message_code":"1","msg"}}; "0" unknown target jobsite or no tool of its company found
 * </pre>
 * jobsiteadd, jobsiteedit and tooltransfer take what jobsites.Add_JobSite, Edit_JobSite and Transfer_tool
 * send (AppData.AddJobsiteURL, EditJobsiteURL, TransferToolURL).
 */
public final class JobsiteApi {

	private JobsiteApi() {
	}

	public static void register(Map<String, Endpoint> m) {
		m.put("jobsitelist.php", JobsiteApi::list);
		m.put("jobsite-delete.php", JobsiteApi::delete);
		m.put("jobsiteadd.php", JobsiteApi::add);
		m.put("jobsiteedit.php", JobsiteApi::edit);
		m.put("tooltransfer.php", JobsiteApi::transfer);
	}

	static int toolCount(Store.Jobsite j) {
		int n = 0;
		for (Store.Tool t : Store.tools) {
			n += t.jobId.equals(j.id) ? 1 : 0;
		}
		return n;
	}

	static String list(Request r) {
		List<Object> posts = new ArrayList<>();
		for (Store.Jobsite j : Store.jobsites) {
			if (j.companyId.equals(r.get("company_id"))) {
				Store.User in = Store.user(j.inchargeId);
				posts.add(Json.obj("id", j.id, "jobsite", j.name, "company_id", j.companyId, "jobsite_incharge_id",
						in == null ? null : in.id, "jobsite_incharge_name", in == null ? null : in.displayName,
						"cnt_tool", Integer.toString(toolCount(j)), "user_id", j.userId, "address", j.address));
			}
		}
		return Json.write(Json.obj("posts", posts));
	}

	static String delete(Request r) {
		List<Store.Jobsite> found = new ArrayList<>();
		for (String id : Store.idList(r.get("jobsite_id"))) {
			Store.Jobsite j = Store.jobsite(id);
			if (j != null) {
				if (toolCount(j) > 0) {
					return reply("2", "Jobsite has tools in it.");
				}
				found.add(j);
			}
		}
		Store.jobsites.removeAll(found);
		return found.isEmpty() ? reply("0", "Jobsite not found.") : reply("1", "Jobsite deleted successfully.");
	}

	static String add(Request r) {
		Store.Company c = Store.company(r.get("company_id"));
		if (c == null || r.get("jobsite").isEmpty()) {
			return reply("0", c == null ? "Unknown company." : "Please enter Jobsite name");
		}
		if (nameTaken(c.id, r.get("jobsite"), null)) {
			return reply("2", "Jobsite already exists.");
		}
		Store.Jobsite j = new Store.Jobsite();
		j.id = Store.nextId("jobsite");
		j.companyId = c.id;
		j.userId = r.get("user_id");
		set(j, r);
		Store.jobsites.add(j);
		return Json.write(Json.obj("posts", Json.obj("message_code", "1", "id", j.id, "msg", "Jobsite added successfully.")));
	}

	static String edit(Request r) {
		Store.Jobsite j = Store.jobsite(r.get("id"));
		if (j == null || (r.has("company_id") && !j.companyId.equals(r.get("company_id"))) || r.get("jobsite").isEmpty()) {
			return reply("0", j == null ? "Jobsite not found." : "Please enter Jobsite name");
		}
		if (nameTaken(j.companyId, r.get("jobsite"), j)) {
			return reply("2", "Jobsite already exists.");
		}
		set(j, r);
		return reply("1", "Jobsite updated successfully.");
	}

	private static void set(Store.Jobsite j, Request r) {
		j.name = r.get("jobsite");
		j.address = r.get("address");
		j.inchargeId = Store.userOf(j.companyId, r.get("jobsite_incharge_id")) == null ? "" : r.get("jobsite_incharge_id");
	}

	private static boolean nameTaken(String companyId, String name, Store.Jobsite self) {
		for (Store.Jobsite j : Store.jobsites) {
			if (j != self && j.companyId.equals(companyId) && j.name.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	static String transfer(Request r) {
		Store.Jobsite to = Store.jobsite(r.get("jobsite_id"));
		int n = 0;
		for (String id : Store.idList(r.get("tool_id"))) {
			Store.Tool t = Store.tool(id);
			if (to != null && t != null && t.companyId.equals(to.companyId)) {
				t.jobId = to.id;
				n++;
			}
		}
		return n == 0 ? reply("0", "Sorry,error occurred.") : reply("1", "Tools transferred successfully.");
	}

	private static String reply(String code, String msg) {
		return Json.write(Json.obj("posts", Json.obj("message_code", code, "msg", msg)));
	}
}
