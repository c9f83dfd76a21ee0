package com.pelriria.tools;

import android.support.v4.app.Fragment;
import android.view.View;

public class Search_StatusList extends Fragment {

	public void SearchStatusrowClick(View v, int index) {
	}
}
