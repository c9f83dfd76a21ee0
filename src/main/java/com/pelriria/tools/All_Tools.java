package com.pelriria.tools;

import android.support.v4.app.Fragment;
import android.view.View;

public class All_Tools extends Fragment {

	public void allToolsRowClick(View v, int index) {
	}
}
