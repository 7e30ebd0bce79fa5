/*
 * Handles the tap on the sent-list export dialog. With write access to external storage, it runs
 * SentList.doExport and closes the dialog. Without it, it asks the system for that permission
 * through the list's activity.
 */
package com.zalneren.callsautoresponder.screen;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

class SentListExportConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Supplies the application context for the permission check, the activity for the request, and
     * the export itself.
     */
    final SentList list;

    SentListExportConfirmListener(SentList list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Export writes to external storage, so the permission is checked on every tap.
        final int permissionCheck = ContextCompat.checkSelfPermission(list.appContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Without the permission, it is requested with request code 19. The export does not
            // run on this tap and the dialog stays open.
            ActivityCompat
                    .requestPermissions(list.activity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            19);
        } else {
            list.doExport();

            // The dialog is closed only after the export call returns.
            dialog.dismiss();
        }
    }
}
