/*
 * Negative-button handler of RemoveAdsDialog that only dismisses the dialog and sends no result to
 * its target fragment.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

class RemoveAdsCancelListener implements DialogInterface.OnClickListener {

    final RemoveAdsDialog dialog;

    RemoveAdsCancelListener(RemoveAdsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.dismiss();
    }
}
