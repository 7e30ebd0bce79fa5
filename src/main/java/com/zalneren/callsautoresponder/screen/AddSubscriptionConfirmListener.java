/*
 * Handles the positive button of the add-subscription dialog: reads the typed name, saves the
 * current fields, inserts a new subscription, makes it the screen's subscriptionId and reloads the
 * subscription list.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.zalneren.logging.Logger;

/**
 * Confirms dialog 18 of EditSubscriptionMessage: adds a subscription under the typed name and
 * shows it for editing. An empty name adds nothing.
 */
class AddSubscriptionConfirmListener implements DialogInterface.OnClickListener {
    final EditSubscriptionMessage editSubscriptionMessage;
    final EditText nameInput;

    AddSubscriptionConfirmListener(EditSubscriptionMessage editSubscriptionMessage, EditText nameInput) {
        this.editSubscriptionMessage = editSubscriptionMessage;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Trimmed, so a name of only spaces counts as empty and nothing is saved or inserted.
        String name = nameInput.getText().toString().trim();
        if (Logger.enabled) Logger.log("EditSubscriptionMsgStatus", "add subscription name=" + name);
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // The fields on screen belong to the subscription shown so far, so they are saved first.
        editSubscriptionMessage.saveData(false);
        // The id returned by the insert becomes current before initSubscriptions, so the reloaded
        // list shows and selects the new entry.
        editSubscriptionMessage.subscriptionId = editSubscriptionMessage.database2.getSubscriptionsTable().insertSubscription(name);
        // Cleared, so the dialog's field starts empty the next time it is shown.
        nameInput.setText("");
        editSubscriptionMessage.initSubscriptions();
    }
}
