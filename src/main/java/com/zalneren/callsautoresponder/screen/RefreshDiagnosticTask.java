/*
 * Moves the Diagnostic screen to step 3 and then calls onTestStepFinished, so that the handling
 * for that step runs.
 */
package com.zalneren.callsautoresponder.screen;

class RefreshDiagnosticTask implements Runnable {
    final Diagnostic diagnostic;

    RefreshDiagnosticTask(Diagnostic diagnostic) {
        this.diagnostic = diagnostic;
    }
    @Override
    public void run() {
        diagnostic.setCurrentStep(3);
        diagnostic.onTestStepFinished();
    }
};
