/*
 * Full-screen alarm screen that appears over the lock screen, shows the current time in the
 * device's 12- or 24-hour format and starts the alarm through RingerVolumeControl with the static
 * currentCall. A partial wake lock, taken in initialize, is released in onPause. A message with
 * what 10 is posted to AlarmDialogHandler one minute after start, and the back key ends the screen
 * through stopAlarmAndFinish.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.format.Time;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalneren.callsautoresponder.callreceiver.RingerVolumeControl;
import com.zalneren.callsautoresponder.callreceiver.ForegroundNotification;
import com.zalneren.callsautoresponder.files.ScheduleUtils;
import com.zalneren.logging.Logger;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.ViewIds;

public class AlarmDialog extends BaseActivity {
	/**
	 * Passed to notifyAlarm and reset to null in onDestroy.
	 */
	private static ForegroundNotification currentCall;
	
	private Handler timeoutHandler;
	private PowerManager.WakeLock wakeLock;
	
	private RingerVolumeControl alarmController;
			
	@Override
	protected boolean initialize(Bundle savedInstanceState) {
		
		if (Logger.enabled) Logger.log("AlarmDialog", "AlarmDialog initialization");
		// Acquire a Wakelock and turn on screen
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running but not the screen; the window flags below
		// handle the screen.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Flashlight");
		wakeLock.acquire();
		
		// Shows the window over the lock screen, dismisses the keyguard, turns the screen on and
		// goes full screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(LayoutRes.alarm_dialog);

		boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(appContext);	
		TextView currentTime = (TextView) findViewById(ViewIds.alarm_time);
		Time now = ScheduleUtils.getCurrentTime();
		currentTime.setText(ScheduleUtils.formatTime(now.hour, now.minute, is24HourFormat));
		
		
		Button closeButton = (Button) findViewById(ViewIds.btn_close);			
		closeButton.setOnClickListener(new AlarmDialogDismissListener(this));	
		
		alarmController = RingerVolumeControl.getInstance(appContext);
		alarmController.notifyAlarm(appContext, currentCall);
		
		timeoutHandler = new AlarmDialogHandler(this);
		// Message what 10 reaches AlarmDialogHandler after 60000 ms, one minute.
		timeoutHandler.sendEmptyMessageDelayed(10, 60000);
		return true;
	}

	final void stopAlarmAndFinish() {
		// Stops the alarm notification before finishing, so the sound does not outlast the screen.
		alarmController.stopNotification(false);
	    finish();		
	}

	@Override
	protected void onPause() {
		super.onPause();	
		
	    // isHeld prevents a second release when onPause runs again, since releasing a lock that is
	    // not held throws.
	    if (wakeLock != null && wakeLock.isHeld()) {
	          wakeLock.release();
	    }
	}

	@Override
	protected void onDestroy() {
		currentCall = null;
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
	    // Stops the alarm before the default back handling closes the screen.
	    stopAlarmAndFinish();
         
	    super.onBackPressed();
	}
}
