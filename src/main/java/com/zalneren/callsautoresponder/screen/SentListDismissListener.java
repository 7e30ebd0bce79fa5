/*
 * Button handler for sent-list dialogs that only dismisses the dialog, whichever button value
 * arrives in which.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

class SentListDismissListener implements DialogInterface.OnClickListener {
    final SentList list;

    SentListDismissListener(SentList list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
