/*
 * Handles the unselect-all button. It empties selectedItemIds and, unlike the cancel button, stays
 * in delete mode, then calls reQuery.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;

class UnselectAllClickListener implements View.OnClickListener {
    final BaseActivity activity;

    UnselectAllClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (Logger.isDebug) {
            Logger.debug("BaseActivity", "unselectAllBtn.onClick");
        }
        activity.selectedItemIds.clear();
        activity.reQuery();
    }
}
