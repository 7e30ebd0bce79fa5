/*
 * Dismisses the dialog whose button was pressed, whichever button it is; the status screen it
 * holds is not used by this handler.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

class DismissListener2 implements DialogInterface.OnClickListener{
    final EditStatus editStatus;

    DismissListener2(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
