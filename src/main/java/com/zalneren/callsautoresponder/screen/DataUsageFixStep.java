/*
 * Fix step for unrestricted data use. When supportsUnrestrictedData is false it opens the system
 * settings; otherwise it continues through onStep5Returned, as if that settings screen had
 * returned.
 */
package com.zalneren.callsautoresponder.screen;

class DataUsageFixStep extends FixStep {

    final Diagnostic diagnostic;

    DataUsageFixStep(Diagnostic diagnostic) {
        super(diagnostic);
        this.diagnostic = diagnostic;
    }

    @Override
    protected void runFix() {
        boolean supportsUnrestrictedData = diagnostic.supportsUnrestrictedData();
        if (!supportsUnrestrictedData) {
            diagnostic.openUnrestrictedDataSettings();
        } else {
            diagnostic.onStep5Returned();
        }
    }
}
