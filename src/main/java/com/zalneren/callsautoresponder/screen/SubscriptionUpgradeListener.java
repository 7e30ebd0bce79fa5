/*
 * Dialog button handler that marks the current status as waiting for a subscription, opens the
 * Subscription screen with open_type 7 and then dismisses the dialog.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;
import android.content.Intent;

class SubscriptionUpgradeListener implements DialogInterface.OnClickListener{

    SubscriptionUpgradeListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    final EditStatus editStatus;

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        // currentStatus is dereferenced without a check, so this handler expects a status to be
        // loaded when its button is pressed.
        editStatus.currentStatus.setPendingSubscription(true);
        Intent intent = new Intent(editStatus.appContext, Subscription.class);
        intent.putExtra("open_type", 7);
        editStatus.startActivity(intent);
        dialogInterface.dismiss();
    }
}
