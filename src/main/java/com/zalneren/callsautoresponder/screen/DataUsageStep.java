/*
 * Check step logged as step 4: stores supportsUnrestrictedData as result index 3. It then
 * continues with onStep5Returned when waitTimeout is 200, or starts fix 4 when it is 300.
 */
package com.zalneren.callsautoresponder.screen;

import com.zalneren.logging.Logger;

class DataUsageStep implements Runnable {

    final Diagnostic diagnostic;

    DataUsageStep(Diagnostic diagnostic) {
        this.diagnostic = diagnostic;
    }

    public void run() {
        Logger.log("Diagnostic", "Start step 4 : Unrestricted Data Usage");
        boolean flag = diagnostic.supportsUnrestrictedData();
        diagnostic.setStepFinished(3, flag);
        if (diagnostic.waitTimeout == 200) {
            diagnostic.onStep5Returned();
        } else if (diagnostic.waitTimeout == 300) {
            diagnostic.fixProcess(4);
        }
    }
}
