package com.zalneren.callsautoresponder.screen;

import android.view.View;

/**
 * Any click on its view calls stopAlarmAndFinish on the owning AlarmDialog.
 */
class AlarmDialogDismissListener implements View.OnClickListener {
	final AlarmDialog dialog;
	
	AlarmDialogDismissListener(AlarmDialog dialog) {
		this.dialog = dialog;
	}
	
	public void onClick(View v) {
		dialog.stopAlarmAndFinish();
	}

}
