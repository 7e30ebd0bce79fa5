/*
 * Passes export progress to the sent list. Each percent value goes to the progress dialog. On
 * finish, the dialog is dismissed, the list is queried again, and ExportResultRunnable2 is posted
 * to the UI thread to show the result. Both callbacks first check the static
 * SentList.currentInstance and return early if there is no live list.
 */
package com.zalneren.callsautoresponder.screen;

import com.zalneren.callsautoresponder.service.ProgressListener;
import com.zalneren.logging.Logger;

/**
 * This Custom Listener implements ProgressListener class and doing something
 * for each progress steps.
 */
public class SentListProgressListener implements ProgressListener {
    final SentList list;

    protected SentListProgressListener(SentList list) {
        this.list = list;
    }

    @Override
    public void onProgress(int persent) {
        if (Logger.enabled)
            Logger.log("CustomProgressListener", "onProgress persent=" + persent);

        // Progress also stops once the current list is finishing, so the dialog is not updated
        // after the screen starts to close.
        if (SentList.currentInstance == null || SentList.currentInstance.isFinishing()) {
            return;
        }

        if (list.progressDialog != null) {
            list.progressDialog.setProgress(persent);
        }
    }

    @Override
    public void onFinish(final int errorCode, final String msg) {
        if (Logger.enabled)
            Logger.log("CustomProgressListener", "onFinish errorCode=" + errorCode + " msg=" + msg);

        if (SentList.currentInstance == null) {
            if (Logger.enabled)
                Logger.log("CustomProgressListener", "activity NULL.");

            return;
        }
        if (list.progressDialog != null) {
            list.progressDialog.dismiss();
        }

        list.reQuery();

        // The error code and message are passed on unchanged: 1 shows success and 2 shows the
        // message as a failure.
        list.runOnUiThread(new ExportResultRunnable2(this, errorCode, msg));
    }
}
