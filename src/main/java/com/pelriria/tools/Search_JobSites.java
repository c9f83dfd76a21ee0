package com.pelriria.tools;

import android.support.v4.app.Fragment;
import android.view.View;

public class Search_JobSites extends Fragment {

	public void SearchJobsitesrowClick(View v, int index) {
	}
}
