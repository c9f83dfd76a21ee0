package com.pelriria.register;

import android.app.Activity;
import android.os.Bundle;

import com.pelriria.R;

public class Verification extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verification);
	}
}
