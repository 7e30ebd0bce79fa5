/*
 * When the sent list's cancel control is clicked, logs the click if logging is on and then closes
 * the screen.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;

class SentListCancelClickListener implements View.OnClickListener {
    final SentList list;

    SentListCancelClickListener(SentList list) {
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        if (Logger.enabled)
            Logger.log("SentList", "cancel_Btn.onClick");

        list.finish();
    }
}
