/*
 * Reacts to a checkbox change on the status screen by checking, only when it becomes checked,
 * whether the listEntries entry of type 7 has both a message and keywords.
 */
package com.zalneren.callsautoresponder.screen;

import android.text.TextUtils;
import android.widget.CompoundButton;

import com.zalneren.callsautoresponder.data.SubscriptionData;

class EditStatusKeywordCheckListener implements CompoundButton.OnCheckedChangeListener{

    EditStatusKeywordCheckListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    final EditStatus editStatus;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        String message;
        String keywords;
        if (checked) {
            message = SubscriptionData.findMessageByType(this.editStatus.listEntries, 7);
            keywords = SubscriptionData.findKeywordsByType(this.editStatus.listEntries, 7);
            // If either one is empty the warning dialog appears; unchecking never shows it, and
            // this listener does not change the checkbox state itself.
            if (TextUtils.isEmpty(message) || TextUtils.isEmpty(keywords)) {
                this.editStatus.showPpLinkWarningDialog();
            }
        }
    }
}
