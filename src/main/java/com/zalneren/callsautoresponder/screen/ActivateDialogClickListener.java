/*
 * Confirm handler for the status type dialog that was opened from the activate button.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

class ActivateDialogClickListener implements DialogInterface.OnClickListener {

	final ActivateClickListener outer;

	ActivateDialogClickListener(ActivateClickListener outer) {
		this.outer = outer;
	}

	public void onClick(DialogInterface d, int which) {
		// A value of -1 means no type was chosen. Resetting it after use stops a later dialog from
		// acting on an old choice.
		if (outer.activity.selectedType != -1) {
			outer.activity.openActivateView(outer.activity.selectedType);
			outer.activity.selectedType = -1;
		}
		if (d != null) {
			d.cancel();
		}
	}
}
