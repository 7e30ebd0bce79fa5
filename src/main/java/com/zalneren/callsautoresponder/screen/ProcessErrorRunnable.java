/*
 * On the UI thread, closes the contacts screen's progress dialog and shows closable error dialog
 * 25 about a failed file import.
 */
package com.zalneren.callsautoresponder.screen;

import com.zalneren.resources.StringResources;

class ProcessErrorRunnable implements Runnable {
    final ProcessResultListener listener;

    ProcessErrorRunnable(ProcessResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.dismissProgressDialog();
        listener.activity.showMessageDialogWithClose(25, StringResources.error, StringResources.err_file_import_exception);
    }
}
