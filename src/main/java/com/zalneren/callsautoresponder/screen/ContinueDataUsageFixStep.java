/*
 * Fix step whose action goes straight to the screen's onStep5Returned handler without opening any
 * settings.
 */
package com.zalneren.callsautoresponder.screen;

class ContinueDataUsageFixStep extends FixStep {

    final Diagnostic diagnostic;

    ContinueDataUsageFixStep(Diagnostic diagnostic) {
        super(diagnostic);
        this.diagnostic = diagnostic;
    }

    @Override
    protected void runFix() {
        diagnostic.onStep5Returned();
    }

}
