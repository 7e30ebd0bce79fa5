/*
 * Click handler that closes the personalized contact list screen by finishing its activity, with
 * no confirmation step.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class FinishClickListener3 implements View.OnClickListener {
    final PersonalizedContactList contactList;

    FinishClickListener3(PersonalizedContactList contactList) {
        this.contactList = contactList;
    }

    public void onClick(View view) {
        this.contactList.finish();
    }
}
