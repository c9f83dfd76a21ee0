/*
 * Checks the Settings screen that the bottom bar's last button opens. settings logs in and waits
 * for the package title view. The tests then read the package values the login brought, follow the
 * upgrade link, and log out through the confirmation dialog, ending on a fresh Login that can sign
 * in again.
 */
package com.pelriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.pelriria.others.AppData;
import com.pelriria.register.Login;

/** Settings (the bottom bar's last button): the package, upgrade, log out. */
public class SettingsTest extends AppRun {

	private static ToolActivity settings(Account a) throws Exception {
		ToolActivity ta = login(a);
		click(ta, R.id.bottom_bar_imgicon_logout);
		// Waits for the view to exist rather than for its text, because the settings fragment
		// appears only after the click is handled.
		waitFor(() -> ta.findViewById(R.id.setting_pkgTitle) != null);
		return ta;
	}

	@Test
	public void showsThePackageAndItsToolCount() throws Exception {
		Account a = newCompany("Settings Co");
		ToolActivity ta = settings(a);
		assertEquals("Settings", text(ta, R.id.header_tv_Title));
		// A new company has the Starter package: rate 0, no tools and room for 10.
		assertEquals("Starter", text(ta, R.id.setting_pkgTitle));
		assertEquals("0", text(ta, R.id.setting_packageRate));
		assertEquals("0", text(ta, R.id.setting_noTools));
		assertEquals("10", text(ta, R.id.setting_noTotalTools));
		post("https://service-host.example/webservice/tooladd.php", "tool_name", "Drill", "barcode", "ST" + System.nanoTime(),
				"status", "Active", "current_user_id", a.userId, "company_id", a.companyId);
		// Settings shows what the login brought; the next login brings the new count
		assertEquals("1", text(settings(a), R.id.setting_noTools));
	}

	@Test
	public void upgradeOpensThePackagePageWithTheToken() throws Exception {
		ToolActivity ta = settings(newCompany("Upgrade Co"));
		click(ta, R.id.setting_btnPackage);
		Intent i = shadowOf(ta).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertFalse(AppData.TokenID.isEmpty());
		assertEquals("https://inventory.example/package/?index.php&app=true&token=" + AppData.TokenID, i.getDataString());
	}

	@Test
	public void logOutAsksThenShowsAFreshLogin() throws Exception {
		Account a = newCompany("Logout Co");
		ToolActivity ta = settings(a);
		click(ta, R.id.setting_imglogout);
		assertEquals("Are you sure you want to log out?", dialogText(R.id.Logout_alertBodyMSG));
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.Logout_alertbtnNo).performClick());
		// No starts no activity and leaves the screen open.
		assertNull(shadowOf(ta).getNextStartedActivity());
		assertFalse(ta.isFinishing());

		click(ta, R.id.setting_imglogout);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.Logout_alertbtnYes).performClick());
		assertTrue(ta.isFinishing());
		Intent i = shadowOf(ta).peekNextStartedActivity();
		// Only the two flags are masked out, so other flags do not matter; together they make
		// Login the only activity of a new task.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, i.getFlags()
				& (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		Activity login = next(ta);
		assertTrue(login instanceof Login);
		// Logging out leaves AppData.CompanyID null.
		assertNull(AppData.CompanyID);
		type(login, R.id.login_edtEmail, a.email);
		type(login, R.id.login_edtPassword, a.password);
		click(login, R.id.login_btnLogin);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertTrue(next(login) instanceof ToolActivity);
	}
}
