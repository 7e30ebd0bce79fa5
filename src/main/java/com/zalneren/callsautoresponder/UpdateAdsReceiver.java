package com.zalneren.callsautoresponder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalneren.logging.Logger;

/**
 * Each alarm starts another configuration load, and that load schedules the next alarm, which
 * keeps the refresh repeating.
 */
public class UpdateAdsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("UpdateAdsReceiver", " Receive Update Ads broadcast");
        AdsConfigurationUpdateService.loadAdsConfiguration(context);
    }


    /**
     * updateInterval is milliseconds from now on the wall clock. For example, 3600000 fires one
     * hour later and wakes the device.
     */
    public static void scheduleUpdateAlarm(Context context, long updateInterval) {
        //intent to call UpdateAdsReceiver
        //pending intent for the same

        //code 555 for pending
        Intent intent = new Intent(context, UpdateAdsReceiver.class);
        // The fixed request code 555 and the same intent give the same PendingIntent, so a new
        // alarm replaces any pending one. FLAG_ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 555, intent, PendingIntent.FLAG_ONE_SHOT);

        //get the AlarmManager instance
        AlarmManager alarmManager = (AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE);

        //set the one shot alarm for that pending intent into the future
        alarmManager.set(AlarmManager.RTC_WAKEUP, System
                .currentTimeMillis() + updateInterval, pendingIntent);

        Logger.log("UpdateAdsReceiver", "setUpdateAdsAlarm for update in " + updateInterval + " millisec");
    }

}
