/*
 * Wraps one View given at construction and hands the same reference back from getv.
 */
package com.pelriria.others;

import android.view.View;

public class ViewHolderTool {
	private View v;

	public ViewHolderTool(View view) {
		v = view;
	}

	public View getv() {
		return v;
	}
}
