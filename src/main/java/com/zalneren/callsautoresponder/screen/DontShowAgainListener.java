/*
 * Persists the don't-show-again checkbox. Each change saves the new checked state under the
 * dialog's setting key through SettingsHandler, using the dialog's activity as context, so
 * unchecking writes false.
 */
package com.zalneren.callsautoresponder.screen;

import android.widget.CompoundButton;

import com.zalneren.callsautoresponder.data.SettingsHandler;

class DontShowAgainListener implements CompoundButton.OnCheckedChangeListener {
    final MessageDialog dialog;
    final String settingKey;

    DontShowAgainListener(MessageDialog dialog, String settingKey){
        this.dialog = dialog;
        this.settingKey = settingKey;
    }
    public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
        SettingsHandler.getInstance(dialog.getActivity()).saveBoolean(settingKey, isChecked, true);
    }
}
