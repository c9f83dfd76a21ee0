package com.pelriria.tools;

import android.support.v4.app.Fragment;
import android.view.View;

public class Service_Histroy extends Fragment {

	public void onServiceHistroyClick(View v, int index) {
	}
}
