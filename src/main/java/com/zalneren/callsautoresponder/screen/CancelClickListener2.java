/*
 * Click handler that closes the owning EditContactList activity through finish on every tap.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class CancelClickListener2 implements View.OnClickListener {
    final EditContactList contactList;

    CancelClickListener2(EditContactList contactList) {
        this.contactList = contactList;
    }

    @Override
    public void onClick(View paramView) {
        contactList.finish();
    }
}
