/*
 * Shows the privacy tooltip text on each click, passing the privacyTooltip view of Subscription to
 * its showTooltip.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;

class PrivacyTooltipListener implements View.OnClickListener {
	
	final Subscription subscription;
	
	PrivacyTooltipListener(Subscription subscription) {
		this.subscription = subscription;
	}

	@Override
	public void onClick(View v) {
		subscription.showTooltip(subscription.privacyTooltip, 
				StringResources.privacy_tooltip_desc);
	}
}
