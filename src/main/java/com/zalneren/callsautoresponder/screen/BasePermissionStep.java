/*
 * First diagnostic check: stores the result of checkSenderList as step index 0, then moves on or
 * enters the fix chain, depending on diagnostic.waitTimeout.
 */
package com.zalneren.callsautoresponder.screen;

import com.zalneren.logging.Logger;

class BasePermissionStep implements Runnable {

    final Diagnostic diagnostic;

    BasePermissionStep(Diagnostic diagnostic) {
        this.diagnostic = diagnostic;
    }

    public void run() {
        Logger.log("Diagnostic", "Start step 1 : All Based permissions");
        boolean flag = diagnostic.checkSenderList();
        diagnostic.setStepFinished(0, flag);
        // At 200, the value StartStopClickListener sets when a run starts, the check sequence
        // continues. At 300, fix 1 starts. Any other value ends the chain here.
        if (diagnostic.waitTimeout == 200) {
            diagnostic.continueAfterDelay();
        } else if (diagnostic.waitTimeout == 300) {
            diagnostic.fixProcess(1);
        }
    }

}
