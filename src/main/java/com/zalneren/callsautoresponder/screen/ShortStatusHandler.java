package com.zalneren.callsautoresponder.screen;

import android.os.Handler;
import android.os.Message;

import com.zalneren.logging.Logger;

public class ShortStatusHandler extends Handler {

	final ShortStatus status;

	protected ShortStatusHandler(ShortStatus status) {
		this.status = status;
	}

	@Override
	public void handleMessage(Message msg) {

		if (Logger.DEBUG) {
			Logger.debug("ShortStatus", "handleMessage " + msg.what);
		}
		// The next message on refreshHandler is queued in 60000 ms even while paused; only a null
		// refreshHandler skips it.
		if (msg.what == 1) {
			if (status.resumed) {
				status.updateDurationText();
			}
			if (status.refreshHandler != null) {
				status.refreshHandler.sendEmptyMessageDelayed(1, 60000);
			}
		}
	}
}
