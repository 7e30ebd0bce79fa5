/*
 * Touch handler for the assign_msg view that stops the parent from intercepting touches while a
 * gesture is under way, so the view keeps its own scrolling inside a scrolling parent.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.MotionEvent;
import android.view.View;

import com.zalneren.resources.ViewIds;

class AssignMsgTouchListener implements View.OnTouchListener {
    final EditStatus editStatus;

    AssignMsgTouchListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    @Override
    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        if (paramView.getId() == ViewIds.assign_msg) {
            paramView.getParent().requestDisallowInterceptTouchEvent(true);
            // Masking with 0xFF drops the pointer index; 1 is ACTION_UP, so the parent may
            // intercept again once the finger lifts.
            if ((paramMotionEvent.getAction() & 0xFF) == 1) {
                paramView.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        // Returning false leaves the event to the view's normal handling.
        return false;
    }
}
