/*
 * On click, logs the tap in debug mode, saves the subscription with saveData(true) and then shows
 * dialog 3, whatever the save did.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;

class SubscriptionSaveClickListener implements View.OnClickListener {

    SubscriptionSaveClickListener(EditSubscriptionMessage editSubscriptionMessage) {
        this.editSubscriptionMessage = editSubscriptionMessage;
    }

    final EditSubscriptionMessage editSubscriptionMessage;

    @Override
    public void onClick(View view) {
        if (Logger.debug) {
            Logger.log("EditSubscriptionMsgStatus", "saveBtn.onClick");
        }
        this.editSubscriptionMessage.saveData(true);
        this.editSubscriptionMessage.showDialog(3);
    }
}
