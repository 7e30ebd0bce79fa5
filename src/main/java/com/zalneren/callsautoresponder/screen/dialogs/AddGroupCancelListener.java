/*
 * Closes the add-group dialog from its negative button, without creating anything or reading the
 * dialog's inputs.
 */
package com.zalneren.callsautoresponder.screen.dialogs;

import android.content.DialogInterface;

class AddGroupCancelListener implements DialogInterface.OnClickListener {
    final AddGroupDialog dialog;

    AddGroupCancelListener(AddGroupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.dismiss();
    }
}
