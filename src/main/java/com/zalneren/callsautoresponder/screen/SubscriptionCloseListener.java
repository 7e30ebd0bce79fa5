/*
 * Closes the Subscription screen: any click on its view calls finish.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class SubscriptionCloseListener implements View.OnClickListener {
	final Subscription subscription;
	
	SubscriptionCloseListener(Subscription subscription) {
		this.subscription = subscription;
	}

	@Override
	public void onClick(View v) {
		subscription.finish();
	}

}
