/*
 * Cancels range entry by putting BlockList back into show state 1 and hiding the keyboard for the
 * range end field.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;

class CancelAddRangeClickListener implements View.OnClickListener {
    final BlockList blockList;

    CancelAddRangeClickListener(BlockList blockList) {
        this.blockList = blockList;
    }

    public void onClick(View view) {
        if (Logger.DEBUG) {
            Logger.log("BlockList", "onClick cancelAddRange");
        }
        blockList.setShowState(1);
        // The range end field's window token is passed so that the keyboard tied to that field's
        // window can be closed.
        blockList.hideKeyboard(blockList.rangeEndInput.getWindowToken());
    }
}
