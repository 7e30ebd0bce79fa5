/*
 * Click handler that opens the status screen's personalized list by calling openPersonalizedList,
 * whatever view was clicked.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class EditStatusPersonalizedListClickListener implements View.OnClickListener{
    final EditStatus editStatus;

    EditStatusPersonalizedListClickListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    @Override
    public void onClick(View view) {
        editStatus.openPersonalizedList();
    }
}
