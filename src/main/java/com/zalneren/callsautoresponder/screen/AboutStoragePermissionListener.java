/*
 * On click, asks for permission to write external storage if it is not yet granted, and otherwise
 * turns off the About screen's debug mode at once.
 */
package com.zalneren.callsautoresponder.screen;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

class AboutStoragePermissionListener implements View.OnClickListener{
    final About about;

    AboutStoragePermissionListener(About about) {
        this.about = about;
    }

    @Override
    public void onClick(View view) {
        // A result other than 0 (PERMISSION_GRANTED) starts the system request with code 111, and
        // the answer arrives later, so debug mode is not turned off on this click.
        if (ContextCompat.checkSelfPermission(this.about.appContext, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            ActivityCompat.requestPermissions(this.about.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 111);
        } else {
            this.about.turnOffDebugMode();
        }
    }
}
