/*
 * Check step logged as step 5. It asks the diagnostic for the packages it flags; if any exist,
 * their joined labels go into step 4's error view with UI state 3, otherwise the step gets state
 * 1. It then schedules the test SMS at waitTimeout 200, or starts fix 5 at 300.
 */
package com.zalneren.callsautoresponder.screen;

import android.graphics.Color;
import android.view.View;

import com.zalneren.logging.Logger;
import com.zalneren.resources.StringResources;

import java.util.List;

class StopPermissionStep implements Runnable {

    final Diagnostic diagnostic;

    StopPermissionStep(Diagnostic diagnostic) {
        this.diagnostic = diagnostic;
    }

    public void run() {
        Logger.log("Diagnostic", "Start step 5 : Looking for application with stop permission");
        List dangerousPackages = diagnostic.getDangerousPackages();
        // getDangerousPackages must return a list, never null, since isEmpty is called on it
        // directly.
        if (!dangerousPackages.isEmpty()) {
            diagnostic.stopAppNames = diagnostic.joinAppLabels(dangerousPackages);
            String s = diagnostic.getResources()
                    .getString(StringResources.diagnostic_has_application_with_stop_permissions);
            // A literal replace rather than String.format, so every "%s" is replaced. stopAppNames
            // must be non-null here, because String.replace throws on null.
            s = s.replace("%s", diagnostic.stopAppNames);
            diagnostic.stepErrorViews[4].setText(s);
            diagnostic.stepErrorViews[4].setTextColor(Color.BLACK);
            // Only this branch touches the error view; the empty-list branch leaves its text,
            // color and visibility as they were.
            diagnostic.stepErrorViews[4].setVisibility(View.VISIBLE);
            diagnostic.updateStepUi(4, 3);
        } else {
            diagnostic.updateStepUi(4, 1);
        }
        if (diagnostic.waitTimeout == 200) {
            diagnostic.scheduleSendTest();
        } else if (diagnostic.waitTimeout == 300) {
            diagnostic.fixProcess(5);
        }
    }

}
