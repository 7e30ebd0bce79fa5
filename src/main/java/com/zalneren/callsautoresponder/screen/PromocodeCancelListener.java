/*
 * Handles the cancel button of the promo code dialog: it logs in debug builds, then calls
 * onFirebaseLoginFailed on About.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

import com.zalneren.logging.Logger;

class PromocodeCancelListener implements DialogInterface.OnClickListener {

	final About about;
	
	PromocodeCancelListener(About about) {
		this.about = about;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (Logger.DEBUG) {
			Logger.debug("About", "PromocodeDialog on Button cancel push");
		}
		about.onFirebaseLoginFailed();
	}
}
