/*
 * Check step logged as step 2. When shouldRunStep(1) allows it, the step shows the step and stores
 * isBatteryStepOk as result index 1; otherwise that result is left untouched. Either way it then
 * continues with onStep3Returned at waitTimeout 200, or starts fix 2 at 300.
 */
package com.zalneren.callsautoresponder.screen;

import com.zalneren.logging.Logger;

class SettingsPermissionStep implements Runnable {

    final Diagnostic diagnostic;

    SettingsPermissionStep(Diagnostic diagnostic) {
        this.diagnostic = diagnostic;
    }

    public void run() {
        Logger.log("Diagnostic",
            "Start step 2 : Write settings or DoNotDisterb Permissions (For Vibration On/Off)");
        if (diagnostic.shouldRunStep(1)) {
            diagnostic.showNextStep(1);
            boolean flag = diagnostic.isBatteryStepOk();
            diagnostic.setStepFinished(1, flag);
        }
        if (diagnostic.waitTimeout == 200) {
            diagnostic.onStep3Returned();
        } else if (diagnostic.waitTimeout == 300) {
            diagnostic.fixProcess(2);
        }
    }
}
