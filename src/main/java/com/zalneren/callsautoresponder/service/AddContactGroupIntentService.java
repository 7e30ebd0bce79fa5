/*
 * Runs long contact-group jobs for the UI on the background worker of a JobIntentService. The
 * static enqueue methods pack parameters into an Intent under an action string and queue it under
 * one fixed job id. onHandleWork then reads the same extra keys back and hands the job to the
 * DbHandler or ContactsHandler singletons fetched in onCreate. While a job runs, progress goes
 * through the static progressListener and currentTask names the running action. Only the CSV
 * import posts a system notification: it first shows an indeterminate bar, then swaps in a
 * completion text on the same notification id.
 */
package com.zalneren.callsautoresponder.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import com.zalneren.callsautoresponder.db.ContactsHandler;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.screen.GroupContactsActivity;
import com.zalneren.logging.Logger;
import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.StringResources;

import java.util.ArrayList;

/**
 * An {@link JobIntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AddContactGroupIntentService extends JobIntentService {

    /**
     * Static, so a screen can register it with setProgressListener before any job is queued and it
     * outlives a single service instance; it is set to null again in onDestroy.
     */
    static ProgressListener progressListener;

    /**
     * Set through setProcessListener and cleared in onDestroy; like progressListener it lives at
     * class level rather than per instance.
     */
    static ContactGroupListener processListener;
    /**
     * 1 means idle; onHandleWork sets it to 2 to 7 depending on the action, and resets it to 1
     * when the handler returns.
     */
    private static int currentTask = 1;

    private Context appContext;
    private DbHandler database;
    private ContactsHandler groupDatabase;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    public AddContactGroupIntentService() {
        super();
    }

    /**
     * The singletons and the notification builder are created once per service instance. The
     * builder is reused by both notification methods, so a later text update keeps the title, icon
     * and tap action set earlier.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        database = DbHandler.getInstance(appContext);
        groupDatabase = ContactsHandler.getInstance(appContext);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(appContext);
    }

    /**
     * Sets title, text and icon, and makes a tap open GroupContactsActivity for the given group.
     * hasPercent picks a determinate bar starting at 0 of 100 (true) or a spinning indeterminate
     * bar (false).
     */
    private void showNotification(String title, String message, boolean hasPercent, long groupId, String groupName, String accountName, String accountType) {

        notificationBuilder.setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(DrawableRes.ic_notification);

        Intent intent = new Intent(this, GroupContactsActivity.class);
        // These extra keys are camelCase ("groupId"), unlike the snake_case keys ("group_id") used
        // for the work intents in this class.
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("accountName", accountName);
        intent.putExtra("accountType", accountType);
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK replaces
        // whatever task the activity already had.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT means a later call reuses the same PendingIntent
        // and overwrites its extras with the newest group.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        if (hasPercent) {
            // This branch runs only when hasPercent is true, so the bar starts at 0.
            notificationBuilder.setProgress(100, hasPercent ? 0 : 100, false);
        } else {
            notificationBuilder.setProgress(0, 0, true);
        }
        notificationBuilder.setAutoCancel(true);

        // Id 111 is shared with showNotificationText and cancelNotification, so all three act on
        // one notification slot and each notify replaces the previous one.
        notificationManager.notify(111, notificationBuilder.build());
    }

    /**
     * Needs an earlier showNotification call on this instance, because only the text changes here.
     * setProgress(0, 0, false) removes the bar.
     */
    private void showNotificationText(String message) {
        notificationBuilder.setContentText(message)
                .setProgress(0, 0, false);
        notificationManager.notify(111, notificationBuilder.build());
    }

    /**
     * Static and takes a Context, so callers can cancel notification 111 without a service
     * instance.
     */
    public static final void cancelNotification(Context ctx) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancel(111);
    }

    /**
     * Does nothing when no UI listener is registered, so progress reported while no screen is
     * listening is dropped.
     */
    void sendProgressBroadcast(int progress) {
        if (AddContactGroupIntentService.progressListener != null) {
            AddContactGroupIntentService.progressListener.onProgress(progress);
        }
    }

    /**
     * Missing extras fall back to defaults: group id 0, status and list type 0, and null for
     * strings. Each branch must read exactly the keys its enqueue method wrote.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        final long groupId = intent.getLongExtra("group_id", 0);
        final String groupName = intent.getStringExtra("group_name");
        final String accountName = intent.getStringExtra("account_name");
        final String accountType = intent.getStringExtra("account_type");

        if (Logger.enabled) {
            Logger.debug("AddContactGroupIntentService", "onHandleIntent action : " + action);
        }

        if ("load_contacts".equals(action)) {
            currentTask = 2;
            final int statusId = intent.getIntExtra("status_id", 0);
            final int listType = intent.getIntExtra("list_type", 0);

            // The group's contacts are read first, with a progress listener spanning 0 to 30; the
            // insert that consumes them gets a second listener spanning 40 to 100.
            ArrayList<String[]> contactIds = groupDatabase.getContactsOfGroup(
                    groupId,
                    new LoadProgressListener(this, 0, 30));

            database.getContactListTable().insertContactsFromList(
                    appContext,
                    statusId,
                    listType,
                    contactIds,
                    new LoadProgressListener(this, 40, 100));

            if (progressListener != null) {
                // Reports completion to the registered progress listener, if any, once both phases
                // have returned.
                progressListener.onFinish(1, null);
            }
        } else if ("assign_message_to_group".equals(action)) {
            currentTask = 7;
            final int statusId = intent.getIntExtra("status_id", 0);
            final int listType = intent.getIntExtra("list_type", 0);
            // The key spelling "personilized_message" must match the one written in
            // enqueueAssignMessage, or the message arrives as null.
            final String personalizedMessage = intent.getStringExtra("personilized_message");

            ArrayList<String[]> contactIds = groupDatabase.getContactsOfGroup(
                    groupId,
                    new LoadProgressListener(this, 0, 30));

            database.getContactListTable().insertContactsFromList(
                    appContext,
                    statusId,
                    listType,
                    contactIds,
                    personalizedMessage,
                    new LoadProgressListener(this, 40, 100));

        } else if ("add_contacts_to_status_list".equals(action)) {
            currentTask = 3;
            final int statusId = intent.getIntExtra("status_id", 0);
            final int listType = intent.getIntExtra("list_type", 0);
            // The ids travel under the key "contacts_lookups", as written by
            // enqueueAddContactsToStatusList.
            final String[] contactsIds = intent.getStringArrayExtra("contacts_lookups");

            database.getContactListTable().insertContactsToList(
                    statusId,
                    listType,
                    contactsIds,
                    new LoadProgressListener(this, 40, 100));

            if (progressListener != null) {
                progressListener.onFinish(1, null);
            }

        } else if ("add_contacts_to_group".equals(action)) {
            currentTask = 4;

            final String[] contactsIds = intent.getStringArrayExtra("raw_contact_ids");

            // The "raw_contact_ids" extra is passed to the group insert as is.
            ContactsHandler.getInstance(appContext).addContactsToGroup(
                    groupId,
                    contactsIds,
                    new LoadProgressListener(this, 10, 100));

            if (progressListener != null) {
                progressListener.onFinish(1, null);
            }
        } else if ("import_contacts_to_group".equals(action)) {
            currentTask = 5;

            final String fileUri = intent.getStringExtra("file_uri");

            // Passing false shows an indeterminate bar before the import starts, and the tap
            // intent carries the group, name and account of this import.
            showNotification(
                    appContext.getResources().getString(StringResources.import_csv_title),
                    appContext.getResources().getString(StringResources.import_csv_message),
                    false, groupId, groupName, accountName, accountType);

            // The file location arrives as a String (the Uri's toString form from
            // enqueueImportContacts). This branch reports through a ContactGroupListenerAdapter
            // rather than a LoadProgressListener.
            ContactsHandler.getInstance(appContext).importContactsFromFileToGroup(
                    accountName,
                    accountType,
                    groupId,
                    fileUri,
                    new ContactGroupListenerAdapter(this));

            // Replaces the bar with the completion text on the same notification once
            // importContactsFromFileToGroup returns.
            showNotificationText(
                    appContext.getResources().getString(StringResources.import_complete));

        } else if ("export_group_contacts".equals(action)) {
            currentTask = 6;

            ContactsHandler.getInstance(appContext).exportGroupContacts(
                    groupId,
                    groupName,
                    new LoadProgressListener(this, 10, 100));
        }
        // Runs after every action, including unknown ones, so getCurrentTask returns 1 once the
        // handler has finished.
        currentTask = 1;
    }

    /**
     * A null or empty id array returns before anything is queued, so no job is created.
     */
    public static void enqueueAddContactsToStatusList(Context context, int statusId, int listType, String[] contactsIds) {
        if (contactsIds == null || contactsIds.length == 0) {
            if (Logger.enabled) {
                Logger.debug("AddContactGroupIntentService", "AdsConfigurationUpdateService.insertContactsToStatusList for EMPTY contacts list. Return.");
            }
            return;
        }

        if (Logger.enabled) {
            Logger.debug("AddContactGroupIntentService", "AdsConfigurationUpdateService.insertContactsToStatusList status_id=" + statusId + " list_type=" + listType + " contactsIds length=" + contactsIds.length);
        }

        Intent intent = new Intent();
        intent.setAction("add_contacts_to_status_list");
        intent.putExtra("status_id", statusId);
        intent.putExtra("list_type", listType);
        intent.putExtra("contacts_lookups", contactsIds);
        enqueueIntent(context, intent);
    }

    /**
     * Empty or null input is dropped here just as in enqueueAddContactsToStatusList; otherwise
     * group and account data ride along with the raw contact ids.
     */
    public static void enqueueAddContactsToGroup(Context context, long groupId, String groupName, String accountName, String accountType, String[] contactsIds) {
        if (contactsIds == null || contactsIds.length == 0) {
            if (Logger.enabled) {
                Logger.debug("AddContactGroupIntentService", "AdsConfigurationUpdateService.loadContactsToGroup for EMPTY contacts list. Return.");
            }
            return;
        }

        if (Logger.enabled) {
            Logger.debug("AddContactGroupIntentService", "AdsConfigurationUpdateService.loadContactsToGroup group_id=" + groupId + " contactsIds length=" + contactsIds.length);
        }

        Intent intent = new Intent();
        intent.setAction("add_contacts_to_group");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("account_name", accountName);
        intent.putExtra("account_type", accountType);
        intent.putExtra("raw_contact_ids", contactsIds);
        enqueueIntent(context, intent);
    }

    /**
     * No account_type extra is written, so onHandleWork reads null for it on this path.
     */
    public static void enqueueLoadContacts(Context context, long groupId, String groupName, String accountName, int statusId, int listType) {
        if (Logger.enabled) {
            Logger.debug("AddContactGroupIntentService", "AdsConfigurationUpdateService.loadAdsConfiguration status_id=" + statusId + " list_type=" + listType);
        }

        Intent intent = new Intent();
        intent.setAction("load_contacts");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("status_id", statusId);
        intent.putExtra("list_type", listType);
        intent.putExtra("account_name", accountName);
        enqueueIntent(context, intent);
    }

    /**
     * Unlike the other enqueue methods, this one writes no log line and checks nothing before
     * queuing.
     */
    public static void enqueueAssignMessage(Context context, long groupId, int statusId, int listType, String personalizedMesage) {
        Intent intent = new Intent();
        intent.setAction("assign_message_to_group");
        intent.putExtra("group_id", groupId);
        intent.putExtra("status_id", statusId);
        intent.putExtra("list_type", listType);
        intent.putExtra("personilized_message", personalizedMesage);
        enqueueIntent(context, intent);
    }

    /**
     * fileUri must not be null: toString is called on it for the extra, and also in the log line
     * when logging is on.
     */
    public static void enqueueImportContacts(Context context, String accountName, String accountType, long groupId, String groupName, Uri fileUri) {
        if (Logger.enabled) {
            Logger.debug("AddContactGroupIntentService", "AdsConfigurationUpdateService.importContactsToGroup group_id=" + groupId + " fileUri=" + fileUri.toString());
        }

        Intent intent = new Intent();
        intent.setAction("import_contacts_to_group");
        intent.putExtra("account_name", accountName);
        intent.putExtra("account_type", accountType);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("file_uri", fileUri.toString());
        enqueueIntent(context, intent);
    }

    /**
     * The account extras are written, but the export branch of onHandleWork uses only group id and
     * name.
     */
    public static void enqueueExportGroupContacts(Context context, long groupId, String groupName, String accountName, String accountType) {
        if (Logger.enabled) {
            Logger.debug("AddContactGroupIntentService", "AddContactGroupIntentService.exportGroupContacts group_id=" + groupId);
        }

        Intent intent = new Intent();
        intent.setAction("export_group_contacts");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("account_name", accountName);
        intent.putExtra("account_type", accountType);
        enqueueIntent(context, intent);
    }

    /**
     * Replaces any earlier listener, since only one is held at a time.
     */
    public static void setProgressListener(ProgressListener listener) {
        if (Logger.enabled) {
            Logger.debug("AddContactGroupIntentService", "addUiProgressListener listener=" + listener);
        }
        AddContactGroupIntentService.progressListener = listener;
    }

    public static void clearProgressListener() {
        if (Logger.enabled) {
            Logger.debug("AddContactGroupIntentService", "removeUiProgressListener");
        }
        AddContactGroupIntentService.progressListener = null;
    }

    public static void setProcessListener(ContactGroupListener listener) {
        if (Logger.enabled) {
            Logger.debug("AddContactGroupIntentService", "addUiProcessListener listener=" + listener);
        }
        AddContactGroupIntentService.processListener = listener;
    }

    public static int getCurrentTask() {
        return AddContactGroupIntentService.currentTask;
    }

    /**
     * Clears both static listeners, so a screen must register again for jobs handled by a later
     * service instance.
     */
    @Override
    public void onDestroy() {
        AddContactGroupIntentService.progressListener = null;
        AddContactGroupIntentService.processListener = null;

        super.onDestroy();
    }

    /**
     * Enqueues the given intent as work for this service.
     *
     * @see JobIntentService
     */
    private static void enqueueIntent(Context context, Intent intent) {
        // Every job of this class uses id 1003; JobIntentService requires one constant job id per
        // service class.
        enqueueWork(context, AddContactGroupIntentService.class, 1003, intent);
    }
}
