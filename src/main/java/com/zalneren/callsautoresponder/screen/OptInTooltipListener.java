/*
 * On click, shows the opt-in description in the subscription message screen's offerTooltip slot by
 * calling showTooltip with that field and the opt_in_tooltip_desc text.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;

class OptInTooltipListener implements View.OnClickListener {
    final EditSubscriptionMessage editSubscriptionMessage;

    OptInTooltipListener(EditSubscriptionMessage editSubscriptionMessage) {
        this.editSubscriptionMessage = editSubscriptionMessage;
    }

    @Override
    public void onClick(View view) {
        this.editSubscriptionMessage.showTooltip(this.editSubscriptionMessage.offerTooltip, StringResources.opt_in_tooltip_desc);
    }
}
