/*
 * Shows the help replay tooltip text on each click, passing the helpReplayTooltip view of
 * Subscription to its showTooltip.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;

class HelpReplayTooltipListener implements View.OnClickListener {
	
	final Subscription subscription;
	
	HelpReplayTooltipListener(Subscription subscription) {
		this.subscription = subscription;
	}

	@Override
	public void onClick(View v) {
		subscription.showTooltip(subscription.helpReplayTooltip, 
				StringResources.help_replay_tooltip_desc);
	}
}
