// Stand-in for Facebook Account Kit (account-kit-sdk): what an app supplies to dress the login screens (fragments for their parts, button, text position) and hear of errors.
package com.facebook.accountkit.ui;

import android.app.Fragment;

import com.facebook.accountkit.AccountKitError;

public interface AdvancedUIManager {

    Fragment getHeaderFragment(LoginFlowState state);

    Fragment getBodyFragment(LoginFlowState state);

    Fragment getFooterFragment(LoginFlowState state);

    Fragment getActionBarFragment(LoginFlowState state);

    ButtonType getButtonType(LoginFlowState state);

    TextPosition getTextPosition(LoginFlowState state);

    void onError(AccountKitError error);

    void setAdvancedUIManagerListener(AdvancedUIManagerListener listener);

    /**
     * Empty here; Account Kit's listener has onBack and onCancel.
     */
    interface AdvancedUIManagerListener {
    }
}
