/*
 * Shows the login required dialog on every click and changes no other state.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {

	final MainActivity activity;

	ShowDialogClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.showLoginRequiredDialog();
	}
}
