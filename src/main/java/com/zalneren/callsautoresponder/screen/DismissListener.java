/*
 * Dialog button handler that only dismisses its dialog, for any button index; the status screen
 * reference it stores is never read here.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener{
    final EditStatus editStatus;

    DismissListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
