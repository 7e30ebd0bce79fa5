/*
 * Resets the contacts screen after a successful delete by clearing the selection, leaving delete
 * mode, reloading the list and closing the progress dialog.
 */
package com.zalneren.callsautoresponder.screen;

import com.zalneren.logging.Logger;

class ContactsDeleteFinisher implements Runnable {
    final GroupContactsActivity activity;

    ContactsDeleteFinisher(GroupContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (Logger.enabled) {
            Logger.debug("GroupContactsActivity", "onFinishDeleting");
        }
        // Cleared before reQuery, so rows bound again come back unchecked.
        activity.selectedItemIds.clear();
        activity.setDeleteMode(false);
        activity.reQuery();
        activity.dismissProgressDialog();
    }
}
