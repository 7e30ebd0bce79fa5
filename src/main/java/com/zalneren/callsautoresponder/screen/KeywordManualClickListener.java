/*
 * On click, puts the keyword responder screen into manual mode by setting repeat type 3 and
 * repeat-by view 4, and logs the click under the responder status tag when logging is on.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;

class KeywordManualClickListener implements View.OnClickListener {
    final SetKeywordResponderStatus status;

    KeywordManualClickListener(SetKeywordResponderStatus status) {
        this.status = status;
    }

    @Override
    public void onClick(View v) {
        if (Logger.enabled)
            Logger.log(SetResponderStatus.logTag, "onClick turn on manual");

        status.setRepeatType(3);
        status.setRepeatByVisibility(4);
    }
}
