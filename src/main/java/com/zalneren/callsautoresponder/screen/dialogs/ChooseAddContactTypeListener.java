/*
 * Routes a tap in ChooseAddContactTypeDialog to the matching action by comparing the tapped item's
 * text with the dialog's three labels.
 */
package com.zalneren.callsautoresponder.screen.dialogs;

import android.content.DialogInterface;

class ChooseAddContactTypeListener implements DialogInterface.OnClickListener {
    final ChooseAddContactTypeDialog dialog;

    ChooseAddContactTypeListener(ChooseAddContactTypeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String selectedType = this.dialog.contactTypes[which];
        // Matching on text keeps working if the array order changes. An item equal to none of the
        // labels does nothing.
        if (selectedType.equals(this.dialog.pickLabel)) {
            this.dialog.pickFromContacts();
        } else if (selectedType.equals(this.dialog.manualLabel)) {
            this.dialog.addContact();
        } else if (selectedType.equals(this.dialog.importLabel)) {
            this.dialog.importContacts();
        }
    }
}
