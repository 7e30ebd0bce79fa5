/*
 * Confirm handler that saves with all three flags true and closes the status screen only when
 * saveData reports success; on false the screen stays open.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

class EditStatusFinishConfirmListener implements DialogInterface.OnClickListener{
    final EditStatus editStatus;


    EditStatusFinishConfirmListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.editStatus.saveData(true, true, true)) {
            this.editStatus.finish();
        }
    }
}
