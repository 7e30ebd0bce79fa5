/*
 * Dialog button handler that only cancels the dialog it belongs to. The activity it holds is never
 * read, and a null dialog is ignored.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

class DialogCancelListener2 implements DialogInterface.OnClickListener {

	final MainActivity activity;

	DialogCancelListener2(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface d, int which) {
		if (d != null) {
			d.cancel();
		}
	}
}
