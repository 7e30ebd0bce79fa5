/*
 * Fix step whose action moves straight on to scheduling the test SMS through scheduleSendTest.
 */
package com.zalneren.callsautoresponder.screen;

class StopPermissionFixStep extends FixStep {

    final Diagnostic diagnostic;

    StopPermissionFixStep(Diagnostic diagnostic) {
        super(diagnostic);
        this.diagnostic = diagnostic;
    }

    @Override
    protected void runFix() {
        diagnostic.scheduleSendTest();
    }

}
