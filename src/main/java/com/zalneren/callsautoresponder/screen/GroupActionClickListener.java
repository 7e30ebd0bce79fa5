/*
 * Forwards a tap on its view to the contacts screen, which shows the dialog for choosing how
 * contacts are added.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class GroupActionClickListener implements View.OnClickListener {
    final GroupContactsActivity activity;

    GroupActionClickListener(GroupContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showAddContactTypeDialog();
    }
}
