/*
 * On click, opens the status editor with id -1 and flag true, rather than with the profile's
 * current status id.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class StatusClearDateClickListener implements View.OnClickListener {
    final SetStatus status;

    StatusClearDateClickListener(SetStatus status) {
        this.status = status;
    }

    @Override
    public void onClick(View v) {
        status.openEditStatus(-1, true);
    }
}
