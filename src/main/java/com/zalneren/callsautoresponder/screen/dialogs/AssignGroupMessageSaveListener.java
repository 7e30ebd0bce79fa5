/*
 * Saves a message for a whole group from an AssignMessageDialog opened in group mode. It passes
 * the dialog's groupId and the typed text to the PersonalizedContactList host, then dismisses the
 * dialog.
 */
package com.zalneren.callsautoresponder.screen.dialogs;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.zalneren.callsautoresponder.screen.PersonalizedContactList;
import com.zalneren.logging.Logger;

class AssignGroupMessageSaveListener implements DialogInterface.OnClickListener {
    final AssignMessageDialog dialog;

    AssignGroupMessageSaveListener(AssignMessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String msg = this.dialog.messageInput.getText().toString();
        // Empty text is rejected with a warning, and nothing is stored for the group.
        if (TextUtils.isEmpty(msg)) {
            Logger.warn("AssignPersonilizedMessageDialog",
                    "OnGroupMessageClickListener click on save button but message is empty.");
            return;
        }
        ((PersonalizedContactList) this.dialog.getActivity()).setGroupMessage
                (this.dialog.groupId, msg);
        this.dialog.dismiss();
    }
}
