/*
 * Builds and shows a one-button alert on the given context, with an optional success or fail icon
 * chosen from a nullable Boolean.
 */
package com.briravio.sggsnotic.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.briravio.sggsnotice.R;

public class AlertDialogManager {
	/**
	 * Shows an alert with an OK button. status true shows the success icon, false the fail icon,
	 * null none.
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		// Unboxing a null status would throw, which is why the icon step is guarded.
		if (status != null)
			alertDialog.setIcon(status ? R.drawable.success : R.drawable.fail);
		// A null listener means pressing OK only dismisses the dialog.
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				(DialogInterface.OnClickListener) null);
		alertDialog.show();
	}
}
