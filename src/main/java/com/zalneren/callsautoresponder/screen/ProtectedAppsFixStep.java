/*
 * Fix step for battery optimization. When isBatteryUnrestricted is false it opens the
 * ignore-battery-optimization settings; otherwise it continues directly through onStep3Returned.
 */
package com.zalneren.callsautoresponder.screen;

class ProtectedAppsFixStep extends FixStep {

    final Diagnostic diagnostic;

    ProtectedAppsFixStep(Diagnostic diagnostic) {
        super(diagnostic);
        this.diagnostic = diagnostic;
    }

    @Override
    protected void runFix() {
        boolean batteryStepFinished = diagnostic.isBatteryUnrestricted();
        if (!batteryStepFinished) {
            diagnostic.openIgnoreBatteryOptimizationSettings();
        } else {
            diagnostic.onStep3Returned();
        }
    }

}
