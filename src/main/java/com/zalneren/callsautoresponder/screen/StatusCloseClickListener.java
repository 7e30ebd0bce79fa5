/*
 * On click, closes the status screen without saving; the open listener saves before it closes.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class StatusCloseClickListener implements View.OnClickListener {
    final SetStatus status;

    StatusCloseClickListener(SetStatus status) {
        this.status = status;
    }

    @Override
    public void onClick(View v) {
        status.finish();
    }
}
