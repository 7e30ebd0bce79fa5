/*
 * Progress callback for a long contact operation on the contact list screen. Each progress value
 * moves the screen's progress dialog; finishing closes the dialog and reloads the list.
 */
package com.zalneren.callsautoresponder.screen;

import com.zalneren.callsautoresponder.service.ProgressListener;
import com.zalneren.logging.Logger;

public class EditContactProgressListener implements ProgressListener {
    final EditContactList contactList;

    protected EditContactProgressListener(EditContactList contactList) {
        this.contactList = contactList;
    }

    @Override
    public void onFinish(int code, String message) {
        if (Logger.debugEnabled) {
            Logger.debug("CustomProgressListener", "onFinish mProgressDialog="
                    + contactList.progressDialog);
        }
        contactList.dismissProgressDialog();
        // The requery runs after the dismiss so the list shows what the finished operation
        // changed; code and message are not read.
        contactList.reQuery();
    }

    @Override
    public void onProgress(int persent) {
        if (Logger.debugEnabled) {
            Logger.debug("CustomProgressListener", "onProgress persent="
                    + persent);
        }
        // Progress can arrive when no dialog exists, so the update is skipped rather than failing.
        if (contactList.progressDialog != null) {
            contactList.progressDialog.setProgress(persent);
        }
    }
}
