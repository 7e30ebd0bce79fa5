/*
 * Opens the sent list's export dialog when the control is clicked.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class SentListExportClickListener implements View.OnClickListener {
    final SentList list;

    SentListExportClickListener(SentList list) {
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        list.showExportDialog();
    }
}
