/*
 * Row holder for the subscribers list that adds name and number text views to the fields of
 * CheckBoxViewHolder.
 */
package com.zalneren.callsautoresponder.screen;

import android.widget.TextView;

public class SubscriberViewHolder extends CheckBoxViewHolder {
	
	final SubscribersListActivity activity;

	TextView nameText;
	TextView numberText;

	protected SubscriberViewHolder(SubscribersListActivity activity) {
		this.activity = activity;
	}
}
