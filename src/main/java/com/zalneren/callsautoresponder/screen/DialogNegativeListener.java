/*
 * Forwards a negative button click to the host's onNegativeDialogClick with the dialog identifier,
 * not the button index. The host activity must be a BaseActivity.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

class DialogNegativeListener implements DialogInterface.OnClickListener {
    final MessageDialog dialog;
    final int buttonId;

    DialogNegativeListener(MessageDialog dialog, int buttonId){
        this.dialog = dialog;
        this.buttonId = buttonId;
    }
    @Override
    public void onClick(DialogInterface dlg, int id) {
        ((BaseActivity) dialog.getActivity()).onNegativeDialogClick(buttonId);
    }
}
