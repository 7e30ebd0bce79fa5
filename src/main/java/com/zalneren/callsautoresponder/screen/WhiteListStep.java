/*
 * Check step logged as step 3: stores isCurrentlyVisible as result index 2. It then continues with
 * onStep4Returned when waitTimeout is 200, or starts fix 3 when it is 300; any other value ends
 * the chain here.
 */
package com.zalneren.callsautoresponder.screen;

import com.zalneren.logging.Logger;

class WhiteListStep implements Runnable {

    final Diagnostic diagnostic;

    WhiteListStep(Diagnostic diagnostic) {
        this.diagnostic = diagnostic;
    }

    public void run() {
        Logger.log("Diagnostic", "Start step 3 : App In White List");
        boolean flag = diagnostic.isCurrentlyVisible();
        diagnostic.setStepFinished(2, flag);
        if (diagnostic.waitTimeout == 200) {
            diagnostic.onStep4Returned();
        } else if (diagnostic.waitTimeout == 300) {
            diagnostic.fixProcess(3);
        }
    }
}
