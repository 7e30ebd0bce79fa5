/*
 * Click handler for the send message button of the subscription message screen; it logs the tap
 * when debug logging is on and does nothing else.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;

class SendMessageClickListener  implements View.OnClickListener{
    final EditSubscriptionMessage editSubscriptionMessage;

    SendMessageClickListener(EditSubscriptionMessage editSubscriptionMessage) {
        this.editSubscriptionMessage = editSubscriptionMessage;
    }

    @Override
    public void onClick(View view) {
        if (Logger.debug) {
            Logger.log("EditSubscriptionMsgStatus", "sendMsgBtn.onClick");
        }
    }
}
