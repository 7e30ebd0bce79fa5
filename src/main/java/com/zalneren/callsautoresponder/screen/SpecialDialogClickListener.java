/*
 * Opens the BuyKeywords screen with the showSpecialDialog extra set to true, so that screen can
 * tell it was reached from here.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.view.View;

class SpecialDialogClickListener implements View.OnClickListener {

	final MainActivity activity;

	SpecialDialogClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		Intent buyIntent = new Intent(activity.appContext, BuyKeywords.class);
		buyIntent.putExtra("showSpecialDialog", true);
		activity.startActivity(buyIntent);
	}
}
