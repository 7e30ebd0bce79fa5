/*
 * Shows the signature tooltip text on each click, passing the signatureTooltip view of
 * Subscription to its showTooltip.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;

class SignatureTooltipListener implements View.OnClickListener {
	
	final Subscription subscription;
	
	SignatureTooltipListener(Subscription subscription) {
		this.subscription = subscription;
	}

	@Override
	public void onClick(View v) {
		subscription.showTooltip(subscription.signatureTooltip, 
				StringResources.signature_tooltip_desc);
	}
}
