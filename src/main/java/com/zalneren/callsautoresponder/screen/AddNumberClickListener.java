/*
 * Forwards a click on the add-number control to BlockList.addNumberFromInput, which does all the
 * work. When debug logging is on, it logs the click first.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;

class AddNumberClickListener implements View.OnClickListener {
    final BlockList blockList;

    AddNumberClickListener(BlockList blockList) {
        this.blockList = blockList;
    }

    public void onClick(View view) {
        if (Logger.DEBUG) {
            Logger.log("BlockList", "onClick addNumber");
        }
        blockList.addNumberFromInput();
    }
}
