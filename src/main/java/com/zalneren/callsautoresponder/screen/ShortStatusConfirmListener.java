/*
 * On click, stops all statuses through CallsAutoresponderApplication with the flag true, then
 * finishes the ShortStatus activity.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;

class ShortStatusConfirmListener implements View.OnClickListener {
	
	final ShortStatus status;
	
	ShortStatusConfirmListener(ShortStatus status) {
		this.status = status;
	}

	@Override
	public void onClick(View v) {
		CallsAutoresponderApplication.stopAllStatuses(status.appContext, true);
		status.finish();
	}
}
