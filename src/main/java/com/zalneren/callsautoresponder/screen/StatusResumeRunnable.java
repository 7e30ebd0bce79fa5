/*
 * Deferred resume step that sets up the status screen for a status id fixed at construction,
 * passing no bundle; the restore runnable reads its id only when it runs.
 */
package com.zalneren.callsautoresponder.screen;

import com.zalneren.logging.Logger;

class StatusResumeRunnable implements Runnable {
    final SetStatus status;
    final int statusId;

    StatusResumeRunnable(SetStatus status, int statusId) {
        this.status = status;
        this.statusId = statusId;
    }

    @Override
    public void run() {
        if (Logger.enabled)
            Logger.log(SetStatus.TAG, "run from onResume status_id " + statusId);

        status.initCurrentState(statusId, null);
    }
}
