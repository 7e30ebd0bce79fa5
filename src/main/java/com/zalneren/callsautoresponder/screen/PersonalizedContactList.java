/*
 * Edits the contacts attached to one status and list type, both read from the launching intent and
 * loaded through the shared DbHandler. New entries come from the contacts picker (behind the
 * contacts permission) or the group chooser; each result, like a tap on a row, opens an
 * AssignMessageDialog fragment. The dialog's choice comes back through startMessageThread,
 * setContactsMessage or setGroupMessage, which do the work on a thread, an AsyncTask or an intent
 * service respectively. In delete mode, checked row ids collect in selectedItemIds until
 * processDelete removes them, reloads the list and triggers a status update.
 */
package com.zalneren.callsautoresponder.screen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.data.BaseItem;
import com.zalneren.callsautoresponder.data.ContactData;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.screen.dialogs.AssignMessageDialog;
import com.zalneren.callsautoresponder.service.AddContactGroupIntentService;
import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;
import com.zalneren.logging.Logger;

import java.util.ArrayList;

/**
 * Ability to choose contacts for special message.
 */
public class PersonalizedContactList extends ListSelectedActivity {
    /**
     * List type from the intent (0 if absent); together with statusId it selects which rows are
     * loaded, counted and added.
     */
    int listType;
    private ListView contactListView;
    private Button addsButton;
    private Button addGroupButton;
    private Button cancelButton8;
    /**
     * Status the list belongs to; 0 when the intent has no extra.
     */
    private int statusId;
    DbHandler contactDatabase;

    private int getTitleId() {
        return StringResources.personalized_list;
    }

    /**
     * 4311 is the permission request code this screen handles; grant opens the picker, while
     * denial or an empty result array shows a snackbar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        if (Logger.enabled)
            Logger.log("PersonalizedContactList",
                    "onRequestPermissionsResult requestCode=" + requestCode);

        if (requestCode == 4311) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickFromContacts();
            } else {
                Snackbar.make(findViewById(android.R.id.content), StringResources.read_contacts_denied, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Order matters: the database handle must exist before initList, and the adapter must be
     * attached before loadItems fills it; the base initialize runs last.
     */
    @Override
    protected boolean initialize(Bundle savedInstanceState) {

        contactDatabase = DbHandler.getInstance(appContext);

        Intent currentIntent = getIntent();
        statusId = currentIntent.getIntExtra("status_id", 0);
        listType = currentIntent.getIntExtra("list_type", 0);
        setContentView(LayoutRes.contact_list);

        initToolbarWithIcon(getTitleId(), DrawableRes.ic_home_white, true);

        contactListView = (ListView) findViewById(ViewIds.contact_list);
        addsButton = (Button) findViewById(ViewIds.adds_btn);
        addGroupButton = (Button) findViewById(ViewIds.add_group);
        cancelButton8 = (Button) findViewById(ViewIds.cancel_Button);

        contactListView.requestFocus();

        // Uses the same row layout that getRowLayoutId reports, so both stay in step.
        selectedItems = new DeletableListAdapter(this, this, LayoutRes.simple_deleted_list_item);
        contactListView.setAdapter(selectedItems);
        contactListView.setEnabled(true);
        contactListView.setOnItemClickListener(new ItemClickListener(this));
        contactListView.setItemsCanFocus(true);

        initList(savedInstanceState);
        bindButtons();

        super.initialize(savedInstanceState);
        return true;
    }

    @Override
    protected int getRowLayoutId() {
        return LayoutRes.simple_deleted_list_item;
    }

    /**
     * Every return reloads the list, even when data is null and nothing else runs, so rows added
     * elsewhere show up.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (Logger.enabled)
            Logger.log("PersonalizedContactList", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        if (data != null) {
            switch (requestCode) {
                // contacts picked
                case 431:
                    // The contact pick is handled whenever data is present, without checking
                    // resultCode.
                    String[] contactIds = data.getStringArrayExtra("contactsIds");
                    AssignMessageDialog messageDialog = AssignMessageDialog.newForContacts(contactIds);
                    FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
                    fTransaction.add(messageDialog, null);
                    // commitAllowingStateLoss avoids the IllegalStateException that commit throws
                    // once state is saved; the dialog may be lost if the activity is then
                    // recreated.
                    fTransaction.commitAllowingStateLoss();
                    break;
                // group picked
                case 432:
                    if (Logger.enabled)
                        Logger.log("PersonalizedContactList", "onActivityResult PICK_GROUP");
                    if (resultCode == Activity.RESULT_OK) {
                        // A missing extra reads as -1, which the check below treats as no group.
                        long groupId = data.getLongExtra("GroupId", -1);
                        String groupTitle = data.getStringExtra("GroupName");
                        if (groupId > -1) {
                            AssignMessageDialog groupDialog = AssignMessageDialog.newForGroup(groupId, groupTitle);
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.add(groupDialog, null);
                            transaction.commitAllowingStateLoss();
                        } else {
                            if (Logger.enabled)
                                Logger.log("PersonalizedContactList", "Don't return groupId.");
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
        initList(null);
    }

    @Override
    public void onBackPressed() {
        if (deleteModeOn) {
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onListItemClick(BaseItem item) {
        // Rows are cast to ContactData, so the loaded items must be of that type; a null item does
        // nothing.
        if (item != null) {
            ContactData contactItem = (ContactData) item;
            AssignMessageDialog diag = AssignMessageDialog.newForMessage(contactItem.getContactId(), contactItem.getDisplayName(), contactItem.getKind(), contactItem.getPhoto());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(diag, null);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * A null bundle reloads from the database without restoring saved list state.
     */
    private void initList(Bundle bundle) {
        Logger.debug("PersonalizedContactList", "initList");
        loadItems(bundle, contactDatabase.getContacts(statusId, listType));
    }

    private void bindButtons() {
        addsButton.setOnClickListener(new ContactsPermissionListener(this));
        addGroupButton.setOnClickListener(new ContactListButtonListener(this));
        cancelButton8.setOnClickListener(new FinishClickListener3(this));
    }

    /**
     * Runs only after the contacts permission is granted, and is called from the permission
     * callback; the picker result arrives as request 431.
     */
    final void pickFromContacts() {
        if (Logger.enabled)
            Logger.log("PersonalizedContactList", "pickFromContacts");
        Intent contactPicker = new Intent(appContext, ContactsPickerActivity.class);
        startActivityForResult(contactPicker, 431);
    }

    /**
     * Passes status and list type on so the chooser can work in the same context; the result
     * arrives as request 432.
     */
    final void pickFromGroups() {
        if (Logger.enabled)
            Logger.log("PersonalizedContactList", "pickFromGroups");
        Intent groupPicker = new Intent(appContext, GroupChooser.class);
        groupPicker.putExtra("status_id", statusId);
        groupPicker.putExtra("list_type", listType);
        startActivityForResult(groupPicker, 432);
    }

    /**
     * Clears the single selection, reloads the list and then asks for the status to be refreshed,
     * since the stored list has changed.
     */
    private void deleteSelectedContacts() {
        contactDatabase.getContactListTable().deleteContactsById(selectedItemIds);
        selectedId = -1;

        initList(null);
        StatusHandlerUtils.startUpdateStatusForProfile(false, appContext, statusId);
    }

    /**
     * The add and cancel buttons hide while delete mode is on and come back when it ends.
     */
    @Override
    protected void onDeleteModeChanged(boolean changed) {
        if (Logger.enabled)
            Logger.log("PersonalizedContactList", "onTurnDeleteMode toOn=" + changed);
        super.onDeleteModeChanged(changed);
        if (changed) {
            addsButton.setVisibility(View.GONE);
            cancelButton8.setVisibility(View.GONE);
        } else {
            addsButton.setVisibility(View.VISIBLE);
            cancelButton8.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Negative ids from the adapter are ignored, adding is skipped when the id is already present
     * so it appears at most once, and unchecking a missing id changes nothing.
     */
    @Override
    protected void checkDeleteItem(int pos, boolean checked) {
        if (Logger.enabled)
            Logger.log("PersonalizedContactList", "checkDeleteItem position=" + pos + " isChecked=" + checked);
        long id = selectedItems.getItemId(pos);

        if (id < 0) {
            if (Logger.enabled)
                Logger.log("PersonalizedContactList", "checkDeleteItem null item");
            return;
        }

        if (Logger.enabled)
            Logger.log("PersonalizedContactList", "checkDeleteItem isChecked=" + checked + " position=" + pos + " itemId=" + id);

        if (checked) {
            if (!selectedItemIds.contains(id)) {
                selectedItemIds.add(id);
            }
        } else {
            // The long is boxed, so the entry is removed by value, not by position.
            selectedItemIds.remove(id);
        }
    }

    /**
     * Reads ids straight from the table for this status and list type, not from the adapter.
     */
    @Override
    protected ArrayList<Long> getAllItemIds() {
        if (Logger.enabled)
            Logger.log("PersonalizedContactList", "getSelectedAllIds ");

        return contactDatabase.getContactListTable().getContactIdsList(statusId, listType);
    }

    @Override
    protected void reQuery() {
        initList(null);
    }

    @Override
    protected boolean processDelete() {
        if (Logger.enabled)
            Logger.log("PersonalizedContactList", "processDelete");
        deleteSelectedContacts();
        return true;
    }

    /**
     * AssignRunnable runs on a new plain thread, off the UI thread; nothing here waits for it.
     */
    public void startMessageThread(final int messageId, final String message) {
        new Thread(new AssignRunnable(this, messageId, message)
        ).start();
    }

    public void setContactsMessage(final String[] ids, final String message) {
        if (Logger.enabled)
            Logger.log("PersonalizedContactList", "doDialogSetContactsMessageClick");
        // The AsyncTask gets statusId so the message is stored for this status.
        new AssignMessageAsyncTask(this, statusId, ids, message).execute();
    }

    /**
     * Shows progress dialog 1 and then queues the service with the fixed list type 2; the progress
     * listener is set after queuing.
     */
    public void setGroupMessage(final long groupId, final String groupTitle) {
        Logger.log("PersonalizedContactList", "doDialogSetGroupMessageClick");
        showProgressDialog(1, StringResources.please_wait_title);
        AddContactGroupIntentService.enqueueAssignMessage(this, groupId, statusId, 2, groupTitle);
        AddContactGroupIntentService.setProgressListener(new ProgressListener2(this));
    }

    @Override
    protected void onListCursorLoaded() {

    }

    @Override
    protected boolean hasDeleteCheckBox() {
        // The rows on this screen get the delete checkbox.
        return true;
    }

}
