package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;

class TurnDeleteOnClickListener implements View.OnClickListener {
    final BaseActivity activity;

    TurnDeleteOnClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (Logger.isDebug) {
            Logger.debug("BaseActivity", "turnDeleteOnBtn.onClick");
        }
        // Turns delete mode on. The same reQuery call used when leaving the mode
        // follows here too.
        activity.setDeleteMode(true);
        activity.reQuery();
    }
}
