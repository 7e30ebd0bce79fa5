/*
 * Binds the shared watcher to the settings' smsWaitCheck box; the text check itself is inherited.
 */
package com.zalneren.callsautoresponder.screen;

/**
 * Typing a value other than 0 into the minimum wait field turns its option on.
 */
class SmsMinWaitTextWatcher extends SmsLimitTextWatcher {

	SmsMinWaitTextWatcher(Settings settings) {
		super(settings.smsWaitCheck);
	}
}
