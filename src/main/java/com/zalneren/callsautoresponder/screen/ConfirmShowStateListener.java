/*
 * When the dialog is confirmed, maps the show state chosen earlier to its confirmed value and
 * applies it to BlockList.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

class ConfirmShowStateListener implements DialogInterface.OnClickListener {
    final BlockList blockList;

    ConfirmShowStateListener(BlockList blockList) {
        this.blockList = blockList;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        int confirmedShowState;
        // Mapping: 0 becomes 2, 1 becomes 3, and any other value, including -1 when no row was
        // checked, becomes 4.
        if(blockList.currentShowState == 0){
            confirmedShowState = 2;
        } else if(blockList.currentShowState == 1){
            confirmedShowState = 3;
        }else {
            confirmedShowState = 4;
        } 
        blockList.setShowState(confirmedShowState);
    }
}
