// Stand-in for Google sign-in (play-services-auth): the failure of a token request, as google-api-client-android's GoogleAccountCredential catches it.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
