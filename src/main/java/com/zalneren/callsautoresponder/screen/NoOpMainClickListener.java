/*
 * Click handler that does nothing when tapped; the activity it holds is never read.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class NoOpMainClickListener implements View.OnClickListener {

	final MainActivity activity;

	NoOpMainClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// NOOP
	}
}
