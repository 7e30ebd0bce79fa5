/*
 * Offers a list of ways to add contacts to an account and group, and launches the activity or file
 * picker that matches the chosen one. ChooseAddContactTypeListener maps the tapped item back to
 * pickFromContacts, addContact or importContacts by comparing labels. Every launch goes through
 * the host activity's startActivityForResult, with request code 2 for picking, 1 for manual entry
 * and 3 for import. The results therefore arrive in that activity, not in this fragment. Account
 * name, account type and group id survive recreation through the saved instance state.
 */
package com.zalneren.callsautoresponder.screen.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import com.zalneren.callsautoresponder.screen.AddContactActivity;
import com.zalneren.callsautoresponder.screen.ContactsPickerActivity;
import com.zalneren.resources.ArrayResources;
import com.zalneren.resources.StringResources;
import com.zalneren.logging.Logger;

/**
 * Choose type of adding contact:
 *  - manually (Add+)
 *  - Pick from the contact list
 *  - Import from a file
 */

public class ChooseAddContactTypeDialog extends DialogFragment {
    private static String TAG = "ChooseAddContactTypeDialog";
    private long groupId;
    String[] contactTypes;
    String pickLabel;
    String manualLabel;
    String importLabel;
    private String accountName;
    private String accountType;

    /**
     * Used when the system recreates the fragment. The fields then come from the saved state, and
     * the labels are reloaded in onCreateDialog.
     */
    public ChooseAddContactTypeDialog() {
    }

    public ChooseAddContactTypeDialog(Context context, String accountName, String accountType,
                                      long groupId) {
        this.accountName = accountName;
        this.accountType = accountType;
        this.groupId = groupId;
        // Labels are loaded up front so the listener can compare the tapped item's text against
        // them.
        contactTypes = context.getResources().getStringArray(ArrayResources.add_contacts_types);
        pickLabel = context.getResources().getString(StringResources.add_type_pick);
        manualLabel = context.getResources().getString(StringResources.add_type_manual);
        importLabel = context.getResources().getString(StringResources.add_type_import);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (Logger.enabled) {
            Logger.debug(TAG, "onCreateDialog");
        }
        // After recreation the no-argument constructor has left these fields unset, so they are
        // restored from the values written in onSaveInstanceState.
        if (savedInstanceState != null) {
            accountName = savedInstanceState.getString("accountName");
            accountType = savedInstanceState.getString("accountType");
            groupId = savedInstanceState.getLong("groupId");
        }
        // A null array means the no-argument constructor ran, so the items and labels are read
        // from the activity's resources instead.
        if (contactTypes == null) {
            Context context = getActivity();
            contactTypes = context.getResources().getStringArray(ArrayResources.add_contacts_types);
            pickLabel = context.getResources().getString(StringResources.add_type_pick);
            manualLabel = context.getResources().getString(StringResources.add_type_manual);
            importLabel = context.getResources().getString(StringResources.add_type_import);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(contactTypes, new ChooseAddContactTypeListener(this));
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("accountName", accountName);
        outState.putString("accountType", accountType);
        outState.putLong("groupId", groupId);
    }

    /**
     * The picker receives only the account, not the group id.
     */
    protected void pickFromContacts() {
        if (Logger.enabled) {
            Logger.debug(TAG, "pickFromContacts");
        }
        Intent pickContact = new Intent(getActivity(), ContactsPickerActivity.class);
        pickContact.putExtra("accountName", accountName);
        pickContact.putExtra("accountType", accountType);
        getActivity().startActivityForResult(pickContact, 2);
    }

    protected void addContact() {
        if (Logger.enabled) {
            Logger.debug(TAG, "addContact accountType=" + accountType + " accountName=" +
                    accountName);
        }
        Intent pickContact = new Intent(getActivity(), AddContactActivity.class);
        pickContact.putExtra("groupId", groupId);
        pickContact.putExtra("accountName", accountName);
        pickContact.putExtra("accountType", accountType);
        getActivity().startActivityForResult(pickContact, 1);
    }

    protected void importContacts() {
        if (Logger.enabled) {
            Logger.debug(TAG, "importContacts");
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Any MIME type is allowed, so the chooser does not restrict which file can be picked.
        getActivity().startActivityForResult(Intent.createChooser(intent, "Open CSV"), 3);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
