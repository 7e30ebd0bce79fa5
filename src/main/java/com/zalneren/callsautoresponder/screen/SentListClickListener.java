/*
 * Opens the SentList screen on every click, using the activity's application context to build the
 * intent.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.view.View;

class SentListClickListener implements View.OnClickListener {

	final MainActivity activity;

	SentListClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		Intent sentListIntent = new Intent(activity.appContext, SentList.class);
		activity.startActivity(sentListIntent);
	}
}
