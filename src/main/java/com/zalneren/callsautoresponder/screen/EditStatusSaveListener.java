/*
 * Handles the OK button of the new-status name dialog: it reads the typed name, refuses empty or
 * already used names with a dialog, and otherwise creates the status and reloads the screen.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;

import com.zalneren.logging.Logger;
import com.zalneren.resources.StringResources;

class EditStatusSaveListener implements DialogInterface.OnClickListener{
    final EditStatus editStatus;
    final EditText editText;

    EditStatusSaveListener(EditStatus editStatus, EditText editText) {
        this.editStatus = editStatus;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        String newName = this.editText.getText().toString();
        // The status type is fetched before validation, even when the name is later rejected.
        int statusType = this.editStatus.getStatusType();
        if (Logger.debug) {
            Logger.log("EditStatus", "Enter new status: " + newName);
        }
        // An empty name shows a warning whose OK button, through EditStatusEmptyNameListener,
        // reopens the add dialog; the return keeps anything from being created.
        if (TextUtils.isEmpty(newName)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.editStatus.activity);
            builder.setTitle(StringResources.warning);
            builder.setMessage(StringResources.edit_status_no_empty_name);
            builder.setPositiveButton(StringResources.btn_ok, new EditStatusEmptyNameListener(this));
            builder.show();
            return;
        }
        // A name already present in the status table is refused with a message dialog, and no
        // status is created.
        if (this.editStatus.database.getStatusTable().existStatusName(newName)) {
            this.editStatus.showMessageDialog(5, StringResources.edit_status_duplicate_name, StringResources.btn_cancel);
            return;
        }
        // The new row id comes back as a long and is cast to int, so it becomes the selected
        // statusId before initData reloads the screen.
        this.editStatus.statusId = (int) this.editStatus.database.getStatusTable().createStatusOfType(newName, statusType);
        this.editStatus.initData();
        // openAddDialog is cleared only on this success path, not after either refusal.
        this.editStatus.openAddDialog = false;
    }
}
