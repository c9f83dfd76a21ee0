package com.pelriria.jobsites;

import android.support.v4.app.Fragment;
import android.view.View;

public class Transfer_tool extends Fragment {

	public void onClickTransferTool(View v, int index) {
	}
}
