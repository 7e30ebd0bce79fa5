/*
 * Deferred startup step that sets up the status screen from the profile's status id and the saved
 * bundle.
 */
package com.zalneren.callsautoresponder.screen;

import android.os.Bundle;

import com.zalneren.logging.Logger;

class StatusRestoreRunnable implements Runnable {
    final SetStatus status;
    final Bundle bundle;

    StatusRestoreRunnable(SetStatus status, Bundle bundle) {
        this.status = status;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        if (Logger.enabled)
            Logger.log(SetStatus.TAG, "run from onCreate activated_status_id " + status.profile.getStatusId());

        // The status id is read when run executes, not when the runnable is created.
        status.initCurrentState(status.profile.getStatusId(), bundle);
    }
}
