// Stand-in for Facebook Account Kit (account-kit-sdk): keeps the phone number of the current login on this device (AccountKitActivity sets it) and forgets it on logout.
package com.facebook.accountkit;

import android.content.Context;
import android.content.SharedPreferences;

public final class AccountKit {

    private static final String PREFS = "account_kit_stand_in";
    private static final String PHONE_NUMBER = "phone_number";

    private AccountKit() {
    }

    /** The phone number of the current login, or null when no one is logged in. */
    public static String getCurrentPhoneNumber(Context context) {
        return prefs(context).getString(PHONE_NUMBER, null);
    }

    public static void logOut(Context context) {
        prefs(context).edit().remove(PHONE_NUMBER).apply();
    }

    static void logIn(Context context, String phoneNumber) {
        prefs(context).edit().putString(PHONE_NUMBER, phoneNumber).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // Only the number is kept here, with no access token or account as Account Kit gives.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
