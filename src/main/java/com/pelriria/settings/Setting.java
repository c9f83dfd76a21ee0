/*
 * Shows the company's package figures from AppData, opens the package page for the current token,
 * and logs the user out. onActivityCreated sets up the shared header. onStart fills in the package
 * fields and wires both buttons each time the fragment starts. Logging out removes the stored
 * company and user ids from the host ToolActivity's shared preferences, starts Login in a fresh
 * task and finishes the host. The host activity is cast to ToolActivity in onStart, in
 * DisplayHeader and in the logout handler.
 */
package com.pelriria.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriria.R;
import com.pelriria.ToolActivity;
import com.pelriria.others.AppData;
import com.pelriria.register.Login;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

/**
 * The company's package (as Login left it in AppData), the upgrade page and log out.
 */
public class Setting extends Fragment {

	private View current_xml_view;
	private RelativeLayout header_RL_rightPannel;
	private ImageButton header_ibtn_rightPannel2;
	private TextView headerTitle;
	private Button btnPackage, btnLogout;
	/**
	 * Host activity as cast in onAttach; onStart and DisplayHeader cast getActivity() again
	 * instead of using this field.
	 */
	ToolActivity obj1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			obj1 = (ToolActivity) activity;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		current_xml_view = inflater.inflate(R.layout.setting, container, false);
		return current_xml_view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DisplayHeader();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags are set on the host in onCreate, so the screen is fullscreen and the
		// keyboard hidden before the view is built.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The update check is registered once per fragment creation; the crash check in onResume
		// runs on every resume.
		checkForUpdates();
	}

	@Override
	public void onResume() {
		super.onResume();
		checkForCrashes();
	}

	private void checkForCrashes() {
		CrashManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	}

	private void checkForUpdates() {
		UpdateManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	}

	@Override
	public void onStart() {
		// Runs at every start, so the four package fields reread AppData and show any tool count
		// that Add_NewTool or All_Tools' delete changed meanwhile; the button listeners are set
		// again on the same views each time.
		super.onStart();
		((ToolActivity) getActivity()).activeSettingIcon();

		((TextView) getActivity().findViewById(R.id.setting_pkgTitle)).setText(AppData.pkgTitle);
		((TextView) getActivity().findViewById(R.id.setting_packageRate)).setText(AppData.pkgPrice);
		((TextView) getActivity().findViewById(R.id.setting_noTools)).setText(AppData.no_of_tools);
		((TextView) getActivity().findViewById(R.id.setting_noTotalTools)).setText(AppData.total_tools);

		btnPackage = (Button) getActivity().findViewById(R.id.setting_btnPackage);
		btnPackage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// the package page, as ToolActivity's tool-limit dialog opens it
				String targetUrl = "https://inventory.example/package/?index.php&app=true&token=" + AppData.TokenID;
				// The token ends the query string; ACTION_VIEW hands the link to whichever
				// installed app handles it, and this screen stays below it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)));
			}
		});

		btnLogout = (Button) getActivity().findViewById(R.id.setting_imglogout);
		btnLogout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Confirmation reuses the logout_alert layout; only its Yes and No buttons act.
				final Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
				dialog.setContentView(R.layout.logout_alert);
				((TextView) dialog.findViewById(R.id.Logout_alertBodyMSG)).setText("Are you sure you want to log out?");
				((TextView) dialog.findViewById(R.id.Logout_alertTitle)).setText("Log out");
				Button btnYes = (Button) dialog.findViewById(R.id.Logout_alertbtnYes);
				btnYes.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The dialog is closed first so it is not left attached to the activity
						// that finish() ends below.
						dialog.cancel();
						// Login clears AppData's session; the stored ids go here, and the new task
						// leaves nothing for Back to return to.
						((ToolActivity) getActivity()).pelriRia_shared_preferences.edit().remove("CompanyID")
								.remove("UserID").commit();
						Intent i = new Intent(getActivity(), Login.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
						// getActivity() is still valid here because finish() is the last call;
						// after it the fragment's host is gone.
						getActivity().finish();
					}
				});
				Button btnNo = (Button) dialog.findViewById(R.id.Logout_alertbtnNo);
				btnNo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				dialog.show();
				// Called after show(); taps outside the dialog no longer close it, so the user
				// must choose Yes or No.
				dialog.setCanceledOnTouchOutside(false);
			}
		});
	}

	/**
	 * The header views belong to the host layout and are shared by every screen, so each screen
	 * resets them: this one has no action, so both right-hand controls and the search button are
	 * hidden.
	 */
	private void DisplayHeader() {
		header_RL_rightPannel = (RelativeLayout) getActivity().findViewById(R.id.header_RL_rightPannel);
		header_ibtn_rightPannel2 = (ImageButton) getActivity().findViewById(R.id.header_ibtn_rightPannel2);
		headerTitle = (TextView) getActivity().findViewById(R.id.header_tv_Title);

		headerTitle.setText("Settings");
		header_RL_rightPannel.setVisibility(View.INVISIBLE);
		header_ibtn_rightPannel2.setVisibility(View.INVISIBLE);
		((ToolActivity) getActivity()).VisibleSearchButton(false);
		((ToolActivity) getActivity()).inVisibleSearchButtonANDBackButton(true);
	}
}
