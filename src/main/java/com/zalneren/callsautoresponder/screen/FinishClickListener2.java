/*
 * Dialog button handler that closes the status screen by calling finish, without saving, for any
 * button index.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

class FinishClickListener2 implements DialogInterface.OnClickListener{
    final EditStatus editStatus;

    FinishClickListener2(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        editStatus.finish();
    }
}
