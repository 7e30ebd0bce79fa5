/*
 * Reacts to the add-to-block-list click only by opening BlockList's range-type dialog, after an
 * optional debug log; it holds no state beyond its BlockList reference.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;

class AddToBlockListClickListener implements View.OnClickListener {
    final BlockList blockList;

    AddToBlockListClickListener(BlockList blockList) {
        this.blockList = blockList;
    }
    public void onClick(View view) {
        if (Logger.DEBUG) {
            Logger.log("BlockList", "onClick addToBlockList");
        }
        blockList.showRangeTypeDialog();
    }
}
