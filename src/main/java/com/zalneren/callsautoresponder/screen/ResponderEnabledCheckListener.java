package com.zalneren.callsautoresponder.screen;

import android.widget.CompoundButton;

class ResponderEnabledCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SetResponderStatus status;

    ResponderEnabledCheckListener(SetResponderStatus status) {
        this.status = status;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch state goes straight into the profile. Nothing is saved by this
        // listener.
        status.profile.setHasAlarm(isChecked);
    }
}
