/*
 * A popup activity with a close button and a camera or gallery radio group; both listeners are
 * empty, so selections do nothing. onCreate registers the HockeyApp update check once, and
 * onResume registers the crash manager each time the activity returns to the foreground.
 */
package com.pelriria;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

public class PopupCameraDialog extends Activity {
	private ImageButton ibtnCross;
	String str;

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so crash reports are checked each time the popup comes back.
		checkForCrashes();
	}

	private void checkForCrashes() {
		CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID");
	}

	private void checkForUpdates() {
		UpdateManager.register(this, "YOUR_HOCKEYAPP_APP_ID");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.popupcamerdialog);
		checkForUpdates();
		ibtnCross = (ImageButton) findViewById(R.id.popupCamera_ibtnCross);
		ibtnCross.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		RadioGroup rdgTakeImage = (RadioGroup) findViewById(R.id.popupCamera_rdgCamera_Gallery);
		rdgTakeImage
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
					}
				});
	}

}
