package com.zalneren.callsautoresponder.screen;

import android.view.View;

/**
 * A save click is forwarded to the activity's saveContact method.
 */
class AddContactSaveListener implements View.OnClickListener {
	final AddContactActivity activity;
	
	AddContactSaveListener(AddContactActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.saveContact();
	}

}
