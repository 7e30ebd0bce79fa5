package com.zalneren.callsautoresponder.screen;

import android.view.View;

class NoOpClickListener2 implements View.OnClickListener {

	final MainActivity activity;

	NoOpClickListener2(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * The click is accepted and ignored.
	 */
	@Override
	public void onClick(View v) {
		// NOOP
	}
}
