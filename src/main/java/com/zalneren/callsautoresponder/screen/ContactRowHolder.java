/*
 * Caches one contact row's label and checkbox; newView fills both fields and stores the holder as
 * the row's tag.
 */
package com.zalneren.callsautoresponder.screen;

import android.widget.CheckBox;
import android.widget.TextView;

public class ContactRowHolder {
    TextView label;
    CheckBox checkBox;
    final ContactsPickerActivity activity;

    protected ContactRowHolder(ContactsPickerActivity activity) {
        this.activity = activity;
    }
}
