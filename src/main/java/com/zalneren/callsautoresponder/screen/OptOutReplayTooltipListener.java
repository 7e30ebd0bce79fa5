/*
 * Shows the opt-out replay tooltip text on each click, passing the optOutReplayTooltip view of
 * Subscription to its showTooltip.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;

class OptOutReplayTooltipListener implements View.OnClickListener {
	
	final Subscription subscription;
	
	OptOutReplayTooltipListener(Subscription subscription) {
		this.subscription = subscription;
	}

	@Override
	public void onClick(View v) {
		subscription.showTooltip(subscription.optOutReplayTooltip, 
				StringResources.opt_out_replay_tooltip_desc);
	}
}
