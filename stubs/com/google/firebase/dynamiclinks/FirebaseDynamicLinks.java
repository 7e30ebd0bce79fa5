// Stand-in for Firebase Dynamic Links (firebase-dynamic-links): no link service here; the pending link is the URI the starting intent carries, or null when it has none.
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return new Task<PendingDynamicLinkData>(null);
        }
        return new Task<PendingDynamicLinkData>(new PendingDynamicLinkData(intent.getData()));
    }
}
