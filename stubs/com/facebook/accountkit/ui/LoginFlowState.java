// Stand-in for Facebook Account Kit (account-kit-sdk): the screens of the phone login flow.
package com.facebook.accountkit.ui;

public enum LoginFlowState {
    /**
     * The only state here; Account Kit's enum has more.
     */
    PHONE_NUMBER_INPUT
}
