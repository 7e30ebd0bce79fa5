/*
 * Builds the dialog for creating a contact group, with an account spinner filled from
 * ContactsHandler's accounts and a name field. AddGroupConfirmListener handles the positive button
 * and AddGroupCancelListener the negative one; both reach back into this fragment for its adapter
 * and to call dismiss. The hosting activity must be a GroupChooser, since the confirm listener
 * casts to it.
 */
package com.zalneren.callsautoresponder.screen.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalneren.callsautoresponder.data.AccountInfo;
import com.zalneren.callsautoresponder.db.ContactsHandler;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;
import com.zalneren.logging.Logger;

import java.util.ArrayList;

public class AddGroupDialog extends DialogFragment {
    private static String TAG = "AddGroupDialog";

    /**
     * Package-visible so AddGroupConfirmListener can map the spinner's selected position back to
     * an AccountInfo. It is rebuilt each time the dialog is created.
     */
    ArrayAdapter<AccountInfo> accountAdapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (Logger.enabled) {
            Logger.debug(TAG, "onCreateDialog");
        }
        ContactsHandler db = ContactsHandler.getInstance(getActivity());
        View dialoglayout = getActivity().getLayoutInflater().inflate(LayoutRes.add_group, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(StringResources.btn_add_group);
        builder.setView(dialoglayout);
        if (Logger.enabled) {
            Logger.debug(TAG, "dialoglayout");
        }

        Spinner accountsList = (Spinner) dialoglayout.findViewById(ViewIds.accounts);

        if (Logger.enabled) {
            Logger.debug(TAG, "AppCompatSpinner");
        }
        ArrayList<AccountInfo> presentedAccounts = db.getAccounts();
        // ArrayAdapter shows each account by its toString text, using the platform's simple
        // spinner layouts.
        accountAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, presentedAccounts);
        accountAdapter.setDropDownViewResource(android.R.layout
                .simple_spinner_dropdown_item);
        if (Logger.enabled) {
            Logger.debug(TAG, "setAdapter");
        }
        accountsList.setAdapter(accountAdapter);

        final EditText nameInput = (EditText) dialoglayout.findViewById(ViewIds.new_account_name);

        builder.setPositiveButton(StringResources.btn_add, new AddGroupConfirmListener(this,
                accountsList, nameInput));
        builder.setNegativeButton(StringResources.btn_cancel, new AddGroupCancelListener(this));

        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
