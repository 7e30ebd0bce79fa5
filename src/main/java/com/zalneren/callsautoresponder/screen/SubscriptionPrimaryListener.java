/*
 * Keeps only the Subscription reference, so one instance can serve any number of views; each click
 * calls back into that same screen.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

/**
 * Calls validateLink, whichever view was clicked.
 */
class SubscriptionPrimaryListener implements View.OnClickListener {
	
	final Subscription subscription;
	
	SubscriptionPrimaryListener(Subscription subscription) {
		this.subscription = subscription;
	}

	@Override
	public void onClick(View v) {
		subscription.validateLink();
	}
}
