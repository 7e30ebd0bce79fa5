/*
 * Coordinates with another package that announces itself by broadcast. A broadcast naming a
 * different package carries a concurrent_type code: 10 makes this app stop working, and 20 makes
 * it refresh all profiles. Code 30 asks it to report its saved ring volume, notification volume
 * and ringer mode back through the ordered broadcast's result extras.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.logging.Logger;

public class ConcarrentWorkingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		// Broadcasts without extras are ignored entirely.
		if (extras == null)
			return;
		String concurrentPackage = extras.getString("concurrent_package");
		String currentPackage = CallsAutoresponderApplication.getAppPackageName(context);
		if (Logger.DEBUG)
			Logger.debug("ConcarrentWorkingReceiver", "onReceive currentPackage=" + currentPackage + " concurrentPackage="
					+ concurrentPackage);

		// A message naming this app's own package, or no package, falls through to the final log
		// without any action.
		if (!currentPackage.equals(concurrentPackage) && concurrentPackage != null) {
			// A missing type reads as 0 and matches no branch.
			int type = extras.getInt("concurrent_type");
			if (type == 10) {
				if (Logger.DEBUG)
					Logger.debug("ConcarrentWorkingReceiver", "onReceive TYPE_START");
				StatusHandlerUtils.startStopWorking(true, context);
			} else if (type == 20) {
				if (Logger.DEBUG)
					Logger.debug("ConcarrentWorkingReceiver", "onReceive TYPE_STOP");
				StatusHandlerUtils.startRefreshAll(true, context);
			} else if (type == 30) {
				if (Logger.DEBUG)
					Logger.debug("ConcarrentWorkingReceiver", "onReceive TYPE_GET_RINGER");
				// Passing true creates an empty result bundle when none exists yet, so these
				// values are added to whatever earlier receivers returned.
				Bundle b = getResultExtras(true);

				int profileId = StatusHandlerUtils.getCurrentProfileId(context);
				// Values are returned only while a profile is active (id above zero); otherwise
				// the result stays untouched and the broadcast goes on to later receivers.
				if (profileId > 0) {
					RingerVolumeControl audioHelper = RingerVolumeControl.getInstance(context);
					int ringVol = audioHelper.getSavedVolume(context, AudioManager.STREAM_RING);
					int notificationVol = audioHelper.getSavedVolume(context, AudioManager.STREAM_NOTIFICATION);
					int ringerMode = CallsAutoresponderApplication.getVibrationControl(context).getSavedRingerMode();
					b.putInt("ring_volume", ringVol);
					b.putInt("notif_volume", notificationVol);
					b.putInt("ringer_mode", ringerMode);
					if (Logger.DEBUG)
						Logger.debug("ConcarrentWorkingReceiver", "onReceive set return values" + " ringerVolume="
								+ ringVol + " notifVolume=" + notificationVol + " ringerMode=" + ringerMode);
					setResultExtras(b);
					// Lower-priority receivers no longer get this ordered broadcast, so the sender
					// sees these values as the final result.
					abortBroadcast();
				}

			}
		}

		if (Logger.DEBUG)
			Logger.debug("ConcarrentWorkingReceiver", "onReceive finish");

	}

}
