// Stand-in for Google sign-in (play-services-auth): sign-in is not rebuilt. The OAuth token of an account
// is the account name itself, for the Drive stand-in (stubs/standin/DriveServer) to keep each account's
// files apart. Only an account of type com.google that the phone holds gets one.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    /**
     * Scope is ignored here, unlike Play services.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return accountName;
            }
        }
        throw new GoogleAuthException("no Google account " + accountName + " on this phone");
    }

    /**
     * Does nothing here; Play services drop the token from their cache.
     */
    public static void invalidateToken(Context context, String token) {
    }
}
