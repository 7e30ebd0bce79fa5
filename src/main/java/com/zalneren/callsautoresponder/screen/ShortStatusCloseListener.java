/*
 * Closes the ShortStatus activity with finish on any click, without changing any status.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class ShortStatusCloseListener implements View.OnClickListener {
	
	final ShortStatus status;
	
	ShortStatusCloseListener(ShortStatus status) {
		this.status = status;
	}

	@Override
	public void onClick(View v) {
		status.finish();
	}
}
