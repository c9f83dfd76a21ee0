package com.pelriria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.pelriria.register.Login;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

/**
 * Shows the splash layout full screen, then moves on to Login.
 */
public class SplashScreen extends Activity {
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splashscreen);
		// The delay is in milliseconds, so this is one second.
		GoToNextScreen(1000);
	}

	/* Launch next screen after a delay */
	private void GoToNextScreen(long delay) {
		// The handler is created in onCreate, so the message is handled on the main thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Back during the delay finishes the splash; then Login is not opened.
				if (isFinishing()) return;
				startActivity(new Intent(SplashScreen.this, Login.class));
				// Finishing here keeps Back on Login from returning to the splash.
				finish();
			}
		};
		
		/* Send the message once after the given delay */
		handler.sendEmptyMessageDelayed(0, delay);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void checkForCrashes() {
		/* Check for Hockeyapp crash */
		CrashManager.register(this, getResources().getString(R.string.hockeyapp_key_pelriria));
	}

	private void checkForUpdates() {
		/* Check for Hockeyapp update */
		UpdateManager.register(this, getResources().getString(R.string.hockeyapp_key_pelriria));
	}
}
