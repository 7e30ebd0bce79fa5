/*
 * Handles the cancel button in delete mode: it drops every selected id, leaves delete mode and
 * calls reQuery so the list is queried again.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;

class CancelClickListener implements View.OnClickListener {
    final BaseActivity activity;

    CancelClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (Logger.isDebug) {
            Logger.debug("BaseActivity", "cancelBtn.onClick");
        }
        activity.selectedItemIds.clear();
        activity.setDeleteMode(false);
        activity.reQuery();
    }
}
