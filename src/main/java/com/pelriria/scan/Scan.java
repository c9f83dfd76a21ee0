/*
 * Shows three entries whose labels and header switch between tool and toolbox wording as the
 * checkbox changes. The single and multiple entries pass a scan kind and the checkbox state to
 * ToolActivity.ScanNow. The third entry replaces the body with Scanned_Tool and passes the
 * checkbox state as is_tool_box. Views are looked up through the activity's view tree on every
 * start, and the checkbox must be found before DisplayHeader reads it.
 */
package com.pelriria.scan;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriria.R;
import com.pelriria.ToolActivity;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

/**
 * The scan screen: a single scan, a multiple scan and the list of scanned barcodes, each for
 * tools or, with the toolbox box ticked, for toolboxes. The scans run through ToolActivity.ScanNow,
 * which also shows the answers.
 */
public class Scan extends Fragment {

	/**
	 * Only returned from onCreateView; every lookup goes through getActivity() instead.
	 */
	private View current_xml_view;
	private TextView headerTitle, tvScanSingle, tvScanMultiple, tvViewScanTool;
	private RelativeLayout header_RL_rightPannel, RLscan_single, RLscan_multiple, RLview_scan_tool;
	private ImageButton header_ibtn_rightPannel2;
	private CheckBox chkToolBox;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	/**
	 * Set in onAttach, where the cast makes any host other than ToolActivity fail at once.
	 */
	ToolActivity toolActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			toolActivity = (ToolActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ToolActivity");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		current_xml_view = inflater.inflate(R.layout.scan, container, false);
		return current_xml_view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkForUpdates();
		// Only the manager is kept; the view-scanned listener begins its own transaction on each
		// click.
		fragmentManager = getFragmentManager();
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// kept by the activity, so that the categories' header button reuses this screen
		toolActivity.setObjectonScan(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		RLscan_single = (RelativeLayout) getActivity().findViewById(R.id.RLscan_single);
		RLscan_multiple = (RelativeLayout) getActivity().findViewById(R.id.RLscan_multiple);
		RLview_scan_tool = (RelativeLayout) getActivity().findViewById(R.id.RLview_scan_tool);
		tvScanSingle = (TextView) getActivity().findViewById(R.id.scan_tvscan_single);
		tvScanMultiple = (TextView) getActivity().findViewById(R.id.scan_tvscan_multiple);
		tvViewScanTool = (TextView) getActivity().findViewById(R.id.scan_tvview_scan_tool);
		chkToolBox = (CheckBox) getActivity().findViewById(R.id.checkBox_toolbox);
		// Called after chkToolBox is found, because DisplayHeader reads its state to pick every
		// label.
		DisplayHeader();

		chkToolBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle rewrites the header and all three labels for the new state.
				DisplayHeader();
			}
		});

		// 1 is a single scan, 2 a multiple scan (ToolActivity.LoadScan_Barcode)
		RLscan_single.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox is read at click time, so the current tick decides between tools
				// and toolboxes.
				toolActivity.ScanNow(1, chkToolBox.isChecked());
			}
		});

		RLscan_multiple.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toolActivity.ScanNow(2, chkToolBox.isChecked());
			}
		});

		RLview_scan_tool.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				// Scanned_Tool reads this flag in its onCreate and shows toolbox barcodes when it
				// is true.
				args.putBoolean("is_tool_box", chkToolBox.isChecked());
				Scanned_Tool objScanned_Tool = new Scanned_Tool();
				objScanned_Tool.setArguments(args);
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.LL_panel_Body, objScanned_Tool);
				// Back returns here, and onStart rebuilds the labels from the checkbox as it then
				// stands.
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});
	}

	/* =================================================
	 * DisplayHeader() sets the title and the labels for tools or toolboxes
	 * ================================================= */
	private void DisplayHeader() {
		header_RL_rightPannel = (RelativeLayout) getActivity().findViewById(R.id.header_RL_rightPannel);
		header_ibtn_rightPannel2 = (ImageButton) getActivity().findViewById(R.id.header_ibtn_rightPannel2);
		headerTitle = (TextView) getActivity().findViewById(R.id.header_tv_Title);

		boolean box = chkToolBox.isChecked();
		// Each of the four texts picks its toolbox or tool string resource from the same flag.
		headerTitle.setText(box ? R.string.scan_tools_header_toolbox : R.string.scan_tools_header);
		tvScanSingle.setText(box ? R.string.scan_single_box : R.string.scan_single);
		tvScanMultiple.setText(box ? R.string.scan_multiple_box : R.string.scan_multiple);
		tvViewScanTool.setText(box ? R.string.view_scan_toolbox : R.string.view_scan_tool);

		// GONE rather than INVISIBLE, so the hidden header controls take no room.
		header_RL_rightPannel.setVisibility(View.GONE);
		header_ibtn_rightPannel2.setVisibility(View.GONE);
		toolActivity.VisibleSearchButton(false);
	}
}
