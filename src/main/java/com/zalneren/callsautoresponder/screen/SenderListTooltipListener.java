/*
 * Click handler that shows the sender list tooltip text in the status editor's senderTooltip view
 * through showTooltip.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;

class SenderListTooltipListener implements View.OnClickListener {
    final EditStatus editStatus;

    SenderListTooltipListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    public void onClick(View paramView) {
        editStatus.showTooltip(
                editStatus.senderTooltip, StringResources.sender_list_tooltip);
    }
}
