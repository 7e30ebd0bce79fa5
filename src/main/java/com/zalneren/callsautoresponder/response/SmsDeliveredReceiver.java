/*
 * Logs the result code of each broadcast it receives with Android's Log and does nothing else.
 */
package com.zalneren.callsautoresponder.response;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SmsDeliveredReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("SmsDeliveredReceiver", "onReceive result " + getResultCode());
	}
}
