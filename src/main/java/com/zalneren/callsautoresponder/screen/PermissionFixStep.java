/*
 * Fix step for the base permissions. It checks whether any contacts of type 1 exist, passes that
 * to requestRequiredPermissions with the second flag set, and logs the returned result.
 */
package com.zalneren.callsautoresponder.screen;

import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.logging.Logger;

class PermissionFixStep extends FixStep {

    final Diagnostic diagnostic;

    PermissionFixStep(Diagnostic diagnostic) {
        super(diagnostic);
        this.diagnostic = diagnostic;
    }

    @Override
    protected void runFix() {
        boolean hasAllByDefault = DbHandler.getInstance(diagnostic.appContext).getContactListTable()
                .hasContactsByType(1);
        boolean hasAllByDefaultGranted = diagnostic.requestRequiredPermissions(hasAllByDefault, true);
        Logger.log("Diagnostic", "fixStep1 hasAllPermissions=" + hasAllByDefaultGranted);
    }
}
