/*
 * Any click on the dialog it is attached to, whatever the button index i, returns BlockList to
 * show state 1.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final BlockList blockList;

    CancelDialogListener(BlockList blockList) {
        this.blockList = blockList;
    }
    public void onClick(DialogInterface dialogInterface, int i) {
        blockList.setShowState(1);
    }
}
