/*
 * Carries one of two results: a DateTime with a long timestamp, or a
 * UserRecoverableAuthIOException. The constructor used decides which fields get set. The rest stay
 * null or 0, and the no-argument constructor leaves all of them unset.
 */
package com.zalneren.callsautoresponder.screen;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.util.DateTime;

class AuthToken {
    DateTime dateTime;
    long timestamp;

    UserRecoverableAuthIOException authException;

    AuthToken() {

    }

    AuthToken(DateTime dateTime, long timestamp) {
        this.dateTime = dateTime;
        this.timestamp = timestamp;
    }

    AuthToken(UserRecoverableAuthIOException authException) {
        this.authException = authException;
    }



    DateTime getDateTime() {
        return dateTime;
    }

    long getTimestamp() {
        return timestamp;
    }

    UserRecoverableAuthIOException getAuthException() {
        return authException;
    }
}
