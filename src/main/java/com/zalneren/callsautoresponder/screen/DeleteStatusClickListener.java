/*
 * Delete button handler for the status editor. It looks up the selected status and shows a
 * confirmation dialog, using a separate dialog when the profile table reports the status as
 * active.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.logging.Logger;

class DeleteStatusClickListener implements View.OnClickListener {

    final EditStatus editStatus;

    DeleteStatusClickListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    @Override
    public void onClick(View paramView) {
        if (Logger.debugEnabled)
            Logger.debug("EditStatus", "_delete_button.onClick");
        Status selectedStatus = editStatus.getSelectedStatus();
        // Either nothing is selected or the status has id -1, so there is no stored status to
        // delete and no dialog appears.
        if (selectedStatus == null || selectedStatus.getStatusId() == -1)
            return;

        if (editStatus.database.getProfileTable().isStatusActive(editStatus.appContext,
                selectedStatus.getStatusId()))
            editStatus.showDeleteActiveStatusDialog();
        else
            editStatus.showDeleteStatusDialog();
    }
}
