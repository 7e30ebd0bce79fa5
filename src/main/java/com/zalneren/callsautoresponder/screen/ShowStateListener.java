/*
 * Records the show state picked in a single-choice dialog on BlockList without applying it;
 * ConfirmShowStateListener later reads this stored value, maps it and applies it.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.zalneren.logging.Logger;

class ShowStateListener implements DialogInterface.OnClickListener {
    final BlockList blockList;

    ShowStateListener(BlockList blockList) {
        this.blockList = blockList;
    }
    public void onClick(DialogInterface dialogInterface, int i) {
        AlertDialog alertDialog = (AlertDialog) dialogInterface;
        ListView lv = alertDialog.getListView();
        // The checked row position becomes the state: 0, 1 or higher, or -1 when no row is
        // checked, which ConfirmShowStateListener treats like any value above 1.
        blockList.currentShowState = lv.getCheckedItemPosition();
        if (Logger.DEBUG) {
            Logger.log("BlockList", "Coosed show state : " + blockList.currentShowState);
        }
    }
};
