/*
 * Closes the block list screen by calling BlockList.finish when the view is clicked.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final BlockList blockList;

    FinishClickListener(BlockList blockList) {
        this.blockList = blockList;
    }

    public void onClick(View view) {
        blockList.finish();
    }
}
