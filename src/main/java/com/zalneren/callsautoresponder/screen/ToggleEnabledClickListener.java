/*
 * Click handler that saves the status editor through saveData with the flags true, true, false on
 * each tap.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class ToggleEnabledClickListener implements View.OnClickListener {
    final EditStatus editStatus;

    ToggleEnabledClickListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }
    @Override
    public void onClick(View paramView) {
        editStatus.saveData(true, true, false);
    }
}
