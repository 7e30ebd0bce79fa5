/*
 * Handles the Add button of the contact picker: it asks the activity for the selected ids and
 * either returns them or, when there are none, shows a warning dialog with id 47.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;
import com.zalneren.resources.StringResources;

class AddContactsClickListener implements View.OnClickListener {
    final ContactsPickerActivity activity;

    AddContactsClickListener(ContactsPickerActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        if (Logger.DEBUG) {
            Logger.log("ContactsPickerActivity", "onClick Add button.");
        }
        String[] ids = activity.getSelectedIds();
        // A null array means nothing is selected, so nothing is returned.
        if(ids == null){
            activity.showMessageDialogWithClose(47, 
                    StringResources.warning_title, StringResources.dlg_msg_no_selected_contacts);
        } else {
            activity.returnContactIds(ids);
        }
    };
};
