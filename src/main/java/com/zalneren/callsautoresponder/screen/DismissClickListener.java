/*
 * Closes the activity's tooltip popup when the view this listener is attached to is clicked.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final BaseActivity activity;

    DismissClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.tooltipWindow.dismiss();
    }
}
