/*
 * Re-runs the contact query on every text change. onTextChanged stores the whole current text as
 * the activity's search text and calls loadContacts; the before and after callbacks do nothing.
 */
package com.zalneren.callsautoresponder.screen;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {

    final ContactsPickerActivity activity;

    SearchTextWatcher(ContactsPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.searchText = s.toString();
        activity.loadContacts();
    }
}
