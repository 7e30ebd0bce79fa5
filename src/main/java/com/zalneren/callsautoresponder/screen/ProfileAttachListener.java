/*
 * Shows the profile screen's start dialog when its view is attached to a window, but only while
 * checkOnStart is set.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;

class ProfileAttachListener implements View.OnAttachStateChangeListener {
    final SetProfile profile;

    ProfileAttachListener(SetProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        Logger.log("SetProfile", "onViewAttachedToWindow");
        // The flag is cleared after the dialog is shown, so later attaches, for example after a
        // view is re-added, skip the dialog.
        if (profile.checkOnStart) {
            profile.showStartDialog();

            profile.checkOnStart = false;
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
}
