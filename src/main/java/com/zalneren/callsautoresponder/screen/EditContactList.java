/*
 * Edits one contact list of a status. Rows come from an asynchronous query filtered by the status
 * id and list type from the launching intent, and are shown through a cursor adapter. Contacts and
 * groups are picked in other activities, and their results queue work in
 * AddContactGroupIntentService, which reports progress to a listener while a progress dialog is
 * shown. Every activity result ends in a requery so the list reflects the change. Delete mode,
 * driven by the base class, collects selected row ids and removes them from the contact list
 * table.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.db.ContactListProvider;
import com.zalneren.callsautoresponder.db.ContactListTable;
import com.zalneren.callsautoresponder.db.ContactsHandler;
import com.zalneren.callsautoresponder.service.AddContactGroupIntentService;
import com.zalneren.callsautoresponder.ui.CustomEditText;
import com.zalneren.logging.Logger;
import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

import java.util.ArrayList;

public class EditContactList extends BaseActivity {

    private static final String TAG = "EditContactList";

    /**
     * refreshAdapter swaps whatever cursor is held here into the adapter.
     */
    protected Cursor cursor = null;
    protected ContactQueryHandler queryHandler;
    private ContactCursorAdapter adapter;
    private ListView contactListView;
    /**
     * Both come from the intent with a default of 0. They filter the query, choose the title, and
     * are passed to the service and the group chooser.
     */
    private int statusId;
    private int listType;
    ContactsHandler contactsHandler;
    CustomEditText titleEdit;

    private Button addContactsButton;
    private Button addGroupButton;
    private Button cancelButton;
    private View topButtons;

    private void startContactQuery() {
        if (Logger.DEBUG) {
            Logger.info(TAG, "query: starting an async query");
        }

        // Query token 1 selects rows matching the status id and list type, sorted by name. The
        // result goes to queryHandler.
        queryHandler.startQuery(1, null, ContactListProvider.getContentUri(), ContactListTable.FULL_COLUMNS,
                ContactListTable.WHERE_STATUS_AND_TYPE, new String[]{String.valueOf(statusId), String.valueOf(listType)},
                ContactListTable.ORDER_BY_NAME);
    }

    @Override
    protected void reQuery() {

        if (Logger.DEBUG) {
            Logger.info(TAG, "reQuery: starting an async query");
        }
        // The handler is created if it is missing, so a requery also works when no handler has
        // been built yet.
        if (null == queryHandler) {
            queryHandler = new ContactQueryHandler(this, getContentResolver(), this);
        }
        startContactQuery();
    }

    final void refreshAdapter() {
		adapter.changeCursor(cursor);
	}

    protected ContactCursorAdapter createAdapter(){
        return new ContactCursorAdapter(this, appContext, cursor);
    }

    @Override
    protected boolean initialize(Bundle savedInstanceState) {

        Logger.info(TAG, "initialization EditContactList");
        contactsHandler = ContactsHandler.getInstance(appContext);

        setContentView(LayoutRes.contact_list);
        Intent intent = getIntent();
        statusId = intent.getIntExtra("status_id", 0);
        listType = intent.getIntExtra("list_type", 0);


        int iconRes = DrawableRes.ic_home_white;
        // List type 3 gets the sender title and list type 1 the emergency title. Any other type
        // gets -1.
        int titleRes = getTitleResource();
        initToolbarWithIcon(titleRes, iconRes, true);

        contactListView = (ListView) findViewById(ViewIds.contact_list);
        titleEdit = (CustomEditText) findViewById(ViewIds.message_title);

        addContactsButton = (Button) findViewById(ViewIds.adds_btn);
        addGroupButton = (Button) findViewById(ViewIds.add_group);
        cancelButton= (Button) findViewById(ViewIds.cancel_Button);
        topButtons = findViewById(ViewIds.top_buttons);

        contactListView.requestFocus();
        // The group button appears only when AppConfig allows adding groups.
        addGroupButton.setVisibility(AppConfig.canAddGroup(appContext) ? View.VISIBLE : View.GONE);
        setupClickListeners();

        // Setup the handler
        queryHandler = new ContactQueryHandler(this, getContentResolver(), this);

        // Prepare an empty adapter for contact entries list
        adapter = createAdapter();
        contactListView.setAdapter(adapter);
        startContactQuery();

        return true;
    }

    @Override
    protected void onPause() {
        // Dropping the listener and the dialog here means the service does not update a paused
        // screen; onResume restores both when work is still in progress.
        if (progressDialog!=null) {
            AddContactGroupIntentService.clearProgressListener();
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Hides the keyboard after 300 ms.
        handler.postDelayed(new HideKeyboardRunnable(this), 300);
        // restore progress dialog if exists
        int processType = AddContactGroupIntentService.getCurrentTask();
        if (Logger.DEBUG) {
            Logger.info(TAG, "onResume processType=" + processType);
        }
        // When getCurrentTask returns 2, the progress dialog and a new listener are restored. When
        // it returns 1, the service notification is cancelled.
        if (processType == 2) {
            showProgressDialog(1, StringResources.please_wait_title);
            // add new progress listener
            AddContactGroupIntentService.setProgressListener(new EditContactProgressListener(this));
        } else if (processType == 1) {
            AddContactGroupIntentService.cancelNotification(appContext);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        if (Logger.DEBUG) {
            Logger.info(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        }

        // Without result data nothing is handled, but the list is still requeried below.
        if (data!=null) {
            switch (requestCode) {

                case 10001:
                    // Contact picks are handled without checking resultCode. The chosen ids go to
                    // the service, and the status is then updated for its profile.
                    String [] contactIds = data.getStringArrayExtra("contactsIds");
                    showProgressDialog(1, StringResources.please_wait_title);
                    AddContactGroupIntentService.enqueueAddContactsToStatusList(appContext, statusId, listType, contactIds);
                    AddContactGroupIntentService.setProgressListener(new EditContactProgressListener(this));
                    StatusHandlerUtils.startUpdateStatusForProfile(false, appContext, statusId);
                    break;
                case 10002:
                    if (Logger.DEBUG) {
                        Logger.info(TAG, "onActivityResult PICK_GROUP");
                    }
                    if (resultCode == RESULT_OK) {
                        long groupId = data.getLongExtra("GroupId", -1);
                        // A missing GroupId reads as -1, so only ids of 0 or more start loading.
                        if (groupId > -1) {
                            showProgressDialog(1, StringResources.please_wait_title);
                            AddContactGroupIntentService.enqueueLoadContacts(appContext, groupId, "", "", statusId, listType);
                            AddContactGroupIntentService.setProgressListener(new EditContactProgressListener(this));
                        } else if (Logger.DEBUG) {
                            Logger.info(TAG, "Don't return groupId.");
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
        reQuery();
    }




    /**
     * Only list types 3 and 1 have a title; any other type returns -1.
     */
    private int getTitleResource() {

        int titleRes = -1;

        switch (listType)  {
            case 3:
                titleRes = StringResources.sender_list;
                break;
            case 1:
                titleRes = StringResources.emergency_list;
                break;
        }
        return titleRes;
    }

    private void setupClickListeners() {

        addContactsButton.setOnClickListener(new SaveClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener2(this));
        addGroupButton.setOnClickListener(new ActionClickListener(this));
    }

    @Override
    protected ArrayList<Long> getAllItemIds() {
        // The base class uses these ids as the full set of rows, for example when selecting
        // everything for deletion.
        return database.getContactListTable().getContactIdsList(statusId, listType);

    }

    final void pickFromContacts() {

        if (Logger.DEBUG) {
            Logger.info(TAG, "pickFromContacts");
        }
        Intent intent = new Intent(appContext, ContactsPickerActivity.class);
        startActivityForResult(intent, 10001);
    }

    final void openGroupChooser(){

        Intent intent = new Intent(appContext, GroupChooser.class);
        intent.putExtra("status_id", statusId);
        intent.putExtra("list_type", listType);
        startActivityForResult(intent, 10002);
    }

    private void deleteSelected() {

        if (Logger.DEBUG) {
            Logger.info(TAG, "delete list size=" + this.selectedItemIds.size());
        }
        // Deletes rows by the ids gathered in checkDeleteItem.
        database.getContactListTable().deleteContactsById(this.selectedItemIds);
    }

    @Override
    protected void onDeleteModeChanged(boolean deleteMode) {

        // Delete mode hides the top buttons and the cancel button, presumably so they do not
        // compete with the delete actions; leaving delete mode brings them back.
        if (deleteMode) {
            topButtons.setVisibility(View.GONE);
            this.cancelButton.setVisibility(View.GONE);
        } else {
            topButtons.setVisibility(View.VISIBLE);
            this.cancelButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void checkDeleteItem(int position, boolean isChecked) {

        if (Logger.DEBUG) {
            Logger.info(TAG, "checkDeleteItem position=" + position + " isChecked=" + isChecked);
        }
        long itemId = adapter.getItemId(position);
        // A negative id means the position has no row, so the item is ignored.
        if (itemId < 0) {

            if (Logger.DEBUG) {
                Logger.info(TAG, "checkDeleteItem null item");
            }
            return;
        }
        if (Logger.DEBUG) {
            Logger.info(TAG, "checkDeleteItem isChecked=" + isChecked +" position=" + position + " itemId=" + itemId);
        }

        if (isChecked) {

            // add to list
            if (!this.selectedItemIds.contains(itemId)) {
                this.selectedItemIds.add(itemId);
            }
        } else {
            // A long argument cannot become an int index, so this removes the matching id value
            // rather than a position.
            this.selectedItemIds.remove(itemId);
        }
    }


    @Override
    protected boolean processDelete() {

       // Always reports success to the base class after deleting.
       deleteSelected();
        return true;
    }
}
