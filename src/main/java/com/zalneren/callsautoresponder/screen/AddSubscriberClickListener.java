/*
 * Click handler for adding subscribers that logs the tap when debug logging is on, then asks the
 * subscription message screen to show its dialog with id 18.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;

class AddSubscriberClickListener implements View.OnClickListener{
    final EditSubscriptionMessage editSubscriptionMessage;

    AddSubscriberClickListener(EditSubscriptionMessage editSubscriptionMessage) {
        this.editSubscriptionMessage = editSubscriptionMessage;
    }

    @Override
    public void onClick(View view) {
        if (Logger.debug) {
            Logger.log("EditSubscriptionMsgStatus", "addButton.onClick");
        }
        this.editSubscriptionMessage.showDialog(18);
    }
}
