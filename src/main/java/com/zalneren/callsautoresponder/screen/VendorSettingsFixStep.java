/*
 * Fix step for system settings access. When hasAllSystemPermissions is false it opens the settings
 * screen matching getRequiredSettingsAccess; otherwise it continues through continueAfterDelay.
 */
package com.zalneren.callsautoresponder.screen;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;

class VendorSettingsFixStep extends FixStep {

    final Diagnostic diagnostic;

    VendorSettingsFixStep(Diagnostic diagnostic) {
        super(diagnostic);
        this.diagnostic = diagnostic;
    }

    @Override
    protected void runFix() {
        if (!diagnostic.hasAllSystemPermissions()) {
            // Value 11 opens the notification policy settings and 12 opens the write settings
            // screen; any other value opens nothing and does not continue the chain.
            if (CallsAutoresponderApplication.getRequiredSettingsAccess() == 11)
                diagnostic.openNotificationPolicySettings();
            else if (CallsAutoresponderApplication.getRequiredSettingsAccess() == 12)
                diagnostic.openWriteSettingsScreen();
        } else {
            diagnostic.continueAfterDelay();
        }
    }

}
