/*
 * Cancels number entry by putting BlockList back into show state 1 and hiding the keyboard for the
 * number input field.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;

class CancelAddNumberClickListener implements View.OnClickListener {
    final BlockList blockList;

    CancelAddNumberClickListener(BlockList blockList) {
        this.blockList = blockList;
    }

    public void onClick(View view) {
        if (Logger.DEBUG) {
            Logger.log("BlockList", "onClick cancelAddNumber");
        }
        blockList.setShowState(1);
        // The input field's window token is passed so that the keyboard tied to that field's
        // window can be closed.
        blockList.hideKeyboard(blockList.blockNumberInput.getWindowToken());
    }
}
