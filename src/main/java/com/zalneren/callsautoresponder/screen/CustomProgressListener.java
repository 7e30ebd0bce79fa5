/*
 * Relays a contact group service operation's progress to the contacts screen's progress dialog. On
 * finish it closes the dialog and reloads the list. Both callbacks do nothing once the screen's
 * activity is null or finishing. requestCode is fixed when the listener is built. For request 20,
 * the finish path also stores the returned file path on the activity and posts an
 * ExportResultRunnable to the UI thread to show the outcome.
 */
package com.zalneren.callsautoresponder.screen;

import com.zalneren.logging.Logger;

public class CustomProgressListener implements com.zalneren.callsautoresponder.service.ProgressListener {
    final GroupContactsActivity activity;
    private int requestCode;

    CustomProgressListener(GroupContactsActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onProgress(int progress) {
        if (Logger.enabled) {
            Logger.debug("CustomProgressListener",
                    new StringBuilder().append("onProgress persent=").append(progress).toString());
        }
        if (activity.activity != null && !activity.activity.isFinishing()) {
            if (activity.progressDialog != null) {
                // If the dialog doesn't exist yet or was already cleared, the progress value is
                // dropped.
                activity.progressDialog.setProgress(progress);
            }
        }
    }

    @Override
    public void onFinish(int result, String path) {
        if (Logger.enabled) {
            Logger.debug("CustomProgressListener", "onFinish");
        }
        if (activity.activity != null && !activity.activity.isFinishing()) {
            activity.dismissProgressDialog();
            activity.reQuery();
            // only the export request reports its result to the user
            if (requestCode == 20) {
                // The path is stored on the activity because ExportResultRunnable reads it from
                // there to build its success text.
                activity.exportFilePath = path;
                activity.runOnUiThread(new ExportResultRunnable(this, result));
            }
        }
    }
}
