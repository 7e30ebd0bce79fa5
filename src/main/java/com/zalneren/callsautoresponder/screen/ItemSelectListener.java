/*
 * Records which status type the user picked in the list dialog. The confirm listeners later read
 * that choice from activity.selectedType.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

class ItemSelectListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	final CharSequence[] items;

	ItemSelectListener(MainActivity activity, CharSequence[] items) {
		this.activity = activity;
		this.items = items;
	}

	public void onClick(DialogInterface dialog, int item) {
		// getChosenStatusType maps the tapped position in items to a type value and stores it for
		// the dialog's confirm button.
		activity.selectedType = activity.getChosenStatusType(items, item);
	}
}
