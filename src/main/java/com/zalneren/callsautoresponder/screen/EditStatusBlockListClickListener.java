/*
 * View click handler that forwards every click to the status screen's openBlockList, ignoring
 * which view was clicked.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class EditStatusBlockListClickListener implements View.OnClickListener{
    final EditStatus editStatus;

    EditStatusBlockListClickListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    @Override
    public void onClick(View view) {
        editStatus.openBlockList();
    }
}
