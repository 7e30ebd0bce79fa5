/*
 * Shows the members of one contacts group and lets the user add, import, export and delete them.
 * initialize reads the group's id, name and account from intent extras, wires the buttons, adapter
 * and query handler, and then starts an asynchronous query of the contacts provider. The rows
 * reach the list through onListCursorLoaded, which hands listCursor to the adapter. Long work is
 * queued on AddContactGroupIntentService. The activity attaches a progress or result listener and
 * a dialog, drops them in onPause, and re-attaches them in onResume according to the service's
 * current task code.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zalneren.resources.ArrayResources;
import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;
import com.zalneren.callsautoresponder.data.BaseItem;
import com.zalneren.callsautoresponder.db.ContactsHandler;
import com.zalneren.callsautoresponder.screen.dialogs.ChooseAddContactTypeDialog;
import com.zalneren.callsautoresponder.service.AddContactGroupIntentService;
import com.zalneren.callsautoresponder.files.ScheduleUtils;
import com.zalneren.logging.Logger;

import java.util.ArrayList;

public class GroupContactsActivity  extends ListSelectedActivity {

	private ListView contactListView;
	ContactCursorAdapter2 contactAdapter;
	private ListQueryHandler queryHandler;
	/**
	 * Stays -1 when the intent has no "groupId" extra, so the query then looks for
	 * GROUP_ROW_ID=-1.
	 */
	long groupId = -1;
	private String groupName;
	private String accountName;
	private String accountType;
	private String groupSourceId;
	ContactsHandler contactGroupDao;
	private Button addContactsButton;
	private Button exportContactsButton;
	/**
	 * The import outcome shown by buildImportResultMessage: a success count plus three id lists,
	 * where null and empty lists are both skipped.
	 */
	int importOkCount = 0;
	ArrayList<Integer> invalidIds;
	ArrayList<Integer> duplicateIds;
	ArrayList<Integer> errorIds;
	private View topButtons;
	private View bottomButtons;
	
	/**
	 * Runs the finisher through runOnUiThread, so the caller may be on any thread.
	 */
	protected void onContactsDeleted() {
		runOnUiThread(new ContactsDeleteFinisher(this));
	}
	
	@Override
	protected void onListCursorLoaded() {
		contactAdapter.changeCursor(listCursor);
	}

	@Override
	protected void onListItemClick(BaseItem item) {
		if (Logger.enabled) Logger.log("GroupContactsActivity", "onListItemClick selectedItemId=" + selectedId);
	}
	
	/**
	 * The base class toggles the cancel button. Here the top row gives way to the bottom row while
	 * at least one item is checked, and comes back when none are.
	 */
	@Override
	protected void onDeleteModeChanged(boolean hasItems) {
		super.onDeleteModeChanged(hasItems);
		if (hasItems) {
			topButtons.setVisibility(View.GONE);
			bottomButtons.setVisibility(View.VISIBLE);
		} else {
			topButtons.setVisibility(View.VISIBLE);
			bottomButtons.setVisibility(View.GONE);
		}
	}

	/**
	 * Only opens the delete-type dialog and returns false. The deletion itself follows from the
	 * option picked in that dialog.
	 */
	@Override
	protected boolean processDelete() {
		showDeleteTypeDialog();
		return false;
	}

	/**
	 * super.initialize must come after setContentView, because the base class looks up the cancel
	 * button in the inflated layout.
	 */
	@Override
	protected boolean initialize(Bundle savedInstanceState) {
		activity = this;
		setContentView(LayoutRes.contact_list);

		Intent intent = getIntent();
		groupId = intent.getLongExtra("groupId", -1);
		groupName = intent.getStringExtra("groupName");
		accountName = intent.getStringExtra("accountName");
		accountType = intent.getStringExtra("accountType");
		initToolbar(-1, groupName, DrawableRes.ic_home_white, true, true);
		
		if (Logger.enabled) Logger.log("GroupContactsActivity", "initialization groupId=" + groupId
				+ " groupName=" + groupName + " groupSourceId=" + groupSourceId);

		final View bottomButtons = findViewById(ViewIds.bottom_buttons);
		addContactsButton = (Button) findViewById(ViewIds.adds_btn);
		exportContactsButton = (Button) findViewById(ViewIds.add_group);
		topButtons = findViewById(ViewIds.top_buttons);
		this.bottomButtons = findViewById(ViewIds.bottom_buttons);
		
		// The bottom row starts hidden and appears only when onDeleteModeChanged reports checked
		// items.
		bottomButtons.setVisibility(View.GONE);
		addContactsButton.setText(StringResources.btn_add_contacts);
		exportContactsButton.setText(StringResources.btn_export_contacts);
		addContactsButton.setOnClickListener(new GroupActionClickListener(this));
		exportContactsButton.setOnClickListener(new GroupSecondActionClickListener(this));
		
		// The delete option labels are loaded once here so the delete dialog and its listener can
		// read them from fields.
		deleteTypes = getResources().getStringArray(ArrayResources.delete_contacts_types);
		deleteFromGroupText = getResources().getString(StringResources.delete_type_from_one_group);
		deleteFromAllGroupsText = getResources().getString(StringResources.delete_types_from_all_groups);
		deleteFromContactsText = getResources().getString(StringResources.delete_types_from_contact_list);

		queryHandler = new ListQueryHandler(this, appContext, this);
		contactListView = (ListView) findViewById(ViewIds.contact_list);
		contactAdapter = new ContactCursorAdapter2(this, appContext);
		contactListView.setAdapter(contactAdapter);

		contactGroupDao = ContactsHandler.getInstance(appContext);

		contactListView.setOnItemClickListener(new ContactItemClickListener(this));
		// Keeps row children from taking focus, so taps reach the list's item click listener.
		contactListView.setItemsCanFocus(false);
		
		// Must run before queryGroupContacts, after all views and the adapter exist.
		super.initialize(savedInstanceState);

		queryGroupContacts();

		return true;
	}
	
	/**
	 * Detaches the service's progress listener and dismisses the dialog, so the service does not
	 * report into a paused screen. onResume re-attaches them if the task is still running.
	 */
	@Override
	protected void onPause() {
		if (Logger.enabled) Logger.log("GroupContactsActivity", "onPause");
		if (progressDialog != null) {
			AddContactGroupIntentService.clearProgressListener();
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onPause();
	}
	
	/**
	 * The service's task code picks the UI. Code 1 means nothing runs, so only the notification is
	 * cleared. Code 4 matches the listener set after picking contacts (value 10). Code 6 matches
	 * exportContacts (value 20). Code 5 matches a CSV import, which waits on a result listener.
	 * Any other code changes nothing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		int processType = AddContactGroupIntentService.getCurrentTask();
		if (Logger.enabled) Logger.log("GroupContactsActivity", "onResume processType=" + processType);
		if (processType == 1) {
			 AddContactGroupIntentService.cancelNotification(appContext);
			if (Logger.enabled) Logger.log("GroupContactsActivity", "No background process. Remove notification.");
		} else if (processType == 4) {
			AddContactGroupIntentService.setProgressListener(new CustomProgressListener(this, 10));
			showProgressDialog(1, StringResources.adding_contacts_to_group_process);
		} else if (processType == 6) {
			AddContactGroupIntentService.setProgressListener(new CustomProgressListener(this, 20));
			showProgressDialog(1, StringResources.adding_contacts_to_group_process);
		} else if (processType == 5) {
			AddContactGroupIntentService.setProcessListener(new ProcessResultListener(this));
			showProgressDialog(0, StringResources.please_wait_title);
		} 
	}

	/**
	 * Ids come from ContactsHandler for groupId, not from the loaded cursor.
	 */
	@Override
	protected ArrayList<Long> getAllItemIds() {
		return contactGroupDao.getContactIdsOfGroup(groupId);
	}

	final void showAddContactTypeDialog() {
		ChooseAddContactTypeDialog dialog = new ChooseAddContactTypeDialog(this, accountName, accountType, groupId);
		dialog.show(getSupportFragmentManager(), "chooseaddcontacttypedialog");
	}

	/**
	 * Queues the export first, then attaches the progress listener and dialog that show its
	 * progress.
	 */
	final void exportContacts() {
		if (Logger.enabled) Logger.log("GroupContactsActivity", "exportContacts groupId=" + groupId + " groupName=" + groupName);
		AddContactGroupIntentService.enqueueExportGroupContacts(appContext, groupId, groupName, accountName, accountType);
		AddContactGroupIntentService.setProgressListener(new CustomProgressListener(this, 20));
		showProgressDialog(1, StringResources.adding_contacts_to_group_process);
	}

	private void queryGroupContacts() {
		// Selects Data rows that are group memberships pointing at groupId, whose contact is in a
		// visible group. The long groupId is concatenated directly, so it needs no quoting.
		final StringBuilder where = new StringBuilder();
		where.append(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID
				+ "=" + groupId + " AND "
				+ ContactsContract.Data.MIMETYPE + "='"
				+ ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
				+ "' AND "
				+ ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1");

		final String[] projection = { ContactsContract.Data._ID,
				ContactsContract.CommonDataKinds.GroupMembership.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID };
		// The query uses token 1, no cookie and no selection args. Rows are sorted by upper-cased
		// display name with localized collation, so names compare case-insensitively.
		queryHandler.startQuery(1,
				null,
				ContactsContract.Data.CONTENT_URI, 
				projection, 
				where.toString(),
				null, 
				"Upper(" + ContactsContract.Data.DISPLAY_NAME
				+ ") COLLATE LOCALIZED ASC");
	}

	String[] deleteTypes;
	String deleteFromGroupText;
	String deleteFromAllGroupsText;
	String deleteFromContactsText;
	
	/**
	 * Lists deleteTypes as plain items, and GroupActionDialogListener acts on the chosen index.
	 */
	private void showDeleteTypeDialog() {
		if (Logger.enabled) Logger.log("GroupContactsActivity", "showChooseDeleteTypeDialog");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(deleteTypes, new GroupActionDialogListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Shows the combined import message with a single close button.
	 */
	final void showImportResult() {
		StringBuilder msg = buildImportResultMessage();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(StringResources.import_file_result_title);
		builder.setMessage(msg.toString());
		builder.setPositiveButton(StringResources.btn_close, new DialogCancelListener(this));
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Builds up to four sections in a fixed order: ok count, invalid, duplicate, then error ids.
	 * Each template's "%s" is replaced by the count or by the comma-joined ids; for example,
	 * invalidIds [3,7,12] gives "3,7,12". The shared ids buffer is emptied after each section so
	 * lists don't run together. If every part is zero or empty, the message is empty.
	 */
	private StringBuilder buildImportResultMessage() {
		StringBuilder msg = new StringBuilder();
		StringBuilder ids = new StringBuilder();
		if (importOkCount > 0) {
			msg.append(getString(StringResources.import_file_result_msg_ok).replace("%s", String.valueOf(importOkCount)));
		}
		if (invalidIds != null && invalidIds.size() > 0) {
			String text = getString(StringResources.import_file_result_msg_bad_data);
			for (int i = 0; i < invalidIds.size(); i++) {
				ids.append(invalidIds.get(i));
				if (i < invalidIds.size() - 1) {
					ids.append(",");
				}
			}
			msg.append(text.replace("%s", ids.toString()));
			ids.delete(0, ids.length());
		}
		if (duplicateIds != null && duplicateIds.size() > 0) {
			String text = getString(StringResources.import_file_result_msg_duplicate);
			for (int i = 0; i < duplicateIds.size(); i++) {
				ids.append(duplicateIds.get(i));
				if (i < duplicateIds.size() - 1) {
					ids.append(",");
				}
			}
			msg.append(text.replace("%s", ids.toString()));
			ids.delete(0, ids.length());
		}
		if (errorIds != null && errorIds.size() > 0) {
			String text = getString(StringResources.import_file_result_msg_error);
			for (int i = 0; i < errorIds.size(); i++) {
				ids.append(errorIds.get(i));
				if (i < errorIds.size() - 1) {
					ids.append(",");
				}
			}
			msg.append(text.replace("%s", ids.toString()));
			ids.delete(0, ids.length());
		}
		if (Logger.enabled) Logger.log("GroupContactsActivity", "import result message : " + msg);
		return msg;
	}

	/**
	 * Request 3 accepts only a file whose ScheduleUtils.getFileName value equals "csv"; any other
	 * value shows error dialog 26. Request 2 queues the picked "contactsIds" and returns before
	 * reQuery. Request 1 only logs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Logger.enabled) Logger.log("GroupContactsActivity", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);

		// Any request that does not return early falls through to reQuery, which
		// re-queries the list.
		switch (requestCode) {
			case 3: {
				if (resultCode == RESULT_OK) {
					// data is assumed non-null whenever the result is RESULT_OK.
					Uri fileUri = data.getData();
					if (Logger.enabled) Logger.log("GroupContactsActivity", "REQUEST_CODE_IMPORT_CONTACT fileUri=" + fileUri.toString());
					String extension = ScheduleUtils.getFileName(appContext, fileUri);
					if ("csv".equals(extension)) {
						if (Logger.enabled) Logger.log("GroupContactsActivity", "fileUri=" + fileUri);
						AddContactGroupIntentService.enqueueImportContacts(appContext, 
								accountName, accountType, groupId, groupName, fileUri);
						AddContactGroupIntentService.setProcessListener(new ProcessResultListener(this));
						showProgressDialog(0, StringResources.adding_contacts_to_group_process);
					} else {
						showMessageDialogWithClose(26, StringResources.error, 
								StringResources.err_wrong_file_type);
					}
				}
			}break;
			case 1: {
				if (resultCode == RESULT_OK) {
					if (Logger.enabled) Logger.log("GroupContactsActivity", "Contact added sucessfully");
				}
			}break;
			case 2: {
				if (resultCode == RESULT_OK) {
					String[] selectedIds = data.getStringArrayExtra("contactsIds");
					AddContactGroupIntentService.enqueueAddContactsToGroup(appContext, 
							groupId, groupName, accountName, accountType, selectedIds);
					AddContactGroupIntentService.setProgressListener(new CustomProgressListener(this, 10));
					showProgressDialog(1, StringResources.adding_contacts_to_group_process);
					return;
				}
			}break;
		}
		reQuery();
	}

	@Override
	protected void reQuery() {
		queryGroupContacts();
	}
	
	/**
	 * Negative adapter ids are ignored. The contains check keeps each id in selectedItemIds at
	 * most once.
	 */
	@Override
	protected void checkDeleteItem(int position, boolean isChecked) {
		if (Logger.enabled) Logger.log("GroupContactsActivity", "checkDeleteItem position=" + position + " isChecked=" + isChecked);
		final long itemId = contactAdapter.getItemId(position);
		if (itemId < 0) {
			if (Logger.enabled) Logger.log("GroupContactsActivity", "checkDeleteItem null item");
			return;
		}
		if (Logger.enabled) Logger.log("GroupContactsActivity", "checkDeleteItem isChecked=" + isChecked
				+ " position=" + position + " itemId=" + itemId);
		if (isChecked) {
			if (!selectedItemIds.contains(itemId)) {
				selectedItemIds.add(itemId);
			}
		} else {
			selectedItemIds.remove(itemId);
		}
	}

	/**
	 * Drops the static-style activity reference and the import lists before the base teardown.
	 */
	@Override
	protected void onDestroy() {
		activity = null;
		invalidIds = null;
		duplicateIds = null;
		errorIds = null;
		super.onDestroy();
	}
}
