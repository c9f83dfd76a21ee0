package com.pelriria.jobsites;

import android.support.v4.app.Fragment;
import android.view.View;

public class SiteIncharge extends Fragment {

	public void onClickSiteIncharge_row(View v, int index) {
	}
}
