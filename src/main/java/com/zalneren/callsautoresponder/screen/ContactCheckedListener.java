/*
 * Keeps the picker activity's selectedIds list in step with one contact row's checkbox, using the
 * key the adapter bound to that row.
 */
package com.zalneren.callsautoresponder.screen;

import android.widget.CompoundButton;

import com.zalneren.logging.Logger;

class ContactCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ContactsAdapter adapter;
    final String id;

    ContactCheckedListener(ContactsAdapter adapter, String id) {
        this.adapter = adapter;
        this.id = id;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Logger.log("ContactsPickerActivity", "onCheckedChanged for id=" + id + " isChecked=" + isChecked);
        if (isChecked) {// add to selected
            // bindView sets this listener before it calls setChecked, so rebinding a checked row
            // calls this again; the contains check keeps duplicates out.
            if (!adapter.activity.selectedIds.contains(id)) {
                adapter.activity.selectedIds.add(id);
            }
        } else {// remove from selected
            adapter.activity.selectedIds.remove(id);
        }
    }
}
