/*
 * Receives the result of a Firebase pending dynamic link lookup. It logs the link and sends the
 * link's path to analytics as a deepLink_path event with a "path" parameter.
 */
package com.zalneren.callsautoresponder.screen;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.zalneren.logging.Logger;

class DynamicLinkSuccessListener implements OnSuccessListener {

	final MainActivity activity;

	DynamicLinkSuccessListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onSuccess(Object o) {
		// The unchecked cast assumes the task yields PendingDynamicLinkData; any other type throws
		// ClassCastException.
		PendingDynamicLinkData pendingDynamicLinkData = (PendingDynamicLinkData) o;
		handleDeepLink(pendingDynamicLinkData);
	}

	public void handleDeepLink(PendingDynamicLinkData pendingDynamicLinkData) {
		Logger.log("MainActivity", "FirebaseDynamicLinks onSuccess");
		// A null result means no pending link was found, so no analytics event is sent.
		if (pendingDynamicLinkData != null) {
			Uri deepLink = pendingDynamicLinkData.getLink();
			Logger.log("MainActivity", "deepLink=" + deepLink);

			// Only the URI path is recorded, so the link's host and query part do not appear in
			// the event.
			String deepLinkPath = deepLink.getPath();
			Logger.log("MainActivity", "deepLink path=" + deepLinkPath);
			Bundle params = new Bundle();
			params.putString("path", deepLinkPath);
			activity.analytics.logEvent("deepLink_path", params);
		}
	}
}
