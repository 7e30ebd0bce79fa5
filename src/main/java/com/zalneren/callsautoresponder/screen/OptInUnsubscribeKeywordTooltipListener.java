/*
 * On click, shows the unsubscribe keyword description through showTooltip on the subscription
 * message screen, using its unsubscribeKeywordsTooltip field, the counterpart of the subscribe
 * keyword tooltip.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;

class OptInUnsubscribeKeywordTooltipListener  implements View.OnClickListener{
    final EditSubscriptionMessage editSubscriptionMessage;

    OptInUnsubscribeKeywordTooltipListener(EditSubscriptionMessage editSubscriptionMessage) {
        this.editSubscriptionMessage = editSubscriptionMessage;
    }

    @Override
    public void onClick(View view) {
        this.editSubscriptionMessage.showTooltip(this.editSubscriptionMessage.unsubscribeKeywordsTooltip, StringResources.opt_in_unsubscribe_keyword_desc);
    }
}
