/*
 * Answers a cancel of the About screen's dialog only by writing a log line, and only when
 * Logger.enabled is set.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

import com.zalneren.logging.Logger;

class AboutCancelListener2 implements DialogInterface.OnCancelListener {
	final About about;
	
	AboutCancelListener2(About about) {
		this.about = about;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if(Logger.enabled) Logger.log("About", "PromocodeDialog cancel dialog");
	}

}
