/*
 * Saves an edited message from an AssignMessageDialog in edit mode. It passes the dialog's
 * messageId and the new text to the PersonalizedContactList host's startMessageThread, then
 * dismisses the dialog.
 */
package com.zalneren.callsautoresponder.screen.dialogs;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.zalneren.callsautoresponder.screen.PersonalizedContactList;
import com.zalneren.logging.Logger;

class AssignUpdateMessageSaveListener implements DialogInterface.OnClickListener {
    final AssignMessageDialog dialog;

    AssignUpdateMessageSaveListener(AssignMessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String msg = this.dialog.messageInput.getText().toString();
        // An emptied message is only logged, so clearing the text never reaches
        // startMessageThread.
        if (TextUtils.isEmpty(msg)) {
            Logger.warn("AssignPersonilizedMessageDialog",
                    "OnUpdateMessageClickListener click on save button but message is empty.");
            return;
        }
        ((PersonalizedContactList) this.dialog.getActivity()).startMessageThread
                (this.dialog.messageId, msg);
        this.dialog.dismiss();
    }
}
