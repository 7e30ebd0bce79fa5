/*
 * Handles a tap in a dialog that lists a contact's phone numbers: the clicked position indexes the
 * array given at construction, and that number goes back to the activity.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

import com.zalneren.logging.Logger;

class ContactChoiceListener implements DialogInterface.OnClickListener {

    final ContactsPickerActivity activity;
    final String phoneNumbers[];

    ContactChoiceListener(ContactsPickerActivity activity, String[] phoneNumbers) {
        this.activity = activity;
        this.phoneNumbers = phoneNumbers;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (Logger.DEBUG) {
            Logger.log("ContactsPickerActivity", "Chosed which=" + which + " phone number=" + phoneNumbers[which]);
        }
        // which is used directly as an array index, so the dialog's items must follow the order of
        // phoneNumbers.
        activity.returnContactNumber(phoneNumbers[which]);
    }
}
