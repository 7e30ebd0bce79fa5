/*
 * Handles the backup button by either closing the screen or starting the Drive backup flow,
 * depending on a static flag shared with the upload task.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;

class BackupButtonClickListener implements View.OnClickListener {
    final BackupStore backupStore;

    BackupButtonClickListener(BackupStore activity) {
        this.backupStore = activity;
    }

    @Override
    public void onClick(View view) {
        Logger.info("BackupStore", "backupBtn.onClick isDone=" + BackupStore.uploadInProgress);
        // StoreBackupTask sets this flag once an upload task reaches onPostExecute, so a later
        // click closes the screen instead of uploading again.
        if (BackupStore.uploadInProgress) {
            backupStore.finish();
        } else {
            backupStore.getResultsFromApi();
        }
    }
}
