package com.pelriria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.pelriria.register.Login;

import stubserver.Mailbox;
import stubserver.StubServer;

/** Runs the app as a person would: from the launcher, against the stub web service. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.ensureStarted();
	}

	/** Starts the manifest's launcher activity and lets the splash hand over to the next screen. */
	protected static Activity start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(splash.isFinishing());
		return next(splash);
	}

	/** Opens the activity an intent names, as the system would. */
	protected static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the activity the given one started last. */
	protected static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started by " + from, intent != null);
		return open(intent);
	}

	/** Lets the main looper and the background web calls run until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	/** The text of a view in the dialog shown last, or null while none shows. */
	protected static String dialogText(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			return null;
		}
		View v = d.findViewById(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	/** Waits for the alert dialog and returns its message. */
	protected static String alert() throws InterruptedException {
		waitFor(() -> dialogText(R.id.alertBody) != null);
		return dialogText(R.id.alertBody);
	}

	/** Writes a picture of the screen to target/screen.png and its visible texts to target/screen.txt. */
	protected static String picture(Activity a) throws IOException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View root = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder texts = new StringBuilder();
		visibleTexts(root, texts);
		Files.write(Paths.get("target/screen.txt"), texts.toString().getBytes(StandardCharsets.UTF_8));
		return texts.toString();
	}

	private static void visibleTexts(View v, StringBuilder out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			out.append(t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]").append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				visibleTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** A company registered and verified at the web service; its first user is the admin. */
	protected static class Account {
		public String email, password = "secret1", company, userId, companyId;
	}

	private static int accounts;

	protected static Account newCompany(String company) throws Exception {
		Account a = new Account();
		a.company = company;
		a.email = "admin" + (++accounts) + "." + System.nanoTime() + "@example.com";
		JSONObject user = new JSONObject(post("http://app-service.example/webservice/registration.php",
				"email", a.email, "password", a.password, "company_name", company)).getJSONObject("posts").getJSONObject("0");
		a.userId = user.getString("user_id");
		a.companyId = user.getString("company_id");
		post("http://service-host.example/webservice/verifyemail.php", "user_id", a.userId, "code", Mailbox.lastValue(a.email, "Code"));
		return a;
	}

	/** Logs in from the start and returns the main screen. */
	protected static ToolActivity login(Account a) throws Exception {
		return loginScreen(a).get();
	}

	/** Logs in from the start; the controller can send the main screen to the background and back. */
	protected static ActivityController<ToolActivity> loginScreen(Account a) throws Exception {
		Login login = (Login) start();
		type(login, R.id.login_edtEmail, a.email);
		type(login, R.id.login_edtPassword, a.password);
		click(login, R.id.login_btnLogin);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(ToolActivity.class, shadowOf(login).getNextStartedActivity()).setup();
	}

	/** Posts a form to the web service as the app does, for setting up data. */
	protected static String post(String url, String... params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
