package com.zalneren.callsautoresponder.screen;

import android.widget.CompoundButton;

class StatusActiveCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SetStatus status;

    StatusActiveCheckListener(SetStatus status) {
        this.status = status;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch change writes through to the profile's active flag.
        status.profile.setActive(isChecked);
    }
}
