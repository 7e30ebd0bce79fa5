/*
 * Receives messages on the handler's looper for an AlarmDialog. Only a message whose what is 10
 * stops the alarm and finishes the dialog; any other code is dropped without action.
 */
package com.zalneren.callsautoresponder.screen;

import android.os.Handler;
import android.os.Message;

import com.zalneren.logging.Logger;

class AlarmDialogHandler extends Handler {
	final AlarmDialog dialog;
	
	AlarmDialogHandler(AlarmDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 10) {
			if(Logger.enabled) Logger.log("AlarmDialog", "CLOSE_MSG received");
			dialog.stopAlarmAndFinish();
		}
	}
}
