/*
 * On click, reopens the status editor for the profile's current status id with flag false, unlike
 * the clear-date listener, which uses -1 and true.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class StatusResetClickListener implements View.OnClickListener {
    final SetStatus status;

    StatusResetClickListener(SetStatus status) {
        this.status = status;
    }

    @Override
    public void onClick(View v) {
        status.openEditStatus(status.profile.getStatusId(), false);
    }
}
