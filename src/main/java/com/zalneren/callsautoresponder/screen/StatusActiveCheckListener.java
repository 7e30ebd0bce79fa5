package com.zalneren.callsautoresponder.screen;

import android.widget.CompoundButton;

class StatusActiveCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SetStatus status;

    StatusActiveCheckListener(SetStatus status) {
        this.status = status;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The repeat-weekly box writes through to the profile's weekly flag, which
        // updateWeekdayViews shows in it.
        status.profile.setRepeatWeekly(isChecked);
    }
}
