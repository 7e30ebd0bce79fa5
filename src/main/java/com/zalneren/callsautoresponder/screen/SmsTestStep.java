/*
 * Final diagnostic step: shows step index 5 and checks the SMS permissions. With enough permission
 * it offers a test through showSendTestDialog. Without it, the step writes a missing-permission
 * message, sets the step's UI state to 2 and ends the run.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.logging.Logger;
import com.zalneren.resources.StringResources;

class SmsTestStep implements Runnable {

    final Diagnostic diagnostic;

    SmsTestStep(Diagnostic diagnostic) {
        this.diagnostic = diagnostic;
    }

    public void run() {
        Logger.log("Diagnostic", "Start step 6 : Send test and receive sms");
        diagnostic.showNextStep(5);
        diagnostic.scheduleRedraw();
        boolean responderEnabled = AppConfig.isResponder(diagnostic.appContext);
        // READ_SMS becomes required as well when the responder is on or keywords are set.
        boolean sendSmsAllowed = (responderEnabled || AppConfig.hasKeywords(diagnostic.appContext));
        boolean hasSendSmsPermission = ContextCompat.checkSelfPermission(diagnostic.appContext,
                "android.permission.SEND_SMS") == PackageManager.PERMISSION_GRANTED;
        boolean hasReadSmsPermission = ContextCompat.checkSelfPermission(diagnostic.appContext,
                "android.permission.READ_SMS") == PackageManager.PERMISSION_GRANTED;
        boolean hasSmsPermission;
        // Example: responder on, SEND_SMS granted and READ_SMS denied gives false. With both
        // responder and keywords off, SEND_SMS alone is enough.
        if (sendSmsAllowed) {
            hasSmsPermission = hasSendSmsPermission && hasReadSmsPermission;
        } else {
            hasSmsPermission = hasSendSmsPermission;
        }
        Logger.log("Diagnostic", "hasSmsPermission=" + hasSmsPermission);
        if (hasSmsPermission) {
            diagnostic.showSendTestDialog();
        } else {
            diagnostic.stepErrorViews[5]
                    .setText(StringResources.diagnostic_test_sms_missing_permission);
            diagnostic.updateStepUi(5, 2);
            diagnostic.finishDiagnosticProcess();
        }
    }

}
