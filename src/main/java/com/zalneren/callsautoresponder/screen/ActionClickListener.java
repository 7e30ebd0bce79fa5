/*
 * Click handler that opens the owning EditContactList's group chooser on every tap, whichever view
 * was tapped.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final EditContactList contactList;

    ActionClickListener(EditContactList contactList) {
        this.contactList = contactList;
    }
    @Override
    public void onClick(View paramView) {
        contactList.openGroupChooser();
    }
}
