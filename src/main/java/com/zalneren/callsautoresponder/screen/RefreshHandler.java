package com.zalneren.callsautoresponder.screen;

import android.os.Handler;
import android.os.Message;

public class RefreshHandler extends Handler {

	final SetStatus status;

	protected RefreshHandler(SetStatus status) {
		this.status = status;
	}

	@Override
	public void handleMessage(Message msg) {
		// Refreshes, then queues the next message on refreshHandler in 60000 ms (one minute);
		// while not resumed, nothing is queued.
		if (msg.what == 1 && status.resumed) {
			status.updateStartStatusDescription();
			status.refreshHandler.sendEmptyMessageDelayed(1, 60000);
		}
	}
}
