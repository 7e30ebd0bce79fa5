/*
 * Broadcast receiver that treats any intent it gets as the end of a log upload. It posts
 * UploadLogsFinishRunnable through runOnUiThread, so the dialog is changed on the UI thread.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalneren.logging.Logger;

class UploadLogsStateReceiver extends BroadcastReceiver {

    final DiagnosticReport report;

    UploadLogsStateReceiver(DiagnosticReport report) {
        this.report = report;
    }

    public void onReceive(Context context, Intent intent) {
        Logger.log("DiagnosticReport", "UploadLogsStateReceiver.onReceive FINISH");
        report.runOnUiThread(new UploadLogsFinishRunnable(this));
    }
}
