/*
 * On click, logs the tap in debug mode and opens SubscribersListActivity for the subscription
 * being edited.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.view.View;

import com.zalneren.logging.Logger;

class SubscribersListClickListener implements View.OnClickListener{
    final EditSubscriptionMessage editSubscriptionMessage;

    SubscribersListClickListener(EditSubscriptionMessage editSubscriptionMessage) {
        this.editSubscriptionMessage = editSubscriptionMessage;
    }

    @Override
    public void onClick(View view) {
        if (Logger.debug) {
            Logger.log("EditSubscriptionMsgStatus", "editSubscribersList.onClick");
        }
        // The intent is built from appContext but started from the screen itself.
        Intent intent = new Intent(this.editSubscriptionMessage.appContext, SubscribersListActivity.class);
        // The id travels as the subscription_id extra; after a delete subscriptionId is -1, and
        // that value is passed on as it is.
        intent.putExtra("subscription_id", this.editSubscriptionMessage.subscriptionId);
        this.editSubscriptionMessage.startActivity(intent);
    }
}
