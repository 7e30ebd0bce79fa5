/*
 * Dialog button handler that opens the system wireless settings screen through the
 * android.settings.WIRELESS_SETTINGS action, started from the status screen; the dialog is not
 * dismissed here.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;
import android.content.Intent;

class WirelessSettingsListener implements DialogInterface.OnClickListener{
    final EditStatus editStatus;

    WirelessSettingsListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.editStatus.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
    }
}
