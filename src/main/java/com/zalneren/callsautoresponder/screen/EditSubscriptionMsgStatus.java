/*
 * Configures the EditStatus screen with status type 4 and a true onFirebaseLoginSuccess result.
 */
package com.zalneren.callsautoresponder.screen;

public class EditSubscriptionMsgStatus extends EditStatus {

	@Override
	protected int getStatusType() {
		return 4;
	}

	@Override
	protected boolean onFirebaseLoginSuccess() {
		return true;
	}

	@Override
	protected void getNewInVersionString() {
	}
}
