/*
 * Dialog button handler that calls the status screen's closeIfEmpty for any button index, the same
 * call the cancel listener makes.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

class EditStatusCancelClickListener implements DialogInterface.OnClickListener{
    final EditStatus editStatus;

    EditStatusCancelClickListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.editStatus.closeIfEmpty();
    }
}
