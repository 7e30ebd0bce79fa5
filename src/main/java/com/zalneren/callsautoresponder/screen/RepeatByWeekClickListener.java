/*
 * On click, sets repeat type 2 and repeat-by view 3 on the status screen; the repeat-by-date
 * listener also sets type 2, so only the view value 3 tells them apart.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;

class RepeatByWeekClickListener implements View.OnClickListener {
    final SetStatus status;

    RepeatByWeekClickListener(SetStatus status) {
        this.status = status;
    }

    @Override
    public void onClick(View v) {
        if (Logger.enabled)
            Logger.log(SetStatus.TAG, "onClick repeat by week");

        status.setRepeatType(2);
        status.setRepeatByVisibility(3);
    }
}
