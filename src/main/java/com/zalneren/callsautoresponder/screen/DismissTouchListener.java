/*
 * Closes the activity's tooltip popup as soon as a finger goes down on the attached view.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.MotionEvent;
import android.view.View;

class DismissTouchListener implements View.OnTouchListener {
    final BaseActivity activity;

    DismissTouchListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            activity.tooltipWindow.dismiss();
        }
        // Returning true for every action consumes the touch, so the view's own touch handling
        // never runs.
        return true;
    }
}
