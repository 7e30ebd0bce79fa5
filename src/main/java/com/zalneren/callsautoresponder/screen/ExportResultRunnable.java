/*
 * Shows the result of a contacts export on the UI thread, chosen by result code. Code 1 opens an
 * info dialog with the export path in the success text, code 2 opens a closable error dialog, and
 * any other code shows nothing.
 */
package com.zalneren.callsautoresponder.screen;

import android.support.v4.app.DialogFragment;

import com.zalneren.resources.StringResources;

class ExportResultRunnable implements Runnable {
    final CustomProgressListener listener;
    final int resultCode;

    ExportResultRunnable(CustomProgressListener listener, int resultCode) {
        this.listener = listener;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        if (resultCode == 1) {
            // The path is the activity's exportFilePath, which CustomProgressListener sets just
            // before posting this; every %s in the text is replaced by it.
            String infoMessage = listener.activity.appContext.getResources()
                    .getString(StringResources.export_contacts_sucessfully)
                    .replace("%s", listener.activity.exportFilePath);
            DialogFragment dialog = MessageDialog
                    .newInstanceWithMessage(30, StringResources.info_title,
                            infoMessage, StringResources.btn_close, 0);
            dialog.show(listener.activity.getSupportFragmentManager(), "alertdialog");
        } else if (resultCode == 2) {
            listener.activity.showMessageDialogWithClose(31, StringResources.error,
                    StringResources.export_contacts_error);
        }
    }
}
