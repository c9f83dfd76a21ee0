/*
 * Drives the app from the launcher through registration, verification, login, remember me, forgot
 * password, the main screen's navigation and the tool categories, against the stub web service.
 * Each test types into views, presses buttons and reads each alert through ok(), which also
 * dismisses it so the next alert can show. Companies, tools and categories are set up by posting
 * straight to the service. Codes and passwords the service mails are read back through Mailbox.
 * Addresses built with System.nanoTime keep each run's accounts distinct on the shared server.
 */
package com.pelriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.pelriria.contacts.ContactList;
import com.pelriria.jobsites.Jobsites;
import com.pelriria.maintenance.UnderMainTenance;
import com.pelriria.others.AppData;
import com.pelriria.register.Login;
import com.pelriria.register.Verification;
import com.pelriria.scan.Scan;
import com.pelriria.settings.Setting;
import com.pelriria.tools.All_Tools;
import com.pelriria.tools.Search;

import stubserver.Mailbox;

/** Register, verify, login, remember me, forgot password, the main screen and the tool categories. */
public class AccountsTest extends AppRun {

	@Test
	public void registerChecksThenVerifyOpensMainScreen() throws Exception {
		// The cast fails the test if the splash hands over to any screen other than Login.
		Login login = (Login) start();
		click(login, R.id.login_btnRegiterTab);
		Activity reg = next(login);
		// With every field empty, the mandatory-fields alert must come before any format check.
		click(reg, R.id.register_btnRegister);
		assertEquals("All fields are mandatory.", ok());
		String email = "new" + System.nanoTime() + "@example.com";
		// All three fields are now filled, so an address without @ gets past the mandatory check
		// and fails only on its format.
		type(reg, R.id.register_edtEmail, "new.example.com");
		type(reg, R.id.register_edtPassword, "pw1");
		type(reg, R.id.register_edtComp_Name, "Acme Rentals");
		click(reg, R.id.register_btnRegister);
		assertEquals("Email Id format is wrong.", ok());
		type(reg, R.id.register_edtEmail, email);
		click(reg, R.id.register_btnRegister);
		assertEquals("Registration successful.", ok());
		// the password typed at registration is not kept on the device
		assertEquals("", reg.getSharedPreferences("PelriRia_shared_preferences_key", 0).getString("Passwordx_", null));
		// Pressing Register again with the same fields reaches the service's duplicate check,
		// because the first press already registered the address.
		click(reg, R.id.register_btnRegister);
		assertEquals("Email Id already exists", ok());

		// The successful registration started Verification; the FromRegister extra "1" marks that
		// route, and the login test below checks that it is absent there.
		Activity verify = next(reg);
		assertEquals("1", verify.getIntent().getStringExtra("FromRegister"));
		// The code is the Code field of the newest mail the stub sent to this address.
		type(verify, R.id.verification_edtcode, Mailbox.lastValue(email, "Code"));
		ToolActivity main = submit(verify);
		// The company id is fetched separately by logging in at the service, so the value the app
		// stored in AppData is checked against the server's record.
		String companyId = new JSONObject(post("https://service.example/webservice/login.php", "login", email, "password",
				"pw1")).getJSONObject("posts").getString("company_id");
		assertEquals(companyId, AppData.CompanyID);
		// A new company starts with the five default categories listed in the category test; rows
		// waits until exactly five have loaded.
		assertEquals(5, rows(main, 5).size());
	}

	@Test
	public void unverifiedLoginOpensVerificationAndResentCodeWorks() throws Exception {
		String email = "unverified" + System.nanoTime() + "@example.com";
		// The account is registered at the service but never verified, so signing in with it must
		// lead to Verification instead of the main screen.
		String userId = new JSONObject(post("https://app-service.example/webservice/registration.php", "email", email,
				"password", "pw2", "company_name", "Late Co")).getJSONObject("posts").getJSONObject("0").getString("user_id");
		Login login = (Login) start();
		type(login, R.id.login_edtEmail, email);
		type(login, R.id.login_edtPassword, "pw2");
		click(login, R.id.login_btnLogin);
		// Login checks the credentials in a background web call, so the test polls until an
		// activity start has been recorded.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Activity verify = next(login);
		assertTrue(verify instanceof Verification);
		assertNull(verify.getIntent().getStringExtra("FromRegister"));

		type(verify, R.id.verification_edtcode, "wrong");
		click(verify, R.id.verification_btnSubmit);
		assertEquals("Invalid verification code.", ok());
		// The mail count is taken before the resend, so the resend is shown by exactly one more
		// mail.
		int mails = mails(email);
		click(verify, R.id.verification_RLLoginBoxxxx);
		assertEquals("A new verification code has been sent to your email.", ok());
		assertEquals(mails + 1, mails(email));
		// lastValue reads the newest mail, which holds the code sent by the resend.
		type(verify, R.id.verification_edtcode, Mailbox.lastValue(email, "Code"));
		submit(verify);
		assertEquals(userId, AppData.UserID);
	}

	@Test
	public void loginChecksThenMainScreenWithSessionData() throws Exception {
		// newCompany registers and verifies at the service, so this account can sign in directly.
		Account a = newCompany("Login Co");
		Login login = (Login) start();
		click(login, R.id.login_btnLogin);
		assertEquals("Email Id or Password field cannot be blank", ok());
		// This address fails the app's format check, so the wrong password is never sent to the
		// service.
		type(login, R.id.login_edtEmail, "admin@example");
		type(login, R.id.login_edtPassword, "wrong");
		click(login, R.id.login_btnLogin);
		assertEquals("EmailID not valid format", ok());
		// The address is now valid, so the service itself rejects the wrong password.
		type(login, R.id.login_edtEmail, a.email);
		click(login, R.id.login_btnLogin);
		assertEquals("Invalid Email Id or Password", ok());
		type(login, R.id.login_edtPassword, a.password);
		click(login, R.id.login_btnLogin);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		next(login);
		// read back by ToolActivity.onResume from the preferences
		assertEquals(a.userId, AppData.UserID);
		assertEquals(a.companyId, AppData.CompanyID);
		// The company's first user is the Admin, whose tool-add permission is "1".
		assertEquals("Admin", AppData.RoleName);
		assertEquals("1", AppData.permission_Tools_add);
	}

	@Test
	public void rememberMeFillsTheNextLogin() throws Exception {
		Account a = newCompany("Remember Co");
		Login login = (Login) start();
		type(login, R.id.login_edtEmail, a.email);
		type(login, R.id.login_edtPassword, a.password);
		((CheckBox) login.findViewById(R.id.login_chkRemember)).setChecked(true);
		// loginStarts takes the started intent without opening it, so only Login's choice of next
		// screen is checked.
		assertEquals(ToolActivity.class.getName(), loginStarts(login));

		// A fresh start fills both fields with the remembered credentials.
		Login again = (Login) start();
		assertEquals(a.email, text(again, R.id.login_edtEmail));
		assertEquals(a.password, text(again, R.id.login_edtPassword));
		// The test does not touch the checkbox before this second login; the third start below
		// finds both fields empty.
		assertEquals(ToolActivity.class.getName(), loginStarts(again));

		Login third = (Login) start();
		assertEquals("", text(third, R.id.login_edtEmail));
		assertEquals("", text(third, R.id.login_edtPassword));
	}

	@Test
	public void forgotPasswordMailsANewPasswordThatLogsIn() throws Exception {
		Account a = newCompany("Forgot Co");
		Login login = (Login) start();
		// The forgot-password link opens a dialog whose body field takes the address.
		click(login, R.id.loginRLFRG);
		// A unique address that is not registered yields the not-exist alert.
		dialogType(R.id.frg_alertBodyMSG, "nobody" + System.nanoTime() + "@example.com");
		dialogClick(R.id.frg_alertbtnYes);
		assertEquals("This emailid does not exist in our system!", ok());
		click(login, R.id.loginRLFRG);
		dialogType(R.id.frg_alertBodyMSG, a.email);
		dialogClick(R.id.frg_alertbtnYes);
		assertEquals("Please check your email for the new password.", ok());

		type(login, R.id.login_edtEmail, a.email);
		// The new password is the Password field of the newest mail to the account.
		type(login, R.id.login_edtPassword, Mailbox.lastValue(a.email, "Password"));
		assertEquals(ToolActivity.class.getName(), loginStarts(login));
	}

	@Test
	public void mainScreenBottomBarHeaderButtons() throws Exception {
		ToolActivity main = login(newCompany("Bar Co"));
		// Idling commits pending fragment transactions, so body() sees the screen actually shown.
		idle();
		assertTrue(body(main) instanceof Search_CategoryList);
		// The header's right panel opens Scan, and Back returns to the category list.
		click(main, R.id.header_RL_rightPannel);
		idle();
		assertTrue(body(main) instanceof Scan);
		click(main, R.id.header_ibtnBack);
		idle();
		assertTrue(body(main) instanceof Search_CategoryList);
		click(main, R.id.search_categoryList_ibtnSearch);
		idle();
		assertTrue(body(main) instanceof Search);

		// These four arrays are indexed together: button, normal icon, selected icon and the
		// screen the button opens.
		int[] buttons = { R.id.bottom_bar_imgicon_tools, R.id.bottom_bar_imgicon_scan, R.id.bottom_bar_imgicon_maintenance,
				R.id.bottom_bar_imgicon_contacts, R.id.bottom_bar_imgicon_jobsites, R.id.bottom_bar_imgicon_logout };
		int[] icons = { R.drawable.tools, R.drawable.scan, R.drawable.maintenance, R.drawable.contacts, R.drawable.jobsites,
				R.drawable.logout };
		int[] selected = { R.drawable.tools_select, R.drawable.scan_select, R.drawable.maintenance_select,
				R.drawable.contacts_select, R.drawable.jobsites_select, R.drawable.logout_select };
		Class<?>[] screens = { Search_CategoryList.class, Scan.class, UnderMainTenance.class, ContactList.class,
				Jobsites.class, Setting.class };
		// Tools comes last so that it is pressed while another screen shows; index 5 opens
		// Setting.
		for (int i : new int[] { 1, 2, 3, 4, 5, 0 }) {
			click(main, buttons[i]);
			idle();
			assertEquals(screens[i], body(main).getClass());
			for (int j = 0; j < buttons.length; j++) {
				ImageButton b = (ImageButton) main.findViewById(buttons[j]);
				// Only the pressed button shows its selected drawable; getCreatedFromResId gives
				// the resource the drawable came from.
				assertEquals(j == i ? selected[j] : icons[j], shadowOf(b.getDrawable()).getCreatedFromResId());
			}
		}
		// Tools was opened from Setting, so Back returns to Setting.
		click(main, R.id.header_ibtnBack);
		idle();
		assertTrue(body(main) instanceof Setting);
	}

	@Test
	public void categoriesCountToolsFilterAndOpenTheirTools() throws Exception {
		Account a = newCompany("Cat Co");
		// A second company with its own tools shows that counts are kept per company.
		Account b = newCompany("Other Co");
		addTools(a, "Power Tools", 2);
		addTools(a, "Hand Tools", 1);
		addTools(b, "Ladders", 3);

		ToolActivity main = login(a);
		// The count reads "tools" for 2 and 3 but "tool" for 0 and 1.
		assertEquals(Arrays.asList("Power Tools|2 tools", "Hand Tools|1 tool", "Measuring Tools|0 tool",
				"Safety Equipment|0 tool", "Ladders|0 tool"), rows(main, 5));
		assertEquals("Tool Categories", text(main, R.id.header_tv_Title));
		// "zz" matches no category, and rows(main, 0) waits for an empty list.
		type(main, R.id.edt_search, "zz");
		assertEquals(0, rows(main, 0).size());
		// The upper-case "HA" still finds only Hand Tools, so the filter ignores case.
		type(main, R.id.edt_search, "HA");
		assertEquals(Arrays.asList("Hand Tools|1 tool"), rows(main, 1));

		// After filtering, the first and only row is Hand Tools.
		View row = ((LinearLayout) main.findViewById(R.id.llblank)).getChildAt(0);
		assertTrue(row.performClick());
		idle();
		Fragment tools = body(main);
		assertTrue(tools instanceof All_Tools);
		// All_Tools is given the column to filter on, the category's id as the service stores it,
		// and the name.
		assertEquals("CT.id", tools.getArguments().getString("where"));
		assertEquals(categoryId(a, "Hand Tools"), tools.getArguments().getString("where_value"));
		assertEquals("Hand Tools", tools.getArguments().getString("catName"));

		// Signing in as the other company replaces the session values held in AppData.
		main = login(b);
		assertEquals(Arrays.asList("Power Tools|0 tool", "Hand Tools|0 tool", "Measuring Tools|0 tool",
				"Safety Equipment|0 tool", "Ladders|3 tools"), rows(main, 5));
	}

	// ---- helpers of these tests ----

	private static void idle() {
		// Runs every task already due on the main looper without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the alert, returns its message and presses its OK. */
	private static String ok() throws InterruptedException {
		String msg = alert();
		dialogClick(R.id.alertbtnOK);
		return msg;
	}

	private static void dialogClick(int id) {
		// performClick returns true only when a listener handled the click, so a button without
		// one fails the test.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(id).performClick());
	}

	private static void dialogType(int id, String text) {
		((TextView) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
	}

	/** Presses Sign in and returns the class of the screen Login opens. */
	private static String loginStarts(Login login) throws InterruptedException {
		click(login, R.id.login_btnLogin);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// getNextStartedActivity removes the intent, so a later next(login) would find none.
		return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
	}

	/** Submits the code on the verification screen and returns the main screen it opens. */
	private static ToolActivity submit(Activity verify) throws Exception {
		click(verify, R.id.verification_btnSubmit);
		waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
		// Verification must finish itself so that Back does not return to it.
		assertTrue(verify.isFinishing());
		return (ToolActivity) next(verify);
	}

	private static int mails(String email) throws Exception {
		// Splitting the mailbox file on the exact header gives one more piece than there are
		// mails; the limit -1 keeps empty trailing pieces, so a header at the very end still
		// counts. Two mails give three pieces, and the result is 2.
		return new String(Files.readAllBytes(Mailbox.file()), StandardCharsets.UTF_8).split("To: " + email + "\n", -1).length - 1;
	}

	private static Fragment body(ToolActivity main) {
		// The current screen is the fragment held in the body panel.
		return main.getSupportFragmentManager().findFragmentById(R.id.LL_panel_Body);
	}

	/** Waits for that many category rows and returns them as "name|count". */
	private static List<String> rows(ToolActivity main, int n) throws InterruptedException {
		LinearLayout list = (LinearLayout) main.findViewById(R.id.llblank);
		// Besides the row count, it waits until a dialog has been shown and is no longer showing,
		// so the loading has ended and the counts are final; this also keeps an expected 0 from
		// passing before the list has loaded.
		waitFor(() -> list.getChildCount() == n && ShadowDialog.getLatestDialog() != null
				&& !ShadowDialog.getLatestDialog().isShowing());
		List<String> out = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			// Each row is reported as its name and its count text joined by "|".
			out.add(((TextView) list.getChildAt(i).findViewById(R.id.catlist_row_txtTool)).getText() + "|"
					+ ((TextView) list.getChildAt(i).findViewById(R.id.catlist_row_txtToolCount)).getText());
		}
		return out;
	}

	private static String categoryId(Account a, String name) throws Exception {
		// Returns the id of the first category of this company with that name, or fails with the
		// name.
		JSONArray cats = new JSONObject(post("https://service-host.example/webservice/categorylist.php", "company_id",
				a.companyId)).getJSONArray("posts");
		for (int i = 0; i < cats.length(); i++) {
			if (cats.getJSONObject(i).getString("cat_name").equals(name)) {
				return cats.getJSONObject(i).getString("id");
			}
		}
		throw new AssertionError(name);
	}

	private static void addTools(Account a, String category, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			// The tools are named after the category with an index, e.g. "Power Tools 0", and the
			// category id is fetched again for each one.
			post("https://service-host.example/webservice/tooladd.php", "tool_name", category + " " + i, "cat_id",
					categoryId(a, category), "status", "Active", "current_user_id", a.userId, "company_id", a.companyId);
		}
	}
}
