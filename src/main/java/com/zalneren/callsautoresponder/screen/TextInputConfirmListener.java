/*
 * Confirm button handler for the test number dialog. It saves the typed text as testNumber, tries
 * sendTestSms, and dismisses the dialog in every case.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;
import android.widget.EditText;

class TextInputConfirmListener implements android.content.DialogInterface.OnClickListener {

    final Diagnostic diagnostic;
    final EditText input;

    TextInputConfirmListener(Diagnostic diagnostic, EditText input) {
        this.diagnostic = diagnostic;
        this.input = input;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        diagnostic.testNumber = input.getText().toString();
        boolean result = diagnostic.sendTestSms();
        // When sending fails, the current step is set to 3 and the test step finishes at once
        // instead of waiting for an SMS.
        if (!result) {
            diagnostic.setCurrentStep(3);
            diagnostic.onTestStepFinished();
        }
        dialogInterface.dismiss();
    }
}
