package com.zalneren.callsautoresponder.screen;

import android.view.View;

class BackupListener implements View.OnClickListener {
	final BackupRestore restore;
	
	BackupListener(BackupRestore restore) {
		this.restore = restore;
	}
	
	public void onClick(View v) {
		// The restore button starts onRestoreButtonClick on the BackupRestore screen.
		restore.onRestoreButtonClick();
	}

}
