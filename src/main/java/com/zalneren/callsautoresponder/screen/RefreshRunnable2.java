/*
 * UI-thread step after a finished background operation: it closes the contact list's progress
 * dialog, then reloads the list.
 */
package com.zalneren.callsautoresponder.screen;

class RefreshRunnable2 implements Runnable {
    final ProgressListener2 progressListener;

    RefreshRunnable2(ProgressListener2 progressListener) {
        this.progressListener = progressListener;
    }

    public void run() {
        this.progressListener.contactList.dismissProgressDialog();
        this.progressListener.contactList.reQuery();
    }
}
