// Stand-in for Google's account picker (play-services-basement): the platform's own account chooser
// (AccountManager.newChooseAccountIntent), which answers with the chosen name in KEY_ACCOUNT_NAME.
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class AccountPicker {

    private AccountPicker() {
    }

    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
            String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
            String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        // The alwaysPromptForAccount flag is dropped here; the platform chooser receives every
        // other argument.
        return AccountManager.newChooseAccountIntent(selectedAccount, (List<Account>) allowableAccounts,
                allowableAccountTypes, descriptionOverrideText, addAccountAuthTokenType,
                addAccountRequiredFeatures, addAccountOptions);
    }
}
