/*
 * Dialog button handler that runs the fix action of the FixStep it was built with, whichever
 * button index it receives.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

class FixStepDialogListener implements android.content.DialogInterface.OnClickListener {

    final Diagnostic diagnostic;
    final FixStep step;

    FixStepDialogListener(Diagnostic diagnostic, FixStep step) {
        this.diagnostic = diagnostic;
        this.step = step;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        step.runFix();
    }

}
