/*
 * Handles the add-group dialog's positive button. It reads the selected account from the dialog's
 * adapter and the typed name, asks the hosting GroupChooser activity to create the group, then
 * dismisses the dialog.
 */
package com.zalneren.callsautoresponder.screen.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalneren.callsautoresponder.data.AccountInfo;
import com.zalneren.callsautoresponder.screen.GroupChooser;

class AddGroupConfirmListener implements DialogInterface.OnClickListener {
    final AddGroupDialog dialog;
    final Spinner accountsList;
    final EditText nameInput;

    AddGroupConfirmListener(AddGroupDialog dialog, Spinner accountsList, EditText nameInput) {
        this.dialog = dialog;
        this.accountsList = accountsList;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no accounts in the spinner there is nothing to attach a group to, so the click
        // creates nothing and the host is not called.
        if (accountsList.getCount() > 0) {
            int pos = accountsList.getSelectedItemPosition();
            AccountInfo acoount = this.dialog.accountAdapter.getItem(pos);
            String name = nameInput.getText().toString();
            ((GroupChooser) this.dialog.getActivity()).createGroup(name, acoount.getName(), acoount
                    .getType());
            this.dialog.dismiss();
        }
    }
}
