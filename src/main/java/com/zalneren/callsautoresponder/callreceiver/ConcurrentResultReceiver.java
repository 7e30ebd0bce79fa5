/*
 * Acts as the final receiver of the ordered broadcast sent by BroadcastThread. It reads ring
 * volume, notification volume and ringer mode from the result extras that earlier receivers filled
 * in, and stores them on the thread's StatusHandlerUtils. It then wakes one thread waiting on
 * StatusHandlerUtils.concurrentLock.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalneren.logging.Logger;

class ConcurrentResultReceiver extends BroadcastReceiver {
    final BroadcastThread thread;

    ConcurrentResultReceiver(BroadcastThread thread) {
	super();
	this.thread = thread;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
	// Passing true creates an empty bundle when no receiver set extras. In that case each getInt
	// below returns 0.
	Bundle bundle = getResultExtras(true);
	thread.statusHandler.savedRingerVolume = bundle.getInt("ring_volume");
	thread.statusHandler.savedNotifVolume = bundle.getInt("notif_volume");
	thread.statusHandler.savedRingerMode = bundle.getInt("ringer_mode");

	if (Logger.DEBUG) {
	    Logger.log(StatusHandlerUtils.class.getSimpleName(),
	            "BroadcastReceiver.onReceive concurrentRingerVolume=" + thread.statusHandler.savedRingerVolume + " concurrentNotifVolume="
	                    + thread.statusHandler.savedNotifVolume + " concurrentRingerMode=" + thread.statusHandler.savedRingerMode);
	}
	// The three fields are written before notify, inside code that then takes the lock. A thread
	// woken from wait on this lock therefore sees the new values.
	synchronized (StatusHandlerUtils.concurrentLock) {
	    StatusHandlerUtils.concurrentLock.notify();
	}
    }
}
