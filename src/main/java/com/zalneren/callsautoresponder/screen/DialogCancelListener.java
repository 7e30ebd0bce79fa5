/*
 * Cancels the dialog whose button was pressed; it uses neither the button index nor the contacts
 * activity it holds.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final GroupContactsActivity activity;

    DialogCancelListener(GroupContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Tolerates a null dialog by doing nothing.
        if (dialog != null) {
            dialog.cancel();
        }
    }
}
