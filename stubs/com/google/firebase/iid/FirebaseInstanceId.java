// Stand-in for Firebase Instance ID (firebase-iid): the push service can't be reached, so the token is one made on this device, the same for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        // Never null here; Firebase returns null while the token is still being fetched.
        return token;
    }
}
