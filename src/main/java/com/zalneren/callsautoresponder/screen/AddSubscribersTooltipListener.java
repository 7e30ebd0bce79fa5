/*
 * On click, shows the add-subscribers description through the subscription message screen's
 * showTooltip, using its addSubscriptionTooltip field as the tooltip holder and the
 * add_subscribers_tooltip_desc text.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;

class AddSubscribersTooltipListener  implements View.OnClickListener{
    final EditSubscriptionMessage editSubscriptionMessage;

    AddSubscribersTooltipListener(EditSubscriptionMessage editSubscriptionMessage) {
        this.editSubscriptionMessage = editSubscriptionMessage;
    }

    @Override
    public void onClick(View view) {
        this.editSubscriptionMessage.showTooltip(this.editSubscriptionMessage.addSubscriptionTooltip, StringResources.add_subscribers_tooltip_desc);
    }
}
