/*
 * Saves the opt-out checkbox state under dont_show_remove_adds_reminder on every toggle, so
 * unchecking it stores false again.
 */
package com.zalneren.callsautoresponder.screen;

import android.widget.CompoundButton;

class RemoveAdsReminderListener implements CompoundButton.OnCheckedChangeListener {

    final RemoveAdsDialog dialog;

    RemoveAdsReminderListener(RemoveAdsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        dialog.settings.saveBoolean("dont_show_remove_adds_reminder", isChecked, true);
    }
}
