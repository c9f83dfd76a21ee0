package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in web service (stubs/server): everything the service knows, in memory.
 * It starts empty except for the shipped data files (packages.txt, roles.txt, categories.txt,
 * places.txt in the directory named by system property stub.dir, default stubs/server).
 * Ids are decimal strings counted up from 1 per kind. StubServer handles one request at a time
 * while holding the Store.class lock, so endpoints may read and change several things at once.
 */
public final class Store {

	private Store() {
	}

	/** The permission groups in the order login.php sends them as "0".."5". */
	public static final String[] GROUPS = { "Tools", "Category", "Maintenance", "User", "Role", "Jobsite" };

	public static class Pack {
		public String id, title, price;
		public int tools, users;
	}

	public static class Role {
		public String id, name, description;
		/** group name -> {view, add, edit, delete}, each "0" or "1". */
		public final Map<String, String[]> perms = new LinkedHashMap<>();
	}

	public static class Company {
		public String id, name, packageId;
	}

	public static class User {
		public String id, companyId, email, password, displayName, contactNo = "", roleId;
		public boolean verified;
		public String code = "";
		public String image = "";
	}

	public static class Category {
		public String id, companyId, name;
	}

	public static class Tool {
		public String id, companyId, name, catId = "", status = "Active", assignedId = "", jobId = "",
				barcode = "", image = "", date;
		public boolean toolBox;
		public String noOfToolInBox = "0", description = "";
	}

	public static class Jobsite {
		public String id, companyId, name, address = "", inchargeId = "", userId = "";
	}

	public static class Maintenance {
		public String id, toolId, companyId, started, end = "0000-00-00", status = "open", comment = "",
				startedBy = "", completedBy = "";
	}

	public static class History {
		public String id, toolId, serviceName, comment, date, content, userId;
		public boolean complete;
	}

	public static class Place {
		public String name;
		public double lat, lng;
	}

	public static final List<Pack> packages = new ArrayList<>();
	public static final List<Role> roles = new ArrayList<>();
	public static final List<String> defaultCategories = new ArrayList<>();
	public static final List<Place> places = new ArrayList<>();

	public static final List<Company> companies = new ArrayList<>();
	public static final List<User> users = new ArrayList<>();
	public static final List<Category> categories = new ArrayList<>();
	public static final List<Tool> tools = new ArrayList<>();
	public static final List<Jobsite> jobsites = new ArrayList<>();
	public static final List<Maintenance> maintenance = new ArrayList<>();
	public static final List<History> history = new ArrayList<>();
	/** Uploaded files by the name they are served under (/uploads/<name>). */
	public static final Map<String, Request.Upload> uploads = new LinkedHashMap<>();

	private static final Map<String, Integer> counters = new LinkedHashMap<>();
	private static final SecureRandom random = new SecureRandom();

	public static final String IMAGE_BASE = "http://service-host.example/uploads/";

	static {
		for (String[] f : lines("packages.txt", 5)) {
			Pack p = new Pack();
			p.id = f[0];
			p.title = f[1];
			p.price = f[2];
			p.tools = Integer.parseInt(f[3]);
			p.users = Integer.parseInt(f[4]);
			packages.add(p);
		}
		for (String[] f : lines("roles.txt", 3 + GROUPS.length)) {
			Role r = new Role();
			r.id = f[0];
			r.name = f[1];
			r.description = f[2];
			for (int i = 3; i < f.length; i++) {
				String[] g = f[i].split(":");
				String bits = g[1].trim();
				r.perms.put(g[0].trim(), new String[] { bits.substring(0, 1), bits.substring(1, 2),
						bits.substring(2, 3), bits.substring(3, 4) });
			}
			roles.add(r);
		}
		for (String[] f : lines("categories.txt", 1)) {
			defaultCategories.add(f[0]);
		}
		for (String[] f : lines("places.txt", 3)) {
			Place p = new Place();
			p.name = f[0];
			p.lat = Double.parseDouble(f[1]);
			p.lng = Double.parseDouble(f[2]);
			places.add(p);
		}
	}

	/** The data file's lines split on "|", without blank lines and "#" comments. */
	private static List<String[]> lines(String file, int minFields) {
		Path p = Paths.get(System.getProperty("stub.dir", "stubs/server"), file);
		List<String[]> out = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
				if (line.trim().isEmpty() || line.trim().startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|");
				for (int i = 0; i < f.length; i++) {
					f[i] = f[i].trim();
				}
				if (f.length < minFields) {
					throw new IllegalStateException(p + ": too few fields in: " + line);
				}
				out.add(f);
			}
		} catch (IOException e) {
			throw new UncheckedIOException("stub server data file missing: " + p.toAbsolutePath(), e);
		}
		return out;
	}

	public static String nextId(String kind) {
		int n = counters.getOrDefault(kind, 0) + 1;
		counters.put(kind, n);
		return Integer.toString(n);
	}

	public static String today() {
		return LocalDate.now().toString();
	}

	public static String randomDigits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append((char) ('0' + random.nextInt(10)));
		}
		return sb.toString();
	}

	public static String randomPassword() {
		String chars = "abcdefghjkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** Splits "a,b," into its non-empty items. */
	public static List<String> idList(String s) {
		List<String> out = new ArrayList<>();
		for (String x : s.split(",")) {
			if (!x.trim().isEmpty()) {
				out.add(x.trim());
			}
		}
		return out;
	}

	// ---- look-ups (null when not found) ----

	public static Pack pack(String id) {
		for (Pack p : packages) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	public static Role role(String id) {
		for (Role r : roles) {
			if (r.id.equals(id)) {
				return r;
			}
		}
		return null;
	}

	/** The role with every permission in every group: the one a registering user gets. */
	public static Role adminRole() {
		for (Role r : roles) {
			boolean all = true;
			for (String g : GROUPS) {
				String[] p = r.perms.get(g);
				all &= p != null && String.join("", p).equals("1111");
			}
			if (all) {
				return r;
			}
		}
		throw new IllegalStateException("roles.txt has no role with every permission");
	}

	public static Company company(String id) {
		for (Company c : companies) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	public static User user(String id) {
		for (User u : users) {
			if (u.id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	public static User userByEmail(String email) {
		for (User u : users) {
			if (u.email.equalsIgnoreCase(email.trim())) {
				return u;
			}
		}
		return null;
	}

	public static Category category(String id) {
		for (Category c : categories) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	public static Tool tool(String id) {
		for (Tool t : tools) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		return null;
	}

	public static Tool toolByBarcode(String barcode) {
		for (Tool t : tools) {
			if (!barcode.isEmpty() && t.barcode.equals(barcode)) {
				return t;
			}
		}
		return null;
	}

	public static Jobsite jobsite(String id) {
		for (Jobsite j : jobsites) {
			if (j.id.equals(id)) {
				return j;
			}
		}
		return null;
	}

	/** The company's user with that id, or null. */
	public static User userOf(String companyId, String id) {
		User u = user(id);
		return u != null && u.companyId.equals(companyId) ? u : null;
	}

	public static Category categoryOf(String companyId, String id) {
		Category c = category(id);
		return c != null && c.companyId.equals(companyId) ? c : null;
	}

	public static Jobsite jobsiteOf(String companyId, String id) {
		Jobsite j = jobsite(id);
		return j != null && j.companyId.equals(companyId) ? j : null;
	}

	public static List<Tool> toolsOf(String companyId) {
		List<Tool> out = new ArrayList<>();
		for (Tool t : tools) {
			if (t.companyId.equals(companyId)) {
				out.add(t);
			}
		}
		return out;
	}

	public static List<User> usersOf(String companyId) {
		List<User> out = new ArrayList<>();
		for (User u : users) {
			if (u.companyId.equals(companyId)) {
				out.add(u);
			}
		}
		return out;
	}

	public static Maintenance openMaintenance(String toolId) {
		for (Maintenance m : maintenance) {
			if (m.toolId.equals(toolId) && m.status.equals("open")) {
				return m;
			}
		}
		return null;
	}

	public static String displayName(String userId) {
		User u = user(userId);
		return u == null ? "" : u.displayName;
	}

	public static String imageUrl(String name) {
		return name == null || name.isEmpty() ? "" : IMAGE_BASE + name;
	}

	/** Keeps an uploaded file and returns the name it is served under. */
	public static String saveUpload(Request.Upload up) {
		String base = up.fileName == null ? "" : up.fileName.replaceAll(".*[/\\\\]", "");
		base = base.replaceAll("[^A-Za-z0-9._-]", "_");
		if (base.isEmpty()) {
			base = "image.jpg";
		}
		String name = nextId("upload") + "_" + base;
		uploads.put(name, up);
		return name;
	}

	/** Adds a history record of a tool. */
	public static void addHistory(String toolId, String serviceName, String comment, String content, String userId,
			boolean complete) {
		History h = new History();
		h.id = nextId("history");
		h.toolId = toolId;
		h.serviceName = serviceName;
		h.comment = comment;
		h.date = today();
		h.content = content;
		h.userId = userId;
		h.complete = complete;
		history.add(h);
	}
}
