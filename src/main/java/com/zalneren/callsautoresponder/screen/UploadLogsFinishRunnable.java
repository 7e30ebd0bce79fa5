/*
 * Runnable that dismisses the diagnostic report's progress dialog; UploadLogsStateReceiver posts
 * it to the UI thread.
 */
package com.zalneren.callsautoresponder.screen;

class UploadLogsFinishRunnable implements Runnable {

    final UploadLogsStateReceiver receiver;

    UploadLogsFinishRunnable(UploadLogsStateReceiver receiver) {
        this.receiver = receiver;
    }

    public void run() {
        receiver.report.dismissProgressDialog();
    }

}
