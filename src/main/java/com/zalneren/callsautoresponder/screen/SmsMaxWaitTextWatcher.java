/*
 * Binds the shared watcher to the settings' smsMaxWaitCheck box; the text check itself is
 * inherited.
 */
package com.zalneren.callsautoresponder.screen;

/**
 * Typing a value other than 0 into the maximum responder delay field turns its option on.
 */
class SmsMaxWaitTextWatcher extends SmsLimitTextWatcher {

	SmsMaxWaitTextWatcher(Settings settings) {
		super(settings.smsMaxWaitCheck);
	}
}
