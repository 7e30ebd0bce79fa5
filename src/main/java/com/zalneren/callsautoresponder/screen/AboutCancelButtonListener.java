/*
 * Handles the About screen's dialog cancel button: it logs the push when Logger.enabled is set,
 * then calls About.onFirebaseLoginFailed, the same call DebugModeStartListener makes first.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

import com.zalneren.logging.Logger;

class AboutCancelButtonListener implements DialogInterface.OnClickListener {
	final About about;
	
	AboutCancelButtonListener(About about) {
		this.about = about;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(Logger.enabled) Logger.log("About", "on Button cancel push");
		about.onFirebaseLoginFailed();
	}
}
