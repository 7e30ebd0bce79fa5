/*
 * Backs out of AddContactActivity on click: it sets RESULT_CANCELED with an empty Intent so the
 * caller sees a cancel, then finishes the activity.
 */
package com.zalneren.callsautoresponder.screen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class AddContactCancelListener implements View.OnClickListener {
	final AddContactActivity activity;
	
	AddContactCancelListener(AddContactActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		Intent result = new Intent();
		activity.setResult(Activity.RESULT_CANCELED, result);
		activity.finish();
	}

}
