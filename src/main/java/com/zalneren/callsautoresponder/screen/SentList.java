/*
 * Shows the log of sent messages in one of two modes, chosen from the intent extras. The summary
 * mode queries the provider's content URI with no arguments and lets rows be clicked. The detail
 * mode, used when both a profile id and a run id arrive, queries the details URI for that pair. A
 * context menu on a row deletes it or resends failed messages, then queries again. Export goes
 * through a file-name dialog into ExportLogsIntentService, whose progress listener is attached on
 * resume and dropped on pause. The static refreshScreen reaches the last resumed screen and posts
 * a refresh onto the UI thread.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.SentData;
import com.zalneren.callsautoresponder.db.ContactsHandler;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.db.SendingMessagesTable;
import com.zalneren.callsautoresponder.db.SentListContentProvider;
import com.zalneren.callsautoresponder.service.ExportLogsIntentService;
import com.zalneren.logging.Logger;
import com.zalneren.resources.ColorRes;
import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.MenuRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

import java.sql.Date;
import java.util.ArrayList;

public class SentList extends BaseActivity {

    /**
     * True only when both the profile_id and run_id extras are non-negative. It picks the query,
     * the delete and resend calls, and the resend wording.
     */
    boolean isDetailLog = false;
    /**
     * -1 means the extra was absent; the same holds for runId.
     */
    private long profileId = -1;
    private int runId = -1;

    private ListView listView;

    SentListAdapter adapter;

    protected SentListQueryHandler queryHandler;

    DbHandler database3;
    ContactsHandler contactsHandler;

    /**
     * Points at the last resumed screen so the static refreshScreen can ask it to refresh.
     * It is null when no screen is registered.
     */
    static SentList currentInstance;

    private Button exportButton;
    private Button cancelButton;

    /**
     * updateCursor hands this cursor to the adapter, and onDestroy closes it. It is still null
     * when setupList creates the adapter, so the list starts empty until a query result arrives.
     */
    Cursor cursor = null;

    /**
     * onContextItemSelected compares menu titles with this text, so it must be the same string
     * resource that onCreateContextMenu adds for the current mode.
     */
    private String resendErrorText;

    private String pendingText = null;
    boolean is24HourFormat;
    Date currentDate;

    private EditText fileNameInput;

    /**
     * The row highlighted while its context menu is open. Non-null tells onContextMenuClosed to
     * query again and restore the background.
     */
    private View rootView;

    @Override
    protected void onPositiveDialogClick(int resId) {
        // Dialog id 31 opens the export file-name dialog; every other id is left to the base
        // class.
        if (resId == 31) {
            showExportDialog();
        } else {
            super.onPositiveDialogClick(resId);
        }
    }

    @Override
    protected boolean initialize(Bundle savedInstanceState) {
        setContentView(LayoutRes.sent_list);

        initToolbarWithIcon(StringResources.sent_list_title, DrawableRes.ic_home_white, true);

        database3 = DbHandler.getInstance(appContext);
        contactsHandler = ContactsHandler.getInstance(appContext);
        is24HourFormat = DateFormat.is24HourFormat(appContext);
        currentDate = new Date(System.currentTimeMillis());

        queryHandler = new SentListQueryHandler(this, this.getContentResolver(), this);

        deleteModeOn = false;

        Intent intent = getIntent();
        profileId = intent.getLongExtra("profile_id", -1);
        runId = intent.getIntExtra("run_id", -1);

        // A profile id together with a run id selects the detailed log of a single run
        isDetailLog = profileId > -1 && runId > -1;
        if (Logger.enabled) {
            Logger.log("SentList", "initialization profileId=" + profileId + " runId=" + runId + " isDetailLog=" + isDetailLog);
        }

        listView = (ListView) findViewById(ViewIds.list);
        exportButton = (Button) findViewById(ViewIds.export_btn);
        cancelButton = (Button) findViewById(ViewIds.cancelButton);

        // The singular wording is used in detail mode, where one message is resent, and the plural
        // in summary mode.
        resendErrorText = appContext.getResources().getString(isDetailLog ? StringResources.resend_error_message : StringResources.resend_error_messages);

        setupList();

        setupButtons();

        // The checkbox key given at creation is the same preference key read in
        // needShowActivateDescrDialog, so ticking it suppresses the dialog from then on.
        if (needShowActivateDescrDialog()) {
            showActivateDescrDialog();
        }

        return true;
    }

    private boolean needShowActivateDescrDialog() {
        boolean dontShowActivateDescription = settings.getBoolean("dont_show_sent_list_activate_descr", false);
        if (Logger.enabled) {
            Logger.log("SentList", "needShowActivateDescrDialog dontShowActivateDescription=" + dontShowActivateDescription);
        }
        return !dontShowActivateDescription;
    }

    private void showActivateDescrDialog() {
        if (Logger.enabled) {
            Logger.log("SentList", "showActivateDescrDialog");
        }

        MessageDialog messageDialog = MessageDialog.newInstanceWithCheckbox(77, StringResources.info_title, StringResources.sent_list_activate_description,
                StringResources.btn_ok, "dont_show_sent_list_activate_descr");
        messageDialog.show(getSupportFragmentManager(), "activate_description");
    }

    private void setupButtons() {
        // The export button exists only when the import/export feature is available; the cancel
        // button is always wired.
        if (AppConfig.hasImportExport(appContext)) {
            exportButton.setVisibility(View.VISIBLE);
            exportButton.setOnClickListener(new SentListExportClickListener(this));
        } else {
            exportButton.setVisibility(View.GONE);
        }

        cancelButton.setOnClickListener(new SentListCancelClickListener(this));
    }

    @Override
    protected void onDeleteModeChanged(boolean on) {
        if (Logger.enabled) {
            Logger.log("SentList", "onTurnDeleteMode toOn=" + on);
        }

        // Export visibility is touched only when the feature is available, so it stays GONE
        // otherwise in both branches.
        if (on) {
            cancelButton.setVisibility(View.GONE);
            if (AppConfig.hasImportExport(appContext)) {
                exportButton.setVisibility(View.GONE);
            }
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            if (AppConfig.hasImportExport(appContext)) {
                exportButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected boolean processDelete() {
        // isDetailLog is passed along because the selected ids come from different queries in the
        // two modes; see getAllItemIds.
        database3.getSendingMessagesTable().deleteSentMessages(selectedItemIds, isDetailLog);
        return true;
    }

    private void setupList() {
        adapter = createAdapter();

        listView.setAdapter(adapter);

        // Rows are clickable only in summary mode; detail rows respond to the context menu alone.
        if (!isDetailLog) {
            listView.setOnItemClickListener(new SentListItemClickListener(this));
        }

        // The adapter is already attached with a null cursor, so the async result can simply
        // replace it.
        queryData();

        this.registerForContextMenu(listView);
    }

    /**
     * Always uses token 0 and no cookie. The selection is null in both modes. In detail mode the
     * two arguments go in profileId, runId order, the same pair getAllItemIds uses with
     * detailsQuery.
     */
    private void queryData() {
        if (Logger.enabled) {
            Logger.log("SentList", "query: starting an async query isDetailLog=" + isDetailLog);
        }
        String[] projection;

        if (isDetailLog) {
            projection = SendingMessagesTable.ALL_COLUMNS;
            queryHandler.startQuery(0, null, SentListContentProvider.getDetailsUri(),
                    projection,
                    null, new String[]{String.valueOf(profileId), String.valueOf(runId)}, null);
        } else {
            projection = null;
            queryHandler.startQuery(0, null, SentListContentProvider.getContentUri(),
                    projection,
                    null, null, null);
        }
    }

    @Override
    protected void reQuery() {
        if (Logger.enabled) {
            Logger.log("SentList", "reQuery: starting an async query");
        }

        // The handler is rebuilt if it was cleared, so a requery never runs on null.
        if (queryHandler == null) {
            queryHandler = new SentListQueryHandler(this, getContentResolver(), this);
        }
        queryData();
    }

    /**
     * Hands the freshly loaded cursor to the list adapter.
     */
    final void updateCursor() {
        adapter.changeCursor(cursor);
    }

    /**
     * Protected so a subclass can supply its own adapter; it is called once from setupList.
     */
    protected SentListAdapter createAdapter() {
        return new SentListAdapter(this, appContext, cursor);
    }

    /**
     * position is a list position. Checking a row adds its id to selectedItemIds and unchecking
     * removes it. A failed lookup or a null row leaves the selection unchanged.
     */
    @Override
    protected void checkDeleteItem(int position, boolean isChecked) {
        SentData sent = null;
        try {
            sent = (SentData) adapter.getItem(position);
        } catch (Exception e) {
            if (Logger.enabled) {
                Logger.log("SentList", "checkDeleteItem exception : " + e.getMessage());
            }
        }
        if (sent == null) {
            if (Logger.enabled) {
                Logger.log("SentList", "checkDeleteItem NULL data");
            }
            return;
        }

        if (Logger.enabled) {
            Logger.log("SentList", "deleteCheckBox.onCheckedChanged isChecked=" + isChecked + " profileId=" + sent.getProfileId() + " runId=" + sent.getRunId());
        }

        if (isChecked) {
            // The contains check keeps the id from being added twice when the same row is checked
            // again.
            if (!selectedItemIds.contains((long) sent.getId())) {
                selectedItemIds.add((long) sent.getId());
            }
        } else {
            // The long cast boxes to Long, so remove(Object) drops the matching id instead of
            // treating it as an index.
            selectedItemIds.remove((long) sent.getId());
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        if (Logger.enabled) {
            Logger.log("SentList", "onCreateContextMenu id=" + view.getId());
        }

        AdapterContextMenuInfo contextMenuInfo = (AdapterContextMenuInfo) menuInfo;
        int listPosition = contextMenuInfo.position;
        SentData sent = (SentData) adapter.getItem(listPosition);
        // Kept so that onContextMenuClosed can restore this row's background.
        rootView = contextMenuInfo.targetView;
        contextMenuInfo.targetView.setBackgroundColor(getResources().getColor(ColorRes.selected_light_bg));

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuRes.sent_item_menu, menu);
        // In detail mode only a message with status 3 or 4 gets the resend item. In summary mode a
        // run gets it when it has any error or canceled messages.
        if (isDetailLog) {
            if (sent.getStatus() == 3 || sent.getStatus() == 4) {
                menu.add(StringResources.resend_error_message);
            }
        } else {
            if (sent.getErrorCount() > 0 || sent.getCanceledCount() > 0) {
                menu.add(StringResources.resend_error_messages);
            }
        }
    }

    final void showExportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringResources.enter_file_name_title);

        LayoutInflater inflater = getLayoutInflater();
        View linearLayout = inflater.inflate(LayoutRes.export_file_dialog, null);
        TextView messageText = (TextView) linearLayout.findViewById(ViewIds.message_with_link);

        String linkString = getResources().getString(StringResources.enter_file_name_link_text);
        String hrefString = getResources().getString(StringResources.enter_file_name_href);
        final SentListLinkSpan span = new SentListLinkSpan(this, hrefString);

        // The link text comes last, so the span covers the final linkString.length() characters.
        // For example, description "Abc" plus two spaces plus "link" is 9 characters, and the span
        // covers 5 to 9.
        final SpannableStringBuilder ssb = new SpannableStringBuilder()
                .append(getResources().getString(StringResources.enter_file_name_descr))
                .append("  ")
                .append(linkString);

        ssb.setSpan(span, ssb.length() - linkString.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        messageText.setText(ssb);
        messageText.setLinksClickable(true);
        // Without LinkMovementMethod the span would not receive taps.
        messageText.setMovementMethod(LinkMovementMethod.getInstance());

        // Stored for doExport, which reads it, so the dialog must have been shown first.
        fileNameInput = (EditText) linearLayout.findViewById(ViewIds.enter_file_name_et);

        builder.setView(linearLayout);
        builder.setPositiveButton(StringResources.btn_export, new SentListExportConfirmListener(this));
        builder.setNegativeButton(StringResources.btn_cancel, new SentListDismissListener(this));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    final void doExport() {
        final String fileName = fileNameInput.getText().toString();

        // The mode and the profile and run ids are passed so the service can export either one run
        // or the whole summary.
        ExportLogsIntentService.enqueueExportLogs(appContext, fileName, isDetailLog, profileId, runId);
        // The listener is set after enqueueing, and the progress dialog uses id 1.
        ExportLogsIntentService.setProgressListener(new SentListProgressListener(this));
        showProgressDialogCancelable(1, StringResources.adding_contacts_to_group_process, true);
        sendTrackEvent("export_action", isDetailLog ? "details_export" : "full_export", "sucess");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10 refreshes the list after the started screen returns, whatever its result.
        if (requestCode == 10) {
            postRefresh();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (Logger.enabled) {
            Logger.log("SentList", "onRequestPermissionsResult requestCode=" + requestCode);
        }
        if (requestCode == 19) {
            // An empty result array or a denial skips the export; permission request 19 exports
            // only when granted.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doExport();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        if (Logger.enabled) {
            Logger.log("SentList", "onResume");
        }

        super.onResume();

        // Set on every resume, so refreshScreen targets the screen most recently in front.
        currentInstance = this;

        // onPause dropped the listener and dialog, so a still-running export gets them back here.
        if (ExportLogsIntentService.isInProgress()) {
            ExportLogsIntentService.setProgressListener(new SentListProgressListener(this));
            showProgressDialogCancelable(1, StringResources.adding_contacts_to_group_process, true);
        }
    }

    @Override
    protected void onPause() {
        if (Logger.enabled) {
            Logger.log("SentList", "onPause");
        }

        // A non-null dialog means a listener is attached; both are cleared together and the field
        // is nulled so the next resume starts fresh.
        if (progressDialog != null) {
            ExportLogsIntentService.clearProgressListener();
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Only the summary screen clears the static reference on destroy.
        if (!isDetailLog) {
            if (Logger.enabled) {
                Logger.log("SentList", "clear activity instance");
            }
            currentInstance = null;
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        super.onDestroy();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        if (Logger.enabled) {
            Logger.log("SentList", "onContextItemSelected id=" + menuItem.getItemId());
        }
        AdapterContextMenuInfo contextMenuInfo = (AdapterContextMenuInfo) menuItem.getMenuInfo();
        // The highlight set in onCreateContextMenu is undone before acting.
        contextMenuInfo.targetView.setBackgroundResource(ColorRes.light_bg);
        SentData sent = (SentData) adapter.getItem(contextMenuInfo.position);
        if (menuItem.getItemId() == ViewIds.delete) {
            // Detail mode deletes one message by id; summary mode deletes every message of the
            // row's profile run.
            if (isDetailLog) {
                deleteSentById(sent.getId());
            } else {
                deleteSentByRun(sent.getProfileId(), sent.getRunId());
            }

            reQuery();
            return true;
        } else if (menuItem.getTitle().equals(resendErrorText)) {
            if (isDetailLog) {
                resendErrorMessage(sent.getId(), sent.getProfileId());
            } else {
                resendErrorMessages(sent.getProfileId(), sent.getRunId());
            }
            return true;
        } else {
            return super.onContextItemSelected(menuItem);
        }
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        // The null check makes this run once per opened menu; clearing rootView prevents a second
        // restore.
        if (rootView != null) {
            reQuery();
            rootView.setBackgroundResource(ColorRes.light_bg);
            rootView = null;
        }
        super.onContextMenuClosed(menu);
    }

    private void deleteSentById(int id) {

        if (Logger.enabled) {
            Logger.log("SentList", "deleteSentData id=" + id);
        }
        database3.getSendingMessagesTable().deleteSentMessageById(id);
    }

    private void deleteSentByRun(long profileId, int runId) {

        if (Logger.enabled) {
            Logger.log("SentList", "deleteSentData profileId=" + profileId + " runId=" + runId);
        }
        database3.getSendingMessagesTable().deleteSentMessageForRun(profileId, runId);
    }

    private void resendErrorMessage(int messageId, long oldProfileId) {
        if (Logger.enabled) {
            Logger.log("SentList", "resendErrorMessages id=" + messageId + " profileId=" + oldProfileId);
        }
        StatusHandlerUtils.startResendOne(false, appContext, messageId, oldProfileId);
    }

    private void resendErrorMessages(long oldProfileId, int oldRunId) {
        if (Logger.enabled) {
            Logger.log("SentList", "resendErrorMessages profileId=" + oldProfileId + " runId=" + oldRunId);
        }
        StatusHandlerUtils.startResend(false, appContext, oldProfileId, oldRunId);
    }

    /**
     * Runs the refresh on the UI thread, so refreshScreen may be called from any thread.
     */
    protected void postRefresh() {
        runOnUiThread(new SentListRefreshRunnable(this));
    }

    /**
     * Does nothing when no screen is registered.
     */
    public static void refreshScreen() {
        if (currentInstance != null)
            currentInstance.postRefresh();
    }

    @Override
    protected ArrayList<Long> getAllItemIds() {
        if (Logger.enabled) {
            Logger.log("SentList", "getSelectedAllIds isDetailLog=" + isDetailLog + " profileId=" + profileId + " runId=" + runId);
        }

        // Uses the same query and the same profileId, runId argument order as the list, so "select
        // all" matches the rows shown. In summary mode the select and order strings are joined and
        // have no arguments.
        String selection = isDetailLog ? SentListContentProvider.detailsQuery : SentListContentProvider.summarySelect + SentListContentProvider.summaryOrder;
        String[] selectionArgs = isDetailLog ? new String[]{String.valueOf(profileId), String.valueOf(runId)} : null;
        return database3.getSendingMessagesTable().getSentMessageIds(selection, selectionArgs);
    }

    @Override
    protected boolean hasDeleteCheckBox() {
        return true;
    }
}
