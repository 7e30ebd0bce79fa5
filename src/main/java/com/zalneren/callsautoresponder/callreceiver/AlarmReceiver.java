/*
 * Handles alarm broadcasts and schedules them. scheduleAlarm hands a caller-built PendingIntent to
 * AlarmManager. When the alarm fires, onReceive either re-sends SMS through SendSmsService or
 * switches a profile on or off through StatusHandlerUtils, using the profile_id and turn_on
 * extras.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.zalneren.callsautoresponder.response.SendSmsService;
import com.zalneren.logging.Logger;

public class AlarmReceiver extends BroadcastReceiver {

	public static String startSendSmsAction = "ACTION_START_SEND_SMS";
	public static String resendSmsAction = "ACTION_START_RESEND_SMS";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Logger.DEBUG)
			Logger.debug("AlarmReceiver", "onReceive action=" + action);

		if (resendSmsAction.equals(action)) {
			SendSmsService.sendSmsArray(context);
		} else if (startSendSmsAction.equals(action)) {
			Bundle extras = intent.getExtras();
			// The extras default to profile -1 and turn_on false, so an intent without turn_on
			// finishes the profile instead of activating it.
			int profileId = extras.getInt("profile_id", -1);
			boolean turnOn = extras.getBoolean("turn_on", false);
			if (Logger.DEBUG)
				Logger.debug("AlarmReceiver", "receive Alarm : profileId=" + profileId + " turn on is " + turnOn);
			if (turnOn) {
				StatusHandlerUtils.startActivateProfile(true, context, profileId);
			} else {
				StatusHandlerUtils.startFinishProfile(true, context, profileId, 1);
			}
		}
	}

	/**
	 * The alarm time is wall-clock milliseconds with RTC_WAKEUP, so the device wakes to deliver
	 * it. Below KitKat plain set is used, then setExact up to Marshmallow, and from Marshmallow on
	 * the exact call that is also allowed while idle.
	 */
	public static void scheduleAlarm(Context context, PendingIntent pintent, long alarmtime) {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (currentapiVersion < android.os.Build.VERSION_CODES.KITKAT) {
			am.set(AlarmManager.RTC_WAKEUP, alarmtime, pintent);
		} else if (android.os.Build.VERSION_CODES.KITKAT <= currentapiVersion && currentapiVersion < Build.VERSION_CODES.M) {
			am.setExact(AlarmManager.RTC_WAKEUP, alarmtime, pintent);
		} else if (currentapiVersion >= Build.VERSION_CODES.M) {
			setExactAlarm(am, pintent, alarmtime);
		}
	}

	/**
	 * The annotation limits the Marshmallow-only call to this method, so callers must check the
	 * version first, as scheduleAlarm does.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static void setExactAlarm(AlarmManager am, PendingIntent pintent, long alarmtime) {
		am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmtime, pintent);
	}

}
