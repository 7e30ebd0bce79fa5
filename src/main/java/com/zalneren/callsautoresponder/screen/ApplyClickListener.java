/*
 * Click handler that asks the EditStatus screen to show its add-status dialog on every tap.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class ApplyClickListener implements View.OnClickListener {
    final EditStatus editStatus;

    ApplyClickListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }
    @Override
    public void onClick(View view) {
        editStatus.showAddStatusDialog();
    }
}
