/*
 * Dialog button handler that does nothing when pressed; it only keeps a reference to the
 * subscription message screen that created it.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener{
    final EditSubscriptionMessage editSubscriptionMessage;

    NoOpDialogListener(EditSubscriptionMessage editSubscriptionMessage) {
        this.editSubscriptionMessage = editSubscriptionMessage;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
