/*
 * When more than 4000 ms have passed since the About screen's lastActionTime, reports a failed
 * Firebase login to that screen and dismisses its snackbar if one exists.
 */
package com.zalneren.callsautoresponder.screen;

import com.zalneren.logging.Logger;

class AboutBreakTurnRunnable implements Runnable {

	final VersionClickListener owner;

	AboutBreakTurnRunnable(VersionClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Example: with lastActionTime 10000, a run at 14001 acts and a run at 14000 does nothing.
		if (System.currentTimeMillis() > owner.about.lastActionTime + 4000) {
			owner.about.onFirebaseLoginFailed();
			if (owner.about.snackbar != null) {
				owner.about.snackbar.dismiss();
			}
			if (Logger.enabled)
				Logger.log("About", "Break turn debug On process.");
		}
	}
}
