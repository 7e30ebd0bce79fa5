/*
 * Closes ListSelectedActivity when its cancel button is tapped, without any other change to the
 * screen's state.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;

class CancelButtonListener implements View.OnClickListener {

	final ListSelectedActivity activity;

	CancelButtonListener(ListSelectedActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (Logger.enabled)
			Logger.log("ListSelectedActivity", "cancelButton.onClick");

		activity.finish();
	}
}
