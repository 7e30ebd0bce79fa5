package com.zalneren.callsautoresponder.screen;

import android.view.View;

class RestoreListener implements View.OnClickListener {
	final BackupRestore restore;
	
	RestoreListener(BackupRestore restore) {
		this.restore = restore;
	}
	
	public void onClick(View v) {
		// The skip button calls onSkipButtonClick on the BackupRestore screen.
		restore.onSkipButtonClick();
	}

}
