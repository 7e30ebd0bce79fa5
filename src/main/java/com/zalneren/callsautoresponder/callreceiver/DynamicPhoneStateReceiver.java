/*
 * A PhoneStateReceiver subclass that logs each broadcast in debug builds and otherwise leaves all
 * handling to the parent's onReceive.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.Context;
import android.content.Intent;

import com.zalneren.logging.Logger;

public class DynamicPhoneStateReceiver extends PhoneStateReceiver {
	protected final String logTag = "DynamicPhoneStateReceiver";

	public DynamicPhoneStateReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Logger.DEBUG)
			Logger.debug(logTag, "onReceive");
		super.onReceive(context, intent);
	}

}
