/*
 * Report button handler: marks the diagnostic as processing and opens the DiagnosticReport screen
 * for a result, carrying each step's pass flag.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.view.View;

import com.zalneren.logging.Logger;

class ReportButtonClickListener implements View.OnClickListener {

    final Diagnostic diagnostic;

    ReportButtonClickListener(Diagnostic diagnostic) {
        this.diagnostic = diagnostic;
    }

    public void onClick(View view) {
        Logger.log("Diagnostic", "ReportButtonListener.onClick");
        diagnostic.processing = true;
        Intent intent = new Intent(diagnostic.appContext, DiagnosticReport.class);
        // Adds six extras, result_step_0 to result_step_5, one per stepPassed entry, so stepPassed
        // must hold at least six values.
        for (int i = 0; i < 6; i++) {
            intent.putExtra("result_step_" + i, diagnostic.stepPassed[i]);
        }

        // Request code 10001 lets the diagnostic screen recognize the report's result.
        diagnostic.startActivityForResult(intent, 10001);
    }

}
