/*
 * Dialog button handler with an empty body, so pressing its button only does what the dialog does
 * by default.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener{
    final EditStatus editStatus;

    NoOpClickListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
