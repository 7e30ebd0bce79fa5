/*
 * Click handler for export on the subscription message screen; it writes a log entry when debug
 * logging is on and performs no other action.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;

class ExportClickListener implements View.OnClickListener{
    final EditSubscriptionMessage editSubscriptionMessage;

    ExportClickListener(EditSubscriptionMessage editSubscriptionMessage) {
        this.editSubscriptionMessage = editSubscriptionMessage;
    }

    @Override
    public void onClick(View view) {
        if (Logger.debug) {
            Logger.log("EditSubscriptionMsgStatus", "exportBtn.onClick");
        }
    }
}
