/*
 * Dialog button handler that sets the status screen's privacyPolicyCheck back to unchecked and
 * then dismisses the dialog.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

class UncheckListener implements DialogInterface.OnClickListener{
    final EditStatus editStatus;

    UncheckListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.editStatus.privacyPolicyCheck.setChecked(false);
        dialog.dismiss();
    }
}
