/*
 * Reports a tap on a contact row's label to the picker activity's onContactClicked, passing the
 * contact id that ContactsAdapter bound to that row.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class ContactClickListener implements View.OnClickListener {
    final ContactsAdapter adapter;
    final String id;

    ContactClickListener(ContactsAdapter adapter, String id) {
        this.adapter = adapter;
        this.id = id;
    }

    public void onClick(View view) {
        adapter.activity.onContactClicked(id);
    }
}
