// Stand-in for Facebook Account Kit (account-kit-sdk): an error of the login flow, with its message.
package com.facebook.accountkit;

public class AccountKitError {

    private final String message;

    public AccountKitError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AccountKitError: " + message;
    }
}
