/*
 * Toggles the diagnostic run. A waitTimeout of 200 marks a run in progress: a tap then cancels any
 * pending test-SMS wait, sets waitTimeout to 100 and offers to check again. Any other value resets
 * the steps, sets 200 and starts the run again.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;
import com.zalneren.resources.StringResources;

class StartStopClickListener implements View.OnClickListener {

    final Diagnostic diagnostic;

    StartStopClickListener(Diagnostic diagnostic) {
        this.diagnostic = diagnostic;
    }

    public void onClick(View view) {
        Logger.log("Diagnostic", "ActiveButtonListener.onClick processState=" + diagnostic.waitTimeout
                + " waitTestSmsAsyncTask="
                + diagnostic.waitTestSmsTask);
        if (diagnostic.waitTimeout == 200) {
            if (diagnostic.waitTestSmsTask != null) {
                // cancel(true) interrupts the task's sleep; its interrupt path then calls stopWait
                // if the screen is still open.
                diagnostic.waitTestSmsTask.cancel(true);
            }

            diagnostic.waitTimeout = 100;
            diagnostic.actionButton.setText(StringResources.btn_check_again);
        } else {
            diagnostic.resetSteps();
            diagnostic.actionButton.setText(StringResources.btn_stop);
            // The value is set before the start calls because the step runnables read waitTimeout
            // to decide whether to continue.
            diagnostic.waitTimeout = 200;
            diagnostic.startDiagnosticProcess();
            diagnostic.restartProcess();
        }
    }

}
