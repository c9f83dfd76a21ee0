/*
 * Shows a fixed list of three tool statuses and opens the tool search filtered by the one tapped.
 * onStart rebuilds the rows each time from statusItems and tags each row with its index.
 * SearchStatusrowClick uses that index to look up the status and replaces the body panel with
 * Search_tools, passing "TL.status" as the column and the status text as its value. No network
 * call is made, because the list lives entirely in this class.
 */
package com.pelriria.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriria.R;
import com.pelriria.ToolActivity;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

/**
 * The tool statuses for the search by status. A row opens Search_tools with the tools in that
 * status ("TL.status" and the status as the tools carry it).
 */
public class Search_StatusList extends Fragment {

	private View current_xml_view;
	private Context ctx;
	private LinearLayout lstStatus;

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	private RelativeLayout header_RL_rightPannel;
	private ImageButton header_ibtn_rightPannel2;
	private TextView headerTitle;

	/**
	 * The hosting activity, set in onAttach when the activity is a ToolActivity.
	 */
	ToolActivity obj1;
	// the statuses a tool can have (Edit_ToolBox's status spinner)
	private static final String[] statusItems = new String[] { "Active", "inactive", "maintenance" };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.obj1 = (ToolActivity) activity;
		} catch (final ClassCastException localClassCastException) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.current_xml_view = inflater.inflate(R.layout.status, container, false);
		this.ctx = getActivity();
		return this.current_xml_view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.fragmentManager = getFragmentManager();
		this.DisplayHeader();
	}

	@Override
	public void onStart() {
		super.onStart();
		this.lstStatus = (LinearLayout) getActivity().findViewById(R.id.ststus_lstviewJobs);
		// Clears the rows from any earlier start, so returning from Search_tools through the back
		// stack does not show each status twice.
		lstStatus.removeAllViews();
		try {
			((ToolActivity) getActivity()).activeToolIcon();
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int d = 0; d < statusItems.length; d++) {
			View v = LayoutInflater.from(this.ctx).inflate(R.layout.status_row, null);
			lstStatus.addView(v);
			// Stored as a string. The index d is what SearchStatusrowClick expects as position,
			// e.g. 2 for "maintenance".
			v.findViewById(R.id.ststus_row_RLRow).setTag(d + "");
			((TextView) v.findViewById(R.id.ststus_row_txtSearchType)).setText(statusItems[d]);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fullscreen and a hidden keyboard are set on the activity's window, so they stay in force
		// for whatever screen follows.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.checkForUpdates();
	}

	@Override
	public void onResume() {
		super.onResume();
		// CrashManager is registered on each resume, so the check repeats whenever this screen
		// returns.
		this.checkForCrashes();
	}

	private void checkForCrashes() {
		CrashManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	}

	private void checkForUpdates() {
		UpdateManager.register(getActivity(), "YOUR_HOCKEYAPP_APP_ID");
	}

	/**
	 * Retitles the shared header as "Status" and hides the right-hand panel, its second button and
	 * the search button.
	 */
	private void DisplayHeader() {
		this.header_RL_rightPannel = (RelativeLayout) getActivity().findViewById(R.id.header_RL_rightPannel);
		this.header_ibtn_rightPannel2 = (ImageButton) getActivity().findViewById(R.id.header_ibtn_rightPannel2);
		this.headerTitle = (TextView) getActivity().findViewById(R.id.header_tv_Title);

		headerTitle.setText("Status");
		header_RL_rightPannel.setVisibility(View.GONE);
		header_ibtn_rightPannel2.setVisibility(View.GONE);
		((ToolActivity) this.getActivity()).VisibleSearchButton(false);
	}

	/**
	 * position must lie from 0 to 2; any other value throws ArrayIndexOutOfBoundsException on
	 * statusItems.
	 */
	public void SearchStatusrowClick(View v, int position) {
		Bundle arguments = new Bundle();
		arguments.putString("where", "TL.status");
		arguments.putString("where_value", statusItems[position]);

		Search_tools tools = new Search_tools();
		this.fragmentTransaction = this.fragmentManager.beginTransaction();
		this.fragmentTransaction.replace(R.id.LL_panel_Body, tools);
		// Back returns here, and onStart then builds the three rows afresh.
		this.fragmentTransaction.addToBackStack(null);
		// Arguments are attached before commit, while the fragment has not yet been added.
		tools.setArguments(arguments);
		try {
			((ToolActivity) getActivity()).setObjectForStatusList(tools);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.fragmentTransaction.commit();
	}
}
