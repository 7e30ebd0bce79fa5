/*
 * Saves one message for the contacts chosen in an AssignMessageDialog opened in contacts mode. It
 * hands the dialog's contact lookup keys and the typed text to the PersonalizedContactList host,
 * then dismisses the dialog.
 */
package com.zalneren.callsautoresponder.screen.dialogs;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.zalneren.callsautoresponder.screen.PersonalizedContactList;
import com.zalneren.logging.Logger;

class AssignContactMessageSaveListener implements DialogInterface.OnClickListener {
    final AssignMessageDialog dialog;

    AssignContactMessageSaveListener(AssignMessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String msg = this.dialog.messageInput.getText().toString();
        // An empty message is only logged, and the activity is not called.
        if (TextUtils.isEmpty(msg)) {
            Logger.warn("AssignPersonilizedMessageDialog", "click on save button but message is empty.");
            return;
        }
        ((PersonalizedContactList) this.dialog.getActivity()).setContactsMessage
                (this.dialog.contacts, msg);
        this.dialog.dismiss();
    }
}
