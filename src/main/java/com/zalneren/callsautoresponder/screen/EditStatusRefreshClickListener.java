/*
 * Click handler that saves the status with flags false, false, true and ignores the boolean that
 * saveData returns.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class EditStatusRefreshClickListener implements View.OnClickListener{


    EditStatusRefreshClickListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    final EditStatus editStatus;

    @Override
    public void onClick(View view) {
        this.editStatus.saveData(false, false, true);
    }
}
