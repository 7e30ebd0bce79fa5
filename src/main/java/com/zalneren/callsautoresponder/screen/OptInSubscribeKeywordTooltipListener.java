/*
 * On click, passes the subscription message screen's subscribeKeywordsTooltip and the
 * opt_in_subscribe_keyword_desc text to showTooltip, which takes no anchor view, unlike the status
 * screen's tooltips.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;

class OptInSubscribeKeywordTooltipListener  implements View.OnClickListener{
    final EditSubscriptionMessage editSubscriptionMessage;

    OptInSubscribeKeywordTooltipListener(EditSubscriptionMessage editSubscriptionMessage) {
        this.editSubscriptionMessage = editSubscriptionMessage;
    }

    @Override
    public void onClick(View view) {
        this.editSubscriptionMessage.showTooltip(this.editSubscriptionMessage.subscribeKeywordsTooltip, StringResources.opt_in_subscribe_keyword_desc);
    }
}
