/*
 * Opens the EditContactList screen for the status being edited, passing its status_id and
 * list_type 3, and waits for a result.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.view.View;

import com.zalneren.logging.Logger;

class SenderEditClickListener implements View.OnClickListener {
    final EditStatus editStatus;

    SenderEditClickListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    public void onClick(View paramView) {
        if (Logger.debugEnabled) {
            Logger.debug("EditStatus", "_sender_edit.onClick --> open EditContactList listType=3");
        }
        Intent localIntent = new Intent(editStatus.appContext, EditContactList.class);
        localIntent.putExtra("status_id", editStatus.statusId);
        localIntent.putExtra("list_type", 3);
        // Request code 7 lets EditStatus tell this result apart from its other activity results.
        editStatus.startActivityForResult(localIntent, 7);
    }
}
