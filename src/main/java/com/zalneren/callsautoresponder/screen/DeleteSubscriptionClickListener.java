/*
 * On click, logs the tap in debug mode and asks for delete confirmation only when a stored
 * subscription is selected on the subscription message screen.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.callsautoresponder.data.SubscriptionInfo2;
import com.zalneren.logging.Logger;

class DeleteSubscriptionClickListener implements View.OnClickListener {
    final EditSubscriptionMessage editSubscriptionMessage;

    DeleteSubscriptionClickListener(EditSubscriptionMessage editSubscriptionMessage) {
        this.editSubscriptionMessage = editSubscriptionMessage;
    }

    @Override
    public void onClick(View view) {
        if (Logger.debug) {
            Logger.log("EditSubscriptionMsgStatus", "deleteButton.onClick");
        }
        SubscriptionInfo2 currentSubscription = this.editSubscriptionMessage.selectCurrentSubscription();
        // A null selection or an id of -1 ends the click with no dialog; -1 is also the value
        // subscriptionId is reset to after a delete.
        if (currentSubscription != null && currentSubscription.getId() != -1) {
            this.editSubscriptionMessage.showDeleteConfirmation();
        }
    }

}
