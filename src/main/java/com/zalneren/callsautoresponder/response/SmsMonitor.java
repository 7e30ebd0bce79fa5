package com.zalneren.callsautoresponder.response;

import android.content.Context;

/**
 * Implement this class to achieve sending operations period restrictions
 */
public interface SmsMonitor {
	
	// return 0 if is ok to send message immediately. Otherwise return time in future.
	long getAllowWaitTime(Context context);
	// return minimum async interval
	long getMinSmsSentInterval();
	// return maximum repeat waiting time. return -1 if not valid
	int getSmsResponderMaxWaitTime();
}
