package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

/**
 * Forwards a neutral click to onNeutralDialogClick with the dialog id. The host must be a
 * BaseActivity.
 */
class DialogNeutralListener implements DialogInterface.OnClickListener {
    final MessageDialog dialog;
    final int buttonId;

    DialogNeutralListener(MessageDialog dialog, int buttonId){
        this.dialog = dialog;
        this.buttonId = buttonId;
    }
    @Override
    public void onClick(DialogInterface dlg, int id) {
        ((BaseActivity) dialog.getActivity()).onNeutralDialogClick(buttonId);
    }
}
