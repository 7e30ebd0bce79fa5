/*
 * UI-thread follow-up to AssignRunnable: closes the contact list's progress dialog, then reloads
 * the list so the newly assigned message shows.
 */
package com.zalneren.callsautoresponder.screen;

class AssignDoneRunnable implements Runnable {
    final AssignRunnable assignRunnable;

    AssignDoneRunnable(AssignRunnable assignRunnable) {
        this.assignRunnable = assignRunnable;
    }

    public void run() {
        this.assignRunnable.contactList.dismissProgressDialog();
        this.assignRunnable.contactList.reQuery();
    }
}
