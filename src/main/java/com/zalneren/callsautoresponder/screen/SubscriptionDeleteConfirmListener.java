/*
 * Confirm handler of the subscription delete dialog: deletes the row of the subscription captured
 * when the dialog was built, then reloads the subscription list.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

import com.zalneren.callsautoresponder.data.SubscriptionInfo2;

class SubscriptionDeleteConfirmListener implements  DialogInterface.OnClickListener{
    final EditSubscriptionMessage editSubscriptionMessage;
    final SubscriptionInfo2 currentSubscription;

    SubscriptionDeleteConfirmListener(EditSubscriptionMessage editSubscriptionMessage, SubscriptionInfo2 currentSubscription) {
        this.editSubscriptionMessage = editSubscriptionMessage;
        this.currentSubscription = currentSubscription;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The id comes from the captured object, not from subscriptionId, so a selection change
        // after the dialog opened does not change which row is deleted.
        this.editSubscriptionMessage.database2.getSubscriptionsTable().delete(this.currentSubscription.getId());
        // Reset to -1 before initSubscriptions runs, so that call already sees -1.
        this.editSubscriptionMessage.subscriptionId = -1;
        this.editSubscriptionMessage.initSubscriptions();
    }
}
