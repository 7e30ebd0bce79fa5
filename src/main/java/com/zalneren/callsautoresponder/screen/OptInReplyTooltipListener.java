/*
 * On click, shows the opt-in reply description through the subscription message screen's
 * showTooltip, using its offerReplayTooltip field as the tooltip holder.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;

class OptInReplyTooltipListener  implements View.OnClickListener{
    final EditSubscriptionMessage editSubscriptionMessage;

    OptInReplyTooltipListener(EditSubscriptionMessage editSubscriptionMessage) {
        this.editSubscriptionMessage = editSubscriptionMessage;
    }

    @Override
    public void onClick(View view) {
        this.editSubscriptionMessage.showTooltip(this.editSubscriptionMessage.offerReplayTooltip, StringResources.opt_in_reply_tooltip_desc);
    }
}
