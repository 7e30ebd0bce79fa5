/*
 * Shows the opt-out tooltip text on each click, passing the optOutTooltip view of Subscription to
 * its showTooltip.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;

class OptOutTooltipListener implements View.OnClickListener {
	
	final Subscription subscription;
	
	OptOutTooltipListener(Subscription subscription) {
		this.subscription = subscription;
	}

	@Override
	public void onClick(View v) {
		subscription.showTooltip(subscription.optOutTooltip, StringResources.opt_out_tooltip_desc);
	}
}
