/*
 * Handles a click on the home icon by asking the BaseActivity to exit the app through exitApp,
 * after a debug log when debugging is enabled.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;

class HomeClickListener implements View.OnClickListener {
    final BaseActivity activity;

    HomeClickListener(BaseActivity baseActivity) {
        this.activity = baseActivity;

    }
    public void onClick(View v) {
        if (Logger.DEBUG) {
            Logger.log("BaseActivity", "Click on Home icon");
        }
        activity.exitApp();
    };
}
