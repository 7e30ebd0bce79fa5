/*
 * Posted work that shows a long Snackbar with the invite_sent_max_count text, anchored to the
 * activity's android.R.id.content view.
 */
package com.zalneren.callsautoresponder.screen;

import android.support.design.widget.Snackbar;

import com.zalneren.resources.StringResources;

class InviteSentRunnable implements Runnable {
    final BaseActivity activity;

    InviteSentRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Snackbar.make(activity.findViewById(android.R.id.content), StringResources.invite_sent_max_count,
                Snackbar.LENGTH_LONG)
                .show();
    }
}
