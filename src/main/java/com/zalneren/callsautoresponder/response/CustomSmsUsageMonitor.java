/*
 * Limits automatic SMS sending with a sliding time window whose length, count limit and related
 * intervals come from stored settings. Send times are kept in memory as epoch milliseconds, oldest
 * first, and mirrored to settings as a semicolon-separated string so the window survives restarts.
 * getAllowWaitTime is the gate: it drops expired times, then either records the current send and
 * returns 0, or returns the absolute time at which the oldest recorded send leaves the window. The
 * limits are cached in fields, so initSettings must be called again after they change.
 */
package com.zalneren.callsautoresponder.response;

import android.content.Context;
import android.text.TextUtils;

import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.logging.Logger;

import java.util.ArrayList;
import java.util.Date;

public class CustomSmsUsageMonitor implements SmsMonitor {

	/**
	 * Send times in epoch milliseconds, appended in call order, so index 0 is the oldest one still
	 * counted.
	 */
	private final ArrayList<Long> smsStamps;
	private SettingsHandler settings;
	
	private long mCheckPeriod;
	private int mMaxAllowed;
	private int mMinWaitTimeSec;
	private int mResponderMaxWaitingPeriod;
	
	/**
	 * Single shared instance created lazily by getInstance; later calls ignore their Context
	 * argument.
	 */
	private static CustomSmsUsageMonitor instance = null;	
	
	public static CustomSmsUsageMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new CustomSmsUsageMonitor(context);
		}
		return instance;
	}
	
	private CustomSmsUsageMonitor(Context context) {
		settings = SettingsHandler.getInstance(context);
		
		    initSettings();			

		smsStamps = new ArrayList<Long>();
		loadTimeStamps();
	}
	
	/**
	 * Each value defaults to 0 when unset; the period is used as milliseconds, the minimum
	 * interval as seconds and the responder wait as minutes.
	 */
	public void initSettings() {
		mMaxAllowed = settings.getInt("sms_limit", 0);
    	mCheckPeriod = settings.getLong("sms_limit_period", 0L);
    	mMinWaitTimeSec = settings.getInt("sms_min_period", 0);
    	mResponderMaxWaitingPeriod = settings.getInt("sms_resp_max_period", 0);
    	
    	if (Logger.enabled) Logger.log("CustomSmsUsageMonitor", "initSettings mMaxAllowed=" + mMaxAllowed + " mCheckPeriod=" + mCheckPeriod + " mMinWaitTimeSec=" + mMinWaitTimeSec + " mResponderMaxWaitingPeriod=" + mResponderMaxWaitingPeriod);
	}
	
	/**
	 * Empty pieces are skipped; a non-numeric piece makes Long.valueOf throw NumberFormatException
	 * out of the constructor.
	 */
	private void loadTimeStamps() {
		String text = settings.getString("sms_time_stamps", "");
		if (!TextUtils.isEmpty(text)) {
			String[] items = text.split(";");
			for (String i : items) {
			    		String stampsString = i.replaceAll(";", "");
			    		if (!TextUtils.isEmpty(stampsString)) {
			    			smsStamps.add(Long.valueOf(stampsString));
			    		}
			}
		}
	}
	
	private void saveTimeStamps() {
		String serializaded = serializeTimeStamps();
		settings.saveString("sms_time_stamps", serializaded, true);		
	}
	
	/**
	 * Every stamp is followed by ';', e.g. [1000, 2000] becomes "1000;2000;", the format
	 * loadTimeStamps parses.
	 */
	private String serializeTimeStamps() {
		StringBuilder result = new StringBuilder();
    	for (Long stamp : smsStamps) {
    		result.append(stamp.longValue());
    		result.append(";");
    	}
    	return result.toString();
	}
	
	@Override
	public long getAllowWaitTime(Context context) {
		long now = System.currentTimeMillis();
		// Stamps older than this threshold no longer count; pruning from the head works because
		// the list is oldest first.
		long timeThresh = now - mCheckPeriod; 
		while (!smsStamps.isEmpty() && smsStamps.get(0) < timeThresh) {
			smsStamps.remove(0);
		}
		// With mMaxAllowed 3 and two stamps left, the send is allowed and recorded; with the
		// default limit 0 this test never passes.
		if (smsStamps.size() + 1 <= mMaxAllowed) {
		    smsStamps.add(now);
		    saveTimeStamps();
		    if (Logger.enabled) Logger.log("CustomSmsUsageMonitor", "getAllowWaitTime return 0");
		    return 0;
		} else {
			// The pruned list is saved even when refusing, so expired stamps are not reloaded
			// later.
			saveTimeStamps();
			// Need to wait
			if (smsStamps.isEmpty()) {
				// Reached only when mMaxAllowed is 0 or less and no stamps remain, so there is
				// nothing to wait for and 0 is returned.
				if (Logger.enabled) Logger.log("CustomSmsUsageMonitor", "mSmsStamp isEmpty");
				return 0;
			}
			long firstStampTime = smsStamps.get(0);
			// An absolute time, not a delay: oldest stamp 10000 and period 60000 give 70010, 10 ms
			// after that stamp leaves the window.
			long retryTime = firstStampTime + mCheckPeriod + 10;
			if (Logger.enabled) Logger.log("CustomSmsUsageMonitor", "getAllowWaitTime firstStampTime=" +
			        (new Date(firstStampTime)).toString() + " retryTime=" + (new Date(retryTime)).toString());
			return retryTime;
		}
	}

	@Override
	public long getMinSmsSentInterval() {
		if (Logger.enabled) Logger.log("CustomSmsUsageMonitor", "getMinSmsSentInterval mMinWaitTimeSec=" + mMinWaitTimeSec);	
		// Seconds to milliseconds, e.g. 5 becomes 5000.
		return mMinWaitTimeSec * 1000;
	}

	@Override
	public int getSmsResponderMaxWaitTime() {
		if (Logger.enabled) Logger.log("CustomSmsUsageMonitor", "getSmsResponderMaxWaitTime mResponderMaxWaitingPeriod=" + mResponderMaxWaitingPeriod);
		// Minutes to milliseconds, e.g. 2 becomes 120000.
		return mResponderMaxWaitingPeriod * 60 * 1000;
	}	
}
