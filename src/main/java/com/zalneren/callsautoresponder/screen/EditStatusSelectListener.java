/*
 * List dialog handler: insertTag receives the position of the chosen row, counted from 0, without
 * any mapping.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

class EditStatusSelectListener implements DialogInterface.OnClickListener{
    final EditStatus editStatus;

    EditStatusSelectListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.editStatus.insertTag(which);
    }
}
