/*
 * Forwards a click to BlockList.addBlockedRange, which does the actual work; the only other step
 * is a debug log entry when Logger.DEBUG is set.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;

class AddRangeClickListener implements View.OnClickListener {
    final BlockList blockList;

    AddRangeClickListener(BlockList blockList) {
        this.blockList = blockList;
    }

    public void onClick(View view) {
        if (Logger.DEBUG) {
            Logger.log("BlockList", "onClick addRange");
        }
        blockList.addBlockedRange();
    }
}
