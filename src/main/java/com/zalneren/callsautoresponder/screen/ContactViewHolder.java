/*
 * Row holder for the contact list that adds the contact's text view to the checkbox holder it
 * extends, keeping a reference to its screen.
 */
package com.zalneren.callsautoresponder.screen;

import android.widget.TextView;

public class ContactViewHolder extends CheckBoxViewHolder {
    final EditContactList contactList;
    public TextView contactText;

    protected ContactViewHolder(EditContactList contactList) {
        this.contactList = contactList;
    }
}
