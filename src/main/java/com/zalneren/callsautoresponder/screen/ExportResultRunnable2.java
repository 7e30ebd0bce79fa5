/*
 * Shows the export outcome for the sent list on the UI thread: code 1 shows a fixed success
 * dialog, code 2 shows a dialog with the caller's message, and any other code shows nothing.
 */
package com.zalneren.callsautoresponder.screen;

import com.zalneren.resources.StringResources;

class ExportResultRunnable2 implements Runnable {

    final SentListProgressListener owner;
    final int code;
    final String message;

    ExportResultRunnable2(SentListProgressListener owner, int code, String message) {
        this.owner = owner;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        if (code == 1) {
            owner.list.showMessageDialogWithClose(30, StringResources.info_title,
                    StringResources.export_sucess_msg);
        } else if (code == 2) {
            // The failure text is whatever message the finishing export passed in, shown with a
            // close button.
            MessageDialog dialog = MessageDialog.newInstanceWithMessage(31, StringResources.info_title, message,
                    StringResources.btn_close, 0);
            dialog.show(owner.list.getSupportFragmentManager(), "alertdialog");
        }
    }
}
