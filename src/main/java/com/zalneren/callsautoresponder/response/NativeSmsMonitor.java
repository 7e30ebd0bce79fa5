/*
 * Delegates the send-rate decision to the platform's internal SmsUsageMonitor, checked for the
 * first package of the calling UID. The check runs only from API 16; on older versions, when no
 * package is found, or when any Throwable is raised, getAllowWaitTime returns 0, meaning send now.
 * A refused check yields a retry time three seconds ahead, and the minimum interval between sends
 * is a fixed 3000 ms.
 */
package com.zalneren.callsautoresponder.response;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;

import com.android.internal.telephony.SmsUsageMonitor;
import com.zalneren.logging.Logger;

public class NativeSmsMonitor implements SmsMonitor {
	
	private static NativeSmsMonitor instance = null;
	
	public static NativeSmsMonitor getInstance() {
		if (instance == null) {
			instance = new NativeSmsMonitor();
		}
		return instance;
	}

	@Override
	
	public long getAllowWaitTime(Context context) {
		if (Build.VERSION.SDK_INT < 14) {
			if (Logger.enabled) Logger.log("NativeSmsMonitor", "API < 14 no monitor.");
			return 0;
		}
		
		if (Logger.enabled) Logger.log("NativeSmsMonitor", "Check to see if an application is allowed to send new SMS messages.");		
		
		PackageManager packageManager = null;
		SmsUsageMonitor mUsageMonitor = null;
		try {
			packageManager = context.getPackageManager();  
			if (Build.VERSION.SDK_INT < 16) {
				return 0;
			}
			mUsageMonitor = new SmsUsageMonitor(context);
			if (Logger.enabled) Logger.log("NativeSmsMonitor", "mUsageMonitor=" + mUsageMonitor);
			// Binder.getCallingUid returns this process's own UID when not inside an incoming
			// binder call; only the first package name of that UID is checked.
			String packageNames[] = packageManager.getPackagesForUid(Binder.getCallingUid());
			if (packageNames == null || packageNames.length == 0) {
			    Logger.logError("NativeSmsMonitor", "Can't get calling app package name: refusing to send SMS");
			    return 0;                    
			}
		    if (Logger.enabled) Logger.log("NativeSmsMonitor", "getPackageInfo packageName=" + packageNames[0]); 
		    PackageInfo info = packageManager.getPackageInfo(packageNames[0], PackageManager.GET_SIGNATURES);
		    // Asks whether one more message may be sent for this package.
		    boolean check = mUsageMonitor.check(info.packageName, 1);

		    if (Logger.enabled) Logger.log("NativeSmsMonitor", "Native SmsUsageMonitor return check=" + check);
	            
		    if (!check) {
                // Absolute retry time three seconds from now, in the same form
                // CustomSmsUsageMonitor returns.
                return System.currentTimeMillis() + 3000;
            }
		} catch (Throwable e) {		
			if (Logger.enabled) Logger.logError("NativeSmsMonitor", "Can't get calling app package info: refusing to send SMS");
		    return 0;
		}
		return 0;
	}

	@Override
	public long getMinSmsSentInterval() {		
		return 3000;
	}

	@Override
	public int getSmsResponderMaxWaitTime() {
		return -1;
	}
}
