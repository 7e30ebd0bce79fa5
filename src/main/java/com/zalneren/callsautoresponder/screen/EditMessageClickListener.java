/*
 * Opens the EditSubscriptionMessage screen on every click, using the activity's application
 * context to build the intent.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.view.View;

class EditMessageClickListener implements View.OnClickListener {

	final MainActivity activity;

	EditMessageClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.startActivity(new Intent(activity.appContext,
				EditSubscriptionMessage.class));
	}
}
