/*
 * Starts the contacts screen's export when its view is tapped, by calling exportContacts on the
 * activity.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class GroupSecondActionClickListener implements View.OnClickListener {
    final GroupContactsActivity activity;

    GroupSecondActionClickListener(GroupContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.exportContacts();
    }
}
