/*
 * Builds one message dialog in three modes, chosen by the integer stored under "type" in its
 * arguments: 1111 assigns a message to selected contacts, 1112 assigns one to a group, and 1113
 * edits an existing message. Callers use the matching static factory, which fills the argument
 * Bundle. onCreateDialog then reads the Bundle back, sets the title and text, and attaches the
 * save listener for that mode. The listeners read this fragment's package-visible fields and call
 * into the host, which must be a PersonalizedContactList.
 */
package com.zalneren.callsautoresponder.screen.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalneren.callsautoresponder.db.ContactsHandler;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;
import com.zalneren.logging.Logger;

/**
 * Dialog that used to save or edit contact.messages
 */

public class AssignMessageDialog extends DialogFragment {
    private long contactId; // use in edit mode
    /**
     * Read by AssignGroupMessageSaveListener and set only in group mode.
     */
    long groupId;
    /**
     * Read by AssignUpdateMessageSaveListener and set only in edit mode.
     */
    int messageId; // use for edit message
    private Context context;
    /**
     * Contact lookup keys passed on by AssignContactMessageSaveListener; set only in contacts
     * mode.
     */
    String[] contacts;
    /**
     * Shared by all three save listeners, which read its text when the positive button is clicked.
     */
    EditText messageInput;
    /**
     * Mode code taken from the arguments: 1111, 1112 or 1113. Any other value gives an empty title
     * and no positive button.
     */
    int type;


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (Logger.enabled) {
            Logger.debug("AssignPersonilizedMessageDialog", "AssignPersonilizedMessageDialog");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        context = getContext();
        Bundle dialogAttributes = getArguments();
        View view = getActivity().getLayoutInflater().inflate(LayoutRes.assign_personilized_message_dailog, null);
        messageInput = (EditText) view.findViewById(ViewIds.assign_message);
        String title = "";
        type = dialogAttributes.getInt("type");
        if (type == 1111) {
            // assign new message to contact
            contacts = dialogAttributes.getStringArray("contacts_lookup");
            String contactName = null;
            // Only exactly one contact gives a name to look up. With no contacts or with several,
            // contactName stays null and the generic wording is used; two lookup keys, for
            // example, produce the all-chosen-contacts title.
            if (contacts != null && contacts.length != 0 && contacts.length <= 1) {
                contactName = contacts[0];
            }
            if (TextUtils.isEmpty(contactName)) {
                contactName = getResources().getString(StringResources.all_choosed_contacts);
            } else {
                ContactsHandler db = ContactsHandler.getInstance(context);
                // Turns the single lookup key into the contact's display name for the title.
                contactName = db.getContactDisplayName(contactName);
            }
            // The title resource holds a "%s" placeholder, which is replaced literally rather than
            // formatted, with the contact or group name.
            title = getString(StringResources.assign_message_dialog_title).replace("%s", contactName);
            builder.setPositiveButton(StringResources.btn_ok, new AssignContactMessageSaveListener(this));
        } else if (type == 1112) {
            // assign new message to group
            groupId = dialogAttributes.getLong("group_id");
            String groupName = dialogAttributes.getString("group_name");
            title = getString(StringResources.assign_message_dialog_title).replace("%s", groupName);
            builder.setPositiveButton(StringResources.btn_ok, new AssignGroupMessageSaveListener
                    (this));
        } else if (type == 1113) {
            // edit message
            contactId = dialogAttributes.getLong("contact_id");
            String contactName = dialogAttributes.getString("display_name");
            messageId = dialogAttributes.getInt("message_id");
            String message = dialogAttributes.getString("personilized_message");
            // Edit mode fills in the current message text, so the user changes it instead of
            // retyping it.
            messageInput.setText(message);
            title = getString(StringResources.edit_message_dialog_title).replace("%s", contactName);
            builder.setPositiveButton(StringResources.btn_save, new AssignUpdateMessageSaveListener(this));
        }
        builder.setTitle(title);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setNegativeButton(StringResources.btn_cancel, new AssignMessageCancelListener
                (this));
        return builder.create();
    }

    public static AssignMessageDialog newForContacts(String[] selectedContacts) {
        AssignMessageDialog dialog = new AssignMessageDialog();
        Bundle dialogAttributes = new Bundle();
        dialogAttributes.putInt("type", 1111);
        dialogAttributes.putStringArray("contacts_lookup", selectedContacts);
        dialog.setArguments(dialogAttributes);
        return dialog;
    }

    /**
     * The group name is used only in the title; the id goes on to the save listener.
     */
    public static AssignMessageDialog newForGroup(long groupId, String groupName) {
        AssignMessageDialog dialog = new AssignMessageDialog();
        Bundle dialogAttributes = new Bundle();
        dialogAttributes.putInt("type", 1112);
        dialogAttributes.putLong("group_id", groupId);
        dialogAttributes.putString("group_name", groupName);
        dialog.setArguments(dialogAttributes);
        return dialog;
    }

    /**
     * contactId is stored in the arguments and in a field, while the save listener uses only
     * messageId and the new text.
     */
    public static AssignMessageDialog newForMessage(long contactId, String contactName, int
            messageId, String message) {
        AssignMessageDialog dialog = new AssignMessageDialog();
        Bundle dialogAttributes = new Bundle();
        dialogAttributes.putInt("type", 1113);
        dialogAttributes.putLong("contact_id", contactId);
        dialogAttributes.putString("display_name", contactName);
        dialogAttributes.putInt("message_id", messageId);
        dialogAttributes.putString("personilized_message", message);
        dialog.setArguments(dialogAttributes);
        return dialog;
    }
}
