/*
 * On the UI thread, closes the progress dialog, shows the import result stored on the activity,
 * then reloads the contact list.
 */
package com.zalneren.callsautoresponder.screen;

class ProcessFinishRunnable implements Runnable {
    final ProcessResultListener listener;

    ProcessFinishRunnable(ProcessResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.dismissProgressDialog();
        listener.activity.showImportResult();
        listener.activity.reQuery();
    }
}
