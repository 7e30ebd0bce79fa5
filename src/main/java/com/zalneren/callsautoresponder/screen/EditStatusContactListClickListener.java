/*
 * Click handler that opens the status screen's contact list editor through openEditContactList,
 * for any clicked view.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class EditStatusContactListClickListener implements View.OnClickListener{
    final EditStatus editStatus;

    EditStatusContactListClickListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    @Override
    public void onClick(View view) {
        editStatus.openEditContactList();
    }
}
