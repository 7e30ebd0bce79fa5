/*
 * Sends an ordered broadcast from its own thread, so the thread that starts it can wait for the
 * result. The intent goes out with a new ConcurrentResultReceiver as the final receiver, starting
 * with result code RESULT_OK and no data or extras. That receiver copies the volume values that
 * earlier receivers put in the extras into the shared StatusHandlerUtils, then notifies its lock.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalneren.logging.Logger;

class BroadcastThread extends Thread {
    final Context context;

    final Intent intent;

    final StatusHandlerUtils statusHandler;

    BroadcastThread(StatusHandlerUtils statusHandler, Context context, Intent intent) {
	super();
	this.statusHandler = statusHandler;
	this.context = context;
	this.intent = intent;
    }

    @Override
    public void run() {
	if (Logger.DEBUG) {
	    Logger.log(StatusHandlerUtils.class.getSimpleName(), "sendOrderedBroadcast to ConcarrentWorkingReceiver");
	}
	Thread.yield();

	// A null scheduler makes the final receiver run on the context's main thread, not on this
	// thread.
	context.sendOrderedBroadcast(intent, null, new ConcurrentResultReceiver(this), null, Activity.RESULT_OK, null, null);

    }
}
