/*
 * Click handler that opens group selection on the personalized contact list screen, delegating
 * with no checks of its own.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class ContactListButtonListener implements View.OnClickListener {
    final PersonalizedContactList contactList;

    ContactListButtonListener(PersonalizedContactList contactList) {
        this.contactList = contactList;
    }

    public void onClick(View view) {
        this.contactList.pickFromGroups();
    }
}
