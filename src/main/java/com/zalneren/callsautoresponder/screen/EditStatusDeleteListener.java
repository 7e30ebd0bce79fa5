/*
 * Confirms a status deletion: removes the status and its profiles, clears the selection and
 * refreshes both the edit screen and the profile screen.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

class EditStatusDeleteListener implements DialogInterface.OnClickListener{
    final EditStatus editStatus;

    EditStatusDeleteListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.editStatus.database.getStatusTable().deleteStatus(this.editStatus.statusId);
        // Profiles are removed by the same statusId, so this must run before the id is reset to -1
        // on the next line.
        this.editStatus.database.getProfileTable().deleteProfilesByStatus(this.editStatus.statusId);
        this.editStatus.statusId = -1;
        // initData runs after the reset, so it reloads the screen with statusId -1.
        this.editStatus.initData();
        SetProfile.refreshScreen();
    }
}
