/*
 * Builds an alert from the alert layout with an info icon, the given title and message, and an OK
 * button that cancels it. Every public method leads into ShowAlert: the one-argument Errormessage
 * adds the title "Note this: ", and PermissionMsg does the same as the two-argument Errormessage.
 */
package com.pelriria.others;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelriria.R;

// Common alert dialogs shown by every screen.
public class Prefs {

	/**
	 * The dialog is created on this context, so callers pass their activity or a fragment's host.
	 */
	private Context context;

	public Prefs(Context context) {
		this.context = context;
	}

	public void Errormessage(String message) {
		Errormessage(message, "Note this: ");
	}

	public void Errormessage(String message, String title) {
		ShowAlert(message, title);
	}

	public void PermissionMsg(String message, String title) {
		ShowAlert(message, title);
	}

	private void ShowAlert(String message, String title) {

		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.alert);

		TextView txtAlertBody = (TextView) dialog.findViewById(R.id.alertBody);
		txtAlertBody.setText(message);

		TextView txtAlertTitle = (TextView) dialog.findViewById(R.id.alertTitle);
		txtAlertTitle.setText(title);

		ImageView alertimage = (ImageView) dialog.findViewById(R.id.alertError);
		alertimage.setImageResource(R.drawable.info_icon);

		Button btnOk = (Button) dialog.findViewById(R.id.alertbtnOK);
		btnOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
		// Applied after show; from then on a touch outside the dialog does not close it, only OK
		// does.
		dialog.setCanceledOnTouchOutside(false);
	}
}
