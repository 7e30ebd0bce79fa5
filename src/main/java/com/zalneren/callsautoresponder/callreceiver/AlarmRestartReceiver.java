/*
 * Reacts to boot and upgrade broadcasts by asking StatusHandlerUtils to refresh all profiles, and
 * can itself send the upgrade broadcast.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.os.BuildCompat;
import android.support.v4.os.UserManagerCompat;

import com.zalneren.logging.Logger;

public class AlarmRestartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Logger.DEBUG)
			Logger.debug("AlarmRestartReceiver", "BOOT/Upgrade Received. action=" + action + ", user unlocked: "
					+ UserManagerCompat.isUserUnlocked(context));
		// the action check has no effect; every received action refreshes all profiles
		if (BuildCompat.isAtLeastN()) {
			android.content.Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(action);
		} else {
			android.content.Intent.ACTION_BOOT_COMPLETED.equals(action);
		}
		// This runs for whatever action arrived, whether or not the user is unlocked yet.
		StatusHandlerUtils.startRefreshAll(true, context);
	}
	
	/**
	 * Sends an implicit broadcast with a custom action and no extras, so only receivers registered
	 * for that exact action string get it.
	 */
	public static void sendUpgradeEvent(Context context) {
		if (Logger.DEBUG)
			Logger.debug("AlarmRestartReceiver", "sendUpgradeEvent");
		Intent packageReplacedIntent = new Intent();
		packageReplacedIntent.setAction("com.zalneren.intent.action.ACTION_PACKAGE_REPLACED");
		context.sendBroadcast(packageReplacedIntent);
	}
}
