/*
 * Shows the opt-in tooltip text on each click, passing the optInTooltip view of Subscription to
 * its showTooltip.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;

class OptInTooltipListener2 implements View.OnClickListener {

	final Subscription subscription;

	OptInTooltipListener2(Subscription subscription) {
		this.subscription = subscription;
	}

	@Override
	public void onClick(View v) {
		subscription.showTooltip(subscription.optInTooltip, 
				StringResources.opt_in_tooltip_desc);
	}
}
