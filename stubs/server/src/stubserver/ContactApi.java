package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in web service (stubs/server): contacts (the company's users) and roles.
 *
 * <pre>
 * contacts.php                company_id
 *   -> {"posts":[{"ID","user_login","company_id","user_email","role_id","role_name","display_name",
 *                 "contact_no","cnt" (tools assigned),"jobcnt" (jobsites in charge of),"image_path"}]}
 * contacts-delete.php         contact_id ("a,b,")
 *   -> {"posts":{"message_code":"1"}} deleted; "2" one has tools assigned (nothing deleted); "0" none found
 * rolelist.php                company_id -> {"posts":[{"id","name","description","company_id"}]}
 * user-registration.php       name, email, contact_no, role_id, company_id, file part image_path
 *   -> {"posts":{"result":"1","id"}} added (a password is mailed to the new user);
 *      "2" email already used; "0" name/email empty, unknown company or role
 * user-registration_edit.php  id, name, email, contact_no, role_id, company_id, file part image_path
 *   -> {"posts":{"result":"1","image_path"}} saved; "2" email used by another user; "0" unknown contact, empty name/email
 * </pre>
 * A contact added here can log in at once (verified) with the mailed password and gets its role's
 * permissions. Deleting a contact that is a jobsite's incharge leaves that jobsite without one.
 */
public final class ContactApi {

	private ContactApi() {
	}

	public static void register(Map<String, Endpoint> m) {
		m.put("contacts.php", ContactApi::contacts);
		m.put("contacts-delete.php", ContactApi::delete);
		m.put("rolelist.php", ContactApi::roleList);
		m.put("user-registration.php", ContactApi::add);
		m.put("user-registration_edit.php", ContactApi::edit);
	}

	static String contacts(Request r) {
		List<Object> posts = new ArrayList<>();
		for (Store.User u : Store.usersOf(r.get("company_id"))) {
			Store.Role role = Store.role(u.roleId);
			posts.add(Json.obj("ID", u.id, "user_login", u.email, "company_id", u.companyId, "user_email", u.email,
					"role_id", u.roleId, "role_name", role == null ? "" : role.name, "display_name", u.displayName,
					"contact_no", u.contactNo, "cnt", Integer.toString(toolCount(u)), "jobcnt",
					Integer.toString(jobsiteCount(u)), "image_path", Store.imageUrl(u.image)));
		}
		return Json.write(Json.obj("posts", posts));
	}

	static int toolCount(Store.User u) {
		int n = 0;
		for (Store.Tool t : Store.tools) {
			n += t.assignedId.equals(u.id) ? 1 : 0;
		}
		return n;
	}

	static int jobsiteCount(Store.User u) {
		int n = 0;
		for (Store.Jobsite j : Store.jobsites) {
			n += j.inchargeId.equals(u.id) ? 1 : 0;
		}
		return n;
	}

	static String delete(Request r) {
		List<Store.User> found = new ArrayList<>();
		for (String id : Store.idList(r.get("contact_id"))) {
			Store.User u = Store.user(id);
			if (u != null) {
				if (toolCount(u) > 0) {
					return code("message_code", "2");
				}
				found.add(u);
			}
		}
		for (Store.User u : found) {
			Store.users.remove(u);
			for (Store.Jobsite j : Store.jobsites) {
				if (j.inchargeId.equals(u.id)) {
					j.inchargeId = "";
				}
			}
		}
		return code("message_code", found.isEmpty() ? "0" : "1");
	}

	static String roleList(Request r) {
		List<Object> posts = new ArrayList<>();
		for (Store.Role role : Store.roles) {
			posts.add(Json.obj("id", role.id, "name", role.name, "description", role.description, "company_id",
					r.get("company_id")));
		}
		return Json.write(Json.obj("posts", posts));
	}

	static String add(Request r) {
		Store.Company c = Store.company(r.get("company_id"));
		if (c == null || r.get("name").isEmpty() || r.get("email").isEmpty() || Store.role(r.get("role_id")) == null) {
			return code("result", "0");
		}
		if (Store.userByEmail(r.get("email")) != null) {
			return code("result", "2");
		}
		Store.User u = new Store.User();
		u.id = Store.nextId("user");
		u.companyId = c.id;
		u.email = r.get("email");
		u.displayName = r.get("name");
		u.contactNo = r.get("contact_no");
		u.roleId = r.get("role_id");
		u.password = Store.randomPassword();
		u.verified = true;
		Request.Upload up = r.file("image_path");
		if (up != null) {
			u.image = Store.saveUpload(up);
		}
		Store.users.add(u);
		Mailbox.send(u.email, "Your account at " + c.name,
				c.name + " has added you. Log in with your email address and this password:\nPassword: " + u.password);
		return Json.write(Json.obj("posts", Json.obj("result", "1", "id", u.id)));
	}

	static String edit(Request r) {
		Store.User u = Store.user(r.get("id"));
		if (u == null || (r.has("company_id") && !u.companyId.equals(r.get("company_id"))) || r.get("name").isEmpty()
				|| r.get("email").isEmpty()) {
			return code("result", "0");
		}
		Store.User other = Store.userByEmail(r.get("email"));
		if (other != null && other != u) {
			return code("result", "2");
		}
		u.displayName = r.get("name");
		u.email = r.get("email");
		u.contactNo = r.get("contact_no");
		if (Store.role(r.get("role_id")) != null) {
			u.roleId = r.get("role_id");
		}
		Request.Upload up = r.file("image_path");
		if (up != null) {
			u.image = Store.saveUpload(up);
		}
		return Json.write(Json.obj("posts", Json.obj("result", "1", "image_path", Store.imageUrl(u.image))));
	}

	private static String code(String key, String value) {
		return Json.write(Json.obj("posts", Json.obj(key, value)));
	}
}
