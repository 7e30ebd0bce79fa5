/*
 * On click, sets the status screen's repeat type to 2 and its repeat-by view to 1, and logs the
 * click under the status tag when logging is on.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;

class RepeatByDateClickListener implements View.OnClickListener {
    final SetStatus status;

    RepeatByDateClickListener(SetStatus status) {
        this.status = status;
    }

    @Override
    public void onClick(View v) {
        if (Logger.enabled)
            Logger.log(SetStatus.TAG, "onClick repeat by date");

        status.setRepeatType(2);
        status.setRepeatByVisibility(1);
    }
}
