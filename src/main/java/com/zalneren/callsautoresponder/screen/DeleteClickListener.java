package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;

class DeleteClickListener implements View.OnClickListener {
    final BaseActivity activity;

    DeleteClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (Logger.isDebug) {
            Logger.debug("BaseActivity", "deleteBtn.onClick");
        }
        // With no selection this simply leaves delete mode. With a selection, it clears and leaves
        // only when processDelete() is true. reQuery runs in every case.
        if (activity.selectedItemIds.isEmpty()) {
            activity.setDeleteMode(false);
        } else if (activity.processDelete()) {
            activity.selectedItemIds.clear();
            activity.setDeleteMode(false);
        }
        activity.reQuery();
    }
}
