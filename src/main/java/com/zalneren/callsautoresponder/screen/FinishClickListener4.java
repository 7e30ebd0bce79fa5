/*
 * Closes the Settings activity by calling finish on any click.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class FinishClickListener4 implements View.OnClickListener {
	
	final Settings settings;
	
	FinishClickListener4(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		settings.finish();
	}
}
