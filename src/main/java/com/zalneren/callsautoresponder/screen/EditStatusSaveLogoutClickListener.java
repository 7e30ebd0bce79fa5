/*
 * Click handler that saves with all flags false and, only if saveData returns true, closes the
 * screen through finishWithStatusResult.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class EditStatusSaveLogoutClickListener implements View.OnClickListener{
    final EditStatus editStatus;

    EditStatusSaveLogoutClickListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    @Override
    public void onClick(View view) {
        if (this.editStatus.saveData(false, false, false)) {
            this.editStatus.finishWithStatusResult();
        }
    }
}
