/*
 * Shows the legal tooltip text on each click, passing the legalTooltip view of Subscription to its
 * showTooltip.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;

class LegalTooltipListener implements View.OnClickListener {
	
	final Subscription subscription;
	
	LegalTooltipListener(Subscription subscription) {
		this.subscription = subscription;
	}

	@Override
	public void onClick(View v) {
		subscription.showTooltip(subscription.legalTooltip, 
				StringResources.legal_tooltip_desc);
	}
}
