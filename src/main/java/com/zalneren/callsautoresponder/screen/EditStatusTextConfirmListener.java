package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;
import android.widget.EditText;

class EditStatusTextConfirmListener implements DialogInterface.OnClickListener{
    final EditStatus editStatus;
    final EditText textView;

    EditStatusTextConfirmListener(EditStatus editStatus, EditText textView) {
        this.editStatus = editStatus;
        this.textView = textView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The number is stored before sendTest runs, so it is already set when
        // the test is sent.
        this.editStatus.testNumber = this.textView.getText().toString();
        this.editStatus.sendTest();
        dialog.dismiss();
    }
}
