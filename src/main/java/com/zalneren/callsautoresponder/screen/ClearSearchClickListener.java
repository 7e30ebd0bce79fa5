/*
 * Clears the contact search by emptying both the stored search text and the search field, then
 * reloads the contacts with the empty search text.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener {

    final ContactsPickerActivity activity;

    ClearSearchClickListener(ContactsPickerActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.searchText = "";
        activity.searchEdit.setText("");
        activity.loadContacts();
    }
}
