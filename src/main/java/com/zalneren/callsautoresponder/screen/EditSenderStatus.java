/*
 * Configures the EditStatus screen with status type 2 and a false result from
 * onFirebaseLoginSuccess.
 */
package com.zalneren.callsautoresponder.screen;

public class EditSenderStatus extends EditStatus {

	@Override
	protected int getStatusType() {
		return 2;
	}

	@Override
	protected boolean onFirebaseLoginSuccess() {
		return false;
	}
}
