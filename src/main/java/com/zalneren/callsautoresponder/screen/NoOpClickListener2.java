package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

class NoOpClickListener2  implements DialogInterface.OnClickListener {
    final EditStatus editStatus;

    NoOpClickListener2(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    /**
     * Does nothing; AlertDialog closes itself after a button click.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
