/*
 * Sets the fragment's pending flag on any touch of a row's switch, so the check change that
 * follows counts as the user's. Returning false leaves the event to the switch, which still
 * toggles.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.MotionEvent;
import android.view.View;

class ProfileTouchListener implements View.OnTouchListener {

    final ProfileCursorAdapter adapter;

    ProfileTouchListener(ProfileCursorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        adapter.fragment.pending = true;
        return false;
    }
}
