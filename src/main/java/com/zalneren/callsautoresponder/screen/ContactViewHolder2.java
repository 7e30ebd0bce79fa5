/*
 * Adds the row's name view to the checkbox views it inherits, so the adapter finds all of them
 * through one view tag.
 */
package com.zalneren.callsautoresponder.screen;

import android.widget.TextView;

public class ContactViewHolder2 extends CheckBoxViewHolder {
    final GroupContactsActivity activity;
    TextView nameView;

    protected ContactViewHolder2(GroupContactsActivity activity) {
        super();
        this.activity = activity;
    }
}
