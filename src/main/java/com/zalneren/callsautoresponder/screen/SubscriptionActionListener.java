/*
 * Forwards a click on its view to Subscription.save, with nothing else done here.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class SubscriptionActionListener implements View.OnClickListener {
	final Subscription subscription;
	
	SubscriptionActionListener(Subscription subscription) {
		this.subscription = subscription;
	}

	@Override
	public void onClick(View v) {
		subscription.save();
	}

}
