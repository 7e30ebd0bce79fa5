/*
 * Handles scheduled update broadcasts, choosing the work by the update_type extra. Type 1 starts
 * DynamicMenuService; type 2 starts UpdateService and reschedules itself; type 3 shows a
 * keyword-sale expiration notification when keywords exist and no matching subscription is found.
 * The static helpers schedule these broadcasts as one-shot alarms, each type under its own request
 * code.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.KeywordBillingData;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.service.DynamicMenuService;
import com.zalneren.callsautoresponder.service.UpdateService;
import com.zalneren.logging.Logger;

public class UpdateReceiver extends BroadcastReceiver {
	
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// A missing key reads as 0, which matches no branch.
		int updateType = bundle.getInt("update_type");
		Logger.debug("UpdateReceiver", " Receive Update broadcast type " + updateType);
		
		if (updateType == 1) {
			DynamicMenuService.start(context, null);
		} else if (updateType == 2) {
			UpdateService.start(context);
			// Reschedules the same type 28 days out. INTERVAL_DAY is 86,400,000 ms, and times 28
			// that gives 2,419,200,000 ms, which exceeds the int range, so the long arithmetic is
			// needed.
			setUpdateAlarm(context, 4 * AlarmManager.INTERVAL_DAY * 7, updateType);
        } else if (updateType == 3) {
            if (AppConfig.hasKeywords(context)) {
                // The billing data for a fixed keyword product is looked up, and its billing id is
                // checked against the stored subscriptions.
                KeywordBillingData data = DbHandler.getInstance(context).getKeywordTable().getBillingData("keywordmarketingautoresponder.12month.unlimited.intro.v2");
                boolean hasKeywordSaleSabscription = DbHandler.getInstance(context).getSentListTable().hasSubscription(data.getBillingId());
                Logger.debug("UpdateReceiver", "hasKeywordSaleSabscription="+hasKeywordSaleSabscription);
                if (!hasKeywordSaleSabscription) {
                    NotificationHandler.getInstance(context).showKeywordSaleExpirationNotification();
                }
            }
        }
	}

	public static void setUpdateAlarm(Context context, long intervalInMillisec, int updateType) {
        Intent i = new Intent(context, UpdateReceiver.class);
        i.putExtra("update_type", updateType);
        // The request code keeps pending intents of different types apart, since extras do not
        // make two intents distinct; FLAG_ONE_SHOT lets the pending intent be used once.
        PendingIntent pi = PendingIntent.getBroadcast(context, getRequestCode(updateType), i, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        
        long time = System.currentTimeMillis() + intervalInMillisec;
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
        mgr.set(AlarmManager.RTC_WAKEUP, time, pi);

        if (Logger.DEBUG)   Logger.debug("UpdateReceiver", "setUpdateAlarm for update type " + updateType + " in " + intervalInMillisec + " millisec");
    }

    public static void setShowSaleExpirationAlarm(Context context, long intervalInMillisec, int updateType) {
        Intent i = new Intent(context, UpdateReceiver.class);
        i.putExtra("update_type", updateType);
        PendingIntent pi = PendingIntent.getBroadcast(context, getRequestCode(updateType), i, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        long time = System.currentTimeMillis() + intervalInMillisec;
        // Unlike setUpdateAlarm, this leaves scheduling to AlarmReceiver.scheduleAlarm.
        AlarmReceiver.scheduleAlarm(context, pi, time);

        if (Logger.DEBUG)   Logger.debug("UpdateReceiver", "setShowSaleExpirationAlarm for update type " + updateType + " in " + intervalInMillisec + " millisec");
    }

	/**
	 * Types 1, 2 and 3 map to 3000, 4000 and 6000; any other type gets -1.
	 */
	private static int getRequestCode(int updateType) {
		switch (updateType) {
		
		case 1:
			return 3000;
		case 2:
			return 4000;
        case 3:
            return 6000;

		}
		return -1;
	}
	
}
