/*
 * Runs when a dialog is cancelled, for example by the back key or a touch outside it, logging in
 * debug mode and then letting the status screen's closeIfEmpty decide whether to close.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

import com.zalneren.logging.Logger;

class EditStatusCancelListener implements DialogInterface.OnCancelListener{
    final EditStatus editStatus;

    EditStatusCancelListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (Logger.debug) {
            Logger.log("EditStatus", "onCancel dialog");
        }
        this.editStatus.closeIfEmpty();
    }
}
