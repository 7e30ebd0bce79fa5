/*
 * Dialog handler that gives the last diagnostic step, index 5, UI state 3 and ends the diagnostic
 * run, whichever button was pressed.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

class SmsDeniedDialogListener implements android.content.DialogInterface.OnClickListener {

    final Diagnostic diagnostic;

    SmsDeniedDialogListener(Diagnostic diagnostic) {
        this.diagnostic = diagnostic;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        diagnostic.updateStepUi(5, 3);
        diagnostic.finishDiagnosticProcess();
    }
}
