/*
 * Subscription message screen using status type 4, which makes SetStatus skip its empty-message
 * check; every status passes validation here.
 */
package com.zalneren.callsautoresponder.screen;

import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.resources.StringResources;

public class SetSubscriptionMessage extends SetSenderStatus {

    @Override
    protected int getStatusType() {
        return 4;
    }

    @Override
	protected boolean isStatusValid(Status status) {
		return true;
	}
	
    @Override
    protected int getTitleId() {
        return StringResources.set_subscription_message_title;
    }

}
