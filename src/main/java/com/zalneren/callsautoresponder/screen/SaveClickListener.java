/*
 * Click handler that calls pickFromContacts on the owning EditContactList for every tap.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
    final EditContactList contactList;

    SaveClickListener(EditContactList contactList) {
        this.contactList = contactList;
    }

    @Override
    public void onClick(View paramView) {
        contactList.pickFromContacts();
    }
}
