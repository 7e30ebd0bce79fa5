/*
 * OK handler of the empty-name warning that reopens the add-status dialog through the save
 * listener's status screen, so the user can type a name again.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

class EditStatusEmptyNameListener implements DialogInterface.OnClickListener{
    final EditStatusSaveListener saveListener;

    EditStatusEmptyNameListener(EditStatusSaveListener saveListener) {
        this.saveListener = saveListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.saveListener.editStatus.showAddStatusDialog();
    }
}
