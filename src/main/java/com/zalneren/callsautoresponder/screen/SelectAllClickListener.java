/*
 * Handles the select-all button. It merges every id from the activity's getAllItemIds into
 * selectedItemIds, then calls reQuery.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;

import java.util.ArrayList;

class SelectAllClickListener implements View.OnClickListener {
    final BaseActivity activity;

    SelectAllClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (Logger.isDebug) {
            Logger.debug("BaseActivity", "selectAllBtn.onClick");
        }
        ArrayList<Long> selectAllNow = activity.getAllItemIds();
        // A null or empty source, or a null target, returns early without calling
        // reQuery.
        if (selectAllNow == null || selectAllNow.size() == 0 || activity.selectedItemIds == null) {
            return;
        }

        // The contains check keeps ids unique. With {3} selected and all ids {3, 5}, only 5 is
        // added, leaving {3, 5}.
        for (Long id : selectAllNow) {
            if (!activity.selectedItemIds.contains(id)) {
                activity.selectedItemIds.add(id);
            }
        }
        activity.reQuery();
    }
}
