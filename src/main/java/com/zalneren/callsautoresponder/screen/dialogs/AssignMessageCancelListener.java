/*
 * Dismisses an AssignMessageDialog from its negative button in every mode, leaving the typed
 * message unsaved and the host activity untouched.
 */
package com.zalneren.callsautoresponder.screen.dialogs;

import android.content.DialogInterface;

class AssignMessageCancelListener implements DialogInterface.OnClickListener {
    final AssignMessageDialog dialog;

    AssignMessageCancelListener(AssignMessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.dismiss();
    }
}
