/*
 * Saves the refreshed Firebase registration token in the app settings each time Firebase reports a
 * new one.
 */
package com.zalneren.callsautoresponder.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.logging.Logger;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Only the fact of a refresh is logged, not the token value.
        Logger.info("MyFirebaseInstanceIDService", "Refreshed token received.");
        SettingsHandler.getInstance(this).saveString("refreshedToken", refreshedToken, true);
    }
}
