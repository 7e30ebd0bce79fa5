/*
 * Ends one profile on click: marks it inactive in the profile table, starts its removal through
 * StatusHandlerUtils, then closes ShortStatus.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;

class ShortStatusDismissListener implements View.OnClickListener {

	final ShortStatus status;
	
	final int index;
	
	ShortStatusDismissListener(ShortStatus status, int index) {
		this.status = status;
		this.index = index;
	}
	
	@Override
	public void onClick(View v) {
		// index serves as the profile id in both calls.
		status.database.getProfileTable().setProfileActive(index, false);
		
		StatusHandlerUtils.startRemoveProfile(false, status.appContext, index);
		
		status.finish();
	}
}
