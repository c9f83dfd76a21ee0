package stubserver;

import java.util.Map;
import java.util.UUID;

/**
 * Part of the stand-in web service (stubs/server): accounts.
 *
 * <pre>
 * login.php              login, password
 *   -> {"posts":{"result":"true","msg","token","company_id","0":{...},"1".."5":{...}}}
 *      or {"posts":{"result":"false","msg":"Invalid Email Id or Password","token":""}}
 * registration.php       email, password, company_name
 *   -> {"posts":{"result":"1", same keys as login}}  "2" email already registered, "0" a field is empty
 * verifyemail.php        user_id (or email), code          (register.Verification sends user_id, code)
 *   -> {"posts":{"result":"true"|"false","msg"}}
 * resendverification.php user_id (or email)                (register.Verification sends user_id)
 *   -> {"posts":{"result":"true"|"false","msg"}}  mails a new code
 * forgetpass.php         login (the email)
 *   -> {"result":"true"|"false"}  (top level) mails a new password
 * </pre>
 *
 * Session object "0": user_id, company_id, pack_id, no_of_users, no_of_tools (the company's
 * counts), total_users, total_tools (the package's limits), pck_price, pck_title, pck_tools,
 * pck_users, verify ("0" until verifyemail.php succeeds), role_name, and the Tools permissions;
 * "1".."5" the Category, Maintenance, User (plus role_id), Role and Jobsite permissions, each
 * permission_for, view, add, edit, delete, title. All values are strings.
 */
public final class AccountApi {

	private AccountApi() {
	}

	public static void register(Map<String, Endpoint> m) {
		m.put("login.php", AccountApi::login);
		m.put("registration.php", AccountApi::registration);
		m.put("verifyemail.php", AccountApi::verifyEmail);
		m.put("resendverification.php", AccountApi::resendVerification);
		m.put("forgetpass.php", AccountApi::forgetPass);
	}

	static String login(Request r) {
		Store.User u = Store.userByEmail(r.get("login"));
		if (u == null || !u.password.equals(r.params.getOrDefault("password", ""))) {
			return Json.write(Json.obj("posts",
					Json.obj("result", "false", "msg", "Invalid Email Id or Password", "token", "")));
		}
		return Json.write(Json.obj("posts", session(u, "true", "Login successful.")));
	}

	static String registration(Request r) {
		String email = r.get("email");
		String password = r.params.getOrDefault("password", "");
		String companyName = r.get("company_name");
		if (email.isEmpty() || password.isEmpty() || companyName.isEmpty()) {
			return Json.write(Json.obj("posts", Json.obj("result", "0", "msg", "All fields are mandatory.")));
		}
		if (Store.userByEmail(email) != null) {
			return Json.write(Json.obj("posts", Json.obj("result", "2", "msg", "Email Id already exists")));
		}
		Store.Company c = new Store.Company();
		c.id = Store.nextId("company");
		c.name = companyName;
		c.packageId = Store.packages.get(0).id;
		Store.companies.add(c);
		for (String name : Store.defaultCategories) {
			Store.Category cat = new Store.Category();
			cat.id = Store.nextId("category");
			cat.companyId = c.id;
			cat.name = name;
			Store.categories.add(cat);
		}
		Store.User u = new Store.User();
		u.id = Store.nextId("user");
		u.companyId = c.id;
		u.email = email;
		u.password = password;
		u.displayName = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
		u.roleId = Store.adminRole().id;
		u.verified = false;
		u.code = Store.randomDigits(6);
		Store.users.add(u);
		mailCode(u);
		return Json.write(Json.obj("posts", session(u, "1", "Registration successful.")));
	}

	static String verifyEmail(Request r) {
		Store.User u = byIdOrEmail(r);
		if (u == null) {
			return result("false", "Unknown user.");
		}
		if (u.verified) {
			return result("true", "Email already verified.");
		}
		if (u.code.isEmpty() || !u.code.equals(r.get("code"))) {
			return result("false", "Invalid verification code.");
		}
		u.verified = true;
		u.code = "";
		return result("true", "Email verified successfully.");
	}

	static String resendVerification(Request r) {
		Store.User u = byIdOrEmail(r);
		if (u == null) {
			return result("false", "Unknown user.");
		}
		if (u.verified) {
			return result("false", "Email already verified.");
		}
		u.code = Store.randomDigits(6);
		mailCode(u);
		return result("true", "A new verification code has been sent to your email.");
	}

	static String forgetPass(Request r) {
		Store.User u = Store.userByEmail(r.get("login"));
		if (u == null || r.get("login").isEmpty()) {
			return Json.write(Json.obj("result", "false"));
		}
		u.password = Store.randomPassword();
		Mailbox.send(u.email, "Your new password",
				"Your password has been reset. Log in with this password:\nPassword: " + u.password);
		return Json.write(Json.obj("result", "true"));
	}

	private static Store.User byIdOrEmail(Request r) {
		Store.User u = r.get("user_id").isEmpty() ? null : Store.user(r.get("user_id"));
		return u != null ? u : r.get("email").isEmpty() ? null : Store.userByEmail(r.get("email"));
	}

	private static String result(String result, String msg) {
		return Json.write(Json.obj("posts", Json.obj("result", result, "msg", msg)));
	}

	private static void mailCode(Store.User u) {
		Mailbox.send(u.email, "Verify your email",
				"Enter this code in the app to verify your email address:\nCode: " + u.code);
	}

	/** The posts object of a successful login or registration. */
	static Map<String, Object> session(Store.User u, String result, String msg) {
		Store.Company c = Store.company(u.companyId);
		Store.Pack p = Store.pack(c.packageId);
		Store.Role role = Store.role(u.roleId);
		Map<String, Object> posts = Json.obj("result", result, "msg", msg, "token",
				UUID.randomUUID().toString().replace("-", ""), "company_id", c.id);
		for (int i = 0; i < Store.GROUPS.length; i++) {
			Map<String, Object> g = Json.obj();
			if (i == 0) {
				g.put("user_id", u.id);
				g.put("company_id", c.id);
				g.put("pack_id", p.id);
				g.put("no_of_users", Integer.toString(Store.usersOf(c.id).size()));
				g.put("no_of_tools", Integer.toString(Store.toolsOf(c.id).size()));
				g.put("total_users", Integer.toString(p.users));
				g.put("total_tools", Integer.toString(p.tools));
				g.put("pck_price", p.price);
				g.put("pck_title", p.title);
				g.put("pck_tools", Integer.toString(p.tools));
				g.put("pck_users", Integer.toString(p.users));
				g.put("verify", u.verified ? "1" : "0");
				g.put("role_name", role == null ? "" : role.name);
				g.put("display_name", u.displayName);
				g.put("email", u.email);
			}
			String[] perm = role == null ? null : role.perms.get(Store.GROUPS[i]);
			if (perm == null) {
				perm = new String[] { "0", "0", "0", "0" };
			}
			g.put("permission_for", Store.GROUPS[i]);
			g.put("view", perm[0]);
			g.put("add", perm[1]);
			g.put("edit", perm[2]);
			g.put("delete", perm[3]);
			g.put("title", Store.GROUPS[i]);
			if (i == 3) {
				g.put("role_id", u.roleId);
			}
			posts.put(Integer.toString(i), g);
		}
		return posts;
	}
}
