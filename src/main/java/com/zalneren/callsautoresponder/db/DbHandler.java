/*
 * Holds one shared open SQLite database and the table helpers built over it, and adds operations
 * that span several tables: loading profiles with their full status, queuing contacts for sending,
 * seeding default rows, and backing up and restoring data. getInstance builds the single instance,
 * opening the database and then constructing each table object over it. Reads such as getProfile
 * and getStatus fill a Status with its message, attachments, contact lists and block list.
 * serializeDataBase writes a version code, the statuses, the settings and the profiles to a
 * temporary file in that order, and deSerializeDataBase reads them back in the same order before
 * clearing the tables and inserting the rows again.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.os.BuildCompat;
import android.text.TextUtils;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.Attachment;
import com.zalneren.callsautoresponder.data.BlockData;
import com.zalneren.callsautoresponder.data.ContactData;
import com.zalneren.callsautoresponder.data.Message;
import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.data.SentData;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.callsautoresponder.files.FileUtils;
import com.zalneren.logging.Logger;
import com.zalneren.resources.ArrayResources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Single shared gateway over the database; each table field is built once in the constructor and
 * shares the same database handle.
 */
public class DbHandler {

    private static DbHandler instance;
    private ProfileTable profileTable;
    private StatusesTable statusTable;
    private SubscriptionsTable subscriptionsTable;
    private GeneralSubscriptionTable generalSubscriptionTable;
    private KeywordBillingTable profileTable3;
    private IaBillingTable contactListTable2;
    private MessageTable messageTable;
    private ContactListTable contactListTable;
    private CategoryTable categoryTable;
    private BlockListTable blockListTable;
    private AttachmentTable attachmentTable;
    private KeywordSeeds sentListTable2;
    private SubscribersTable subscribersTable;
    private StatusTypesTable statusTypesTable;
    private MenuTable menuTable;
    private SendingMessagesTable sendingMessagesTable;
    private SettingsTable settingsTable;
    private KeyToTimeTable keyToTimeTable;
    private LogTable logTable;
    private Context context;
    private SQLiteDatabase database;
    private AutoresponderDbHelper dbHelper;

    /**
     * Runs only from getInstance. On Android N and later, the database file is first moved to
     * device protected storage if the app has not yet been flagged as migrated, so the helper
     * below opens the file where it now lives. The database must be open before any table object
     * is built, because each one receives it. Several tables get the caller's context and others
     * get the storage context kept in this.context.
     */
    private DbHandler(Context context) {
        synchronized (this) {
            if (BuildCompat.isAtLeastN() &&
                    !AppConfig.isMigratedToDeviceProtectedStorage(context)) {
                boolean dbMoved = context.createDeviceProtectedStorageContext().moveDatabaseFrom(context, "autoresponses.db");
                if (Logger.DEBUG) Logger.debug("DbHandler", "DB moved to Device Protected Storage dbMoved=" + dbMoved);
            }
            this.context = CallsAutoresponderApplication.getStorageContext(context);
            dbHelper = new AutoresponderDbHelper(this.context);
            database = dbHelper.getWritableDatabase();
            messageTable = new MessageTable(context, database);
            statusTypesTable = new StatusTypesTable(database);
            attachmentTable = new AttachmentTable(database);
            statusTable = new StatusesTable(context, database);
            profileTable = new ProfileTable(context, database);
            contactListTable = new ContactListTable(context, database);
            blockListTable = new BlockListTable(database);
            menuTable = new MenuTable(this.context, database);
            sendingMessagesTable = new SendingMessagesTable(this.context, database);
            settingsTable = new SettingsTable(database);
            contactListTable2 = new IaBillingTable(this.context, database);
            generalSubscriptionTable = new GeneralSubscriptionTable(database);
            subscriptionsTable = new SubscriptionsTable(database);
            subscribersTable = new SubscribersTable(database);
            profileTable3 = new KeywordBillingTable(database);
            sentListTable2 = new KeywordSeeds(database);
            logTable = new LogTable(database);
            keyToTimeTable = new KeyToTimeTable(database);
            setCategoryTable(new CategoryTable(database));

            if (Logger.DEBUG) Logger.debug("DbHandler", "init DbHandler");
        }
    }

    /**
     * Builds the instance lazily on first call; later calls return the same object and ignore the
     * context passed in. Being static synchronized stops two threads from each creating an
     * instance.
     */
    public static synchronized DbHandler getInstance(Context context) {
        if (instance == null) {
            instance = new DbHandler(context);
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Closes the database and clears the instance so the next getInstance opens a fresh one. Code
     * that still holds the old instance or its table objects keeps a reference to the closed
     * database.
     */
    public synchronized static void close() {
        if (instance != null) {
            if (instance.database != null) {
                instance.database.close();
            }
            instance.database = null;
            instance = null;
        }
    }

    public ArrayList<ContactData> getContacts(int statusId, int type) {
        return contactListTable.getContactsByStatus(statusId, type);
    }

    /**
     * Queues every contact in list 3 of the status for sending. Lists of up to 200 go in one call;
     * larger ones go in slices of 200. For example, 450 contacts give the slices 0–200, 200–400
     * and 400–450. An empty list still reaches addContactsForSending once, in the single-call
     * branch.
     */
    public void createSendingMessages(int profileId, int runId, int statusId, int subscriptionType, String statusName, int messageId, int sendType) {
        if (Logger.DEBUG) Logger.debug("DbHandler", "createSendingMessages profileId=" + profileId + " runId=" + runId + " statusId=" + statusId + " messageId=" + messageId);
        List<ContactData> list = getContacts(statusId, 3);
        if (list.size() <= 200) {
            sendingMessagesTable.addContactsForSending(profileId, runId, statusId, subscriptionType, statusName, messageId, sendType, list);
        } else {
            // add the contacts in batches of 200
            int start = 0;
            int end = 0;
            do {
                end = start + 200;
                // Clamps the last slice so subList never goes past the end of the list.
                if (end > list.size()) {
                    end = list.size();
                }

                List<ContactData> singleList = list.subList(start, end);

                sendingMessagesTable.addContactsForSending(profileId, runId, statusId, subscriptionType, statusName, messageId, sendType, singleList);
                start = end;
            } while (end < list.size());
        }
    }

    public void updateSendingStatus(long profileId, int runId) {
        sendingMessagesTable.resetErrorAndCancelledMessages(profileId, runId);
    }

    public void clearSendingMessages(int sentId) {
        sendingMessagesTable.resetErrorMessage(sentId);
    }

    public ArrayList<BlockData> getBlockData(int statusId) {
        return blockListTable.getBlockList(statusId);
    }

    public ProfileTable getProfileTable() {
        return profileTable;
    }

    public StatusesTable getStatusTable() {
        return statusTable;
    }

    public GeneralSubscriptionTable getGeneralSubscriptionTable() {
        return generalSubscriptionTable;
    }

    public IaBillingTable getSettingsTable() {
        return contactListTable2;
    }

    public KeywordBillingTable getKeywordTable() {
        return profileTable3;
    }

    public KeywordSeeds getSentListTable() {
        return sentListTable2;
    }

    public ContactListTable getContactListTable() {
        return contactListTable;
    }

    public MessageTable getMessageTable() {
        return messageTable;
    }

    public MenuTable getMenuTable() {
        return menuTable;
    }

    /**
     * Swaps in a fresh MenuTable over the same database; callers that held the old object keep
     * using it.
     */
    public void resetMenuTable() {
        menuTable = new MenuTable(context, database);
    }

    public SettingsTable getSettingsHolder() {
        return settingsTable;
    }

    public BlockListTable getBlockTable() {
        return blockListTable;
    }

    public AttachmentTable getAttachmentTable() {
        return attachmentTable;
    }

    public SendingMessagesTable getSendingMessagesTable() {
        return sendingMessagesTable;
    }

    public LogTable getLogTable() {
        return logTable;
    }

    public KeyToTimeTable getKeyToTimeTable() {
        return keyToTimeTable;
    }

    /**
     * Returns null when no profile has this id. Otherwise it attaches the status loaded by
     * getStatus, and changedOnly is passed on so contact ids are refreshed from lookups before the
     * lists are read.
     */
    public Profile getProfile(long profileId, boolean changedOnly) {
        if (Logger.DEBUG) Logger.debug("DbHandler", "getProfile profileId=" + profileId + " refreshContactIds=" + changedOnly);
        Profile profile = profileTable.getProfileById(profileId);

        if (profile == null) {
            if (Logger.DEBUG) Logger.debug("DbHandler", "getProfile return NULL");
            return null;
        } else {
            if (Logger.DEBUG) Logger.debug("DbHandler", "find profile for status=" + profile.getStatusId());
            profile.setStatus(getStatus(profile.getStatusId(), changedOnly));
            if (Logger.DEBUG) Logger.debug("DbHandler", "getProfile " + profile.describeProfile());

            return profile;
        }
    }

    /**
     * Builds a profile from the current cursor row and loads its status without refreshing contact
     * ids. The profile is marked as needing sync when the sending-messages lookup returns a value
     * above 0.
     */
    public Profile loadProfile(Cursor cursor, boolean filterSelShall) {
        Profile profile = ProfileTable.readProfile(cursor);
        profile.setStatus(getStatus(profile.getStatusId(), false));
        profile.setNeedsSync(sendingMessagesTable.getProfileId(profile.getProfileId()) > 0);

        if (Logger.DEBUG) Logger.debug("DbHandler", "Profile " + profile.describeProfile());

        return profile;
    }

    /**
     * includingXml picks the path that also resolves the message text through readContactData;
     * otherwise SentData reads the row itself.
     */
    public SentData fromCursor(Cursor cursor, boolean includingXml) {
        if (includingXml) {
            return readContactData(cursor);
        } else {
            return new SentData(cursor);
        }
    }

    /**
     * Expects the cursor columns in a fixed order: id, profile id, run id, start time, status,
     * contact lookup, phone number and, in column 7, a message id. Changing the query's column
     * order breaks this mapping.
     */
    public SentData readContactData(Cursor cursor) {
        SentData sentData = new SentData();
        sentData.setId(cursor.getInt(0));
        sentData.setProfileId(cursor.getLong(1));
        sentData.setRunId(cursor.getInt(2));
        sentData.setStartSendingTime(cursor.getLong(3));
        sentData.setStatus(cursor.getInt(4));
        sentData.setContactLookup(cursor.getString(5));
        sentData.setPhoneNumber(cursor.getString(6));

        Message messageText = getMessageTable().getMessage(cursor.getInt(7));
        String repTxt = null;
        // message type 1 holds its text directly, type 2 is built from attachments
        if (messageText == null) {
            repTxt = "";
        } else if (messageText.getType() == 1) {
            repTxt = messageText.getText();
        } else if (messageText.getType() == 2) {
            StringBuilder textBuilder = new StringBuilder();
            // Concatenates the contents of the type 4 attachments in the order getAttachments
            // returns them, with no separator between them.
            for (Attachment attachment : getAttachmentTable().getAttachments(messageText.getId())) {
                // only text attachments are appended
                if (attachment.getType() == 4) {
                    textBuilder.append(FileUtils.readFileToString(attachment.getUrl()));
                }
            }
            repTxt = textBuilder.toString();
        }
        sentData.setSentText(repTxt);

        return sentData;
    }

    /**
     * A negative id returns null without querying. Otherwise the status row is loaded and filled
     * in by updateAllStatusData, and null is returned when no row matches.
     */
    public Status getStatus(int statusId, boolean changedOnly) {
        if (Logger.DEBUG) Logger.debug("DbHandler", "getStatus status_id=" + statusId + " refreshContactIds=" + changedOnly);

        if (statusId >= 0) {
            Status status = statusTable.getStatus(statusId);
            if (status != null) {
                updateAllStatusData(status, changedOnly);
                return status;
            } else {
                Logger.debug("DbHandler", "getStatus Status NULL");
            }
        }

        return null;
    }

    /**
     * Fills the status in place: its message with attachments, its three contact lists and its
     * block list. When changedOnly is true, contact ids in lists 1–3 are refreshed from their
     * lookup keys before the lists are read, so the lists read afterwards hold the refreshed ids.
     */
    public void updateAllStatusData(Status status, boolean changedOnly) {
        int statusId = status.getStatusId();
        Message message = messageTable.getMessage(status.getMessageId());
        if (message != null) {
            message.setAttachments(attachmentTable.getAttachments(message.getId()));
        }
        status.setMessage(message);

        if (changedOnly) {
            contactListTable.refreshContactIdsByLookups(context, statusId, 1);
            contactListTable.refreshContactIdsByLookups(context, statusId, 2);
            contactListTable.refreshContactIdsByLookups(context, statusId, 3);
        }

        status.setContactList(1, contactListTable.getContactsByStatus(statusId, 1));
        status.setContactList(2, contactListTable.getContactsByStatus(statusId, 2));
        status.setContactList(3, contactListTable.getContactsByStatus(statusId, 3));

        status.setBlockList(blockListTable.getBlockList(statusId));

        Logger.debug("DbHandler", "updateAllStatusData " + status.describeStatus());
    }

    /**
     * A negative profile id returns -1 without querying; otherwise the result is whatever the
     * sending-messages table returns for that profile.
     */
    public int getSentCount(long profileId) {
        if (profileId < 0) return -1;

        return sendingMessagesTable.getProfileId(profileId);
    }

    public CategoryTable getCategoryTable() {
        return categoryTable;
    }

    public void setCategoryTable(CategoryTable categoryTable) {
        this.categoryTable = categoryTable;
    }

    /**
     * Order matters: the default messages are seeded first, then the status types, then the
     * statuses.
     */
    public static void initDefaults(Context context, SQLiteDatabase database) {
        initDefaultStatuses(context, database);
        StatusTypesTable.initDefault(context, database);
        StatusesTable.initDefaults(context, database);
    }

    /**
     * Seeds one message per entry of the status_messages array inside a single transaction. Any
     * exception skips setTransactionSuccessful, so endTransaction rolls back every insert from
     * this call and the error is only logged.
     */
    public static void initDefaultStatuses(Context context, SQLiteDatabase database) {
        String[] statusMessages = context.getResources().getStringArray(ArrayResources.status_messages);

        try {
            database.beginTransaction();

            for (int i = 0; i < statusMessages.length; ++i) {
                String statusText = statusMessages[i];
                if (Logger.DEBUG) Logger.debug("DbHandler", "inserted next default message : " + statusText);

                // texts containing "$$" are stored as attachment messages
                if (statusText.indexOf("$$") >= 0) {
                    // The last argument, which initDefaultProfile fills with a status id, is i+1
                    // here, so the entry at index 0 goes with id 1, index 1 with id 2, and so on.
                    long messageId = MessageTable.insertMessage(database, 2, "", i + 1);

                    List<Attachment> attachments = Attachment.parseAttachments(context, messageId, statusText);
                    for (Attachment attachment : attachments) {
                        AttachmentTable.insertAttachment(database, messageId, attachment.getType(), attachment.getPath(), attachment.getUrl());
                    }
                } else {
                    MessageTable.insertMessage(database, 1, statusText, i + 1);
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (Logger.DEBUG) Logger.error("DbHandler", "Init Default Statuses exception : " + e.toString());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Creates one status from the first entry of the statuses array and a type 1 message from the
     * first entry of status_messages, links the message to the status, then creates a profile for
     * that status. Returns -1 if any step throws. No transaction is used, so rows inserted before
     * a failing step stay in the database.
     */
    public static long initDefaultProfile(Context context, SQLiteDatabase database) {
        long profileId = -1;

        try {
            String status    = context.getResources().getStringArray(ArrayResources.statuses)[0];
            String status_message = context.getResources().getStringArray(ArrayResources.status_messages)[0];

            long statusId = StatusesTable.insertDefaultStatus(database, status);

            long messageId = MessageTable.insertMessage(database, 1, status_message, (int) statusId);
            StatusesTable.assignMessageToStatus(database, statusId, messageId);

            profileId = ProfileTable.insertDefaultProfile(database, statusId);
        } catch (Exception e) {
            if (Logger.DEBUG) Logger.error("DbHandler", "Init Default Statuses exception : " + e.toString());
        }

        return profileId;
    }

    /**
     * Dumps a fixed set of tables to the log; it reads from the field database, not from the
     * parameter.
     */
    public synchronized void printDataBase(SQLiteDatabase db) {
        Logger.debug("DbHandler", "############    Print DataBase    ############");
        printTableData(database, "profilers");
        printTableData(database, "statuses");
        printTableData(database, "messages");
        printTableData(database, "attachments");
        printTableData(database, "contact_lists_2");
        printTableData(database, "block_lists");
        printTableData(database, "settings");
    }

    /**
     * Prints every row with all its columns as name=value pairs. A column whose value cannot be
     * read as a string shows as " NONE ". The header line is always logged, but the rows only when
     * Logger.DEBUG is set. The cursor is closed in every case.
     */
    public synchronized static void printTableData(SQLiteDatabase db, String tableName) {
        Cursor mCursor = null;

        try {
            Logger.debug("DbHandler", "####  printTableData for " + tableName);
            mCursor = db.query(tableName, null, null, null, null, null, null);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    int columnCount = mCursor.getColumnCount();
                    StringBuilder columnWhole = new StringBuilder();
                    columnWhole.append("-- ");
                    for (int i = 0; i < columnCount; ++i) {
                        String columnName = mCursor.getColumnName(i);
                        String columnValue = " NONE ";
                        try {
                            columnValue = mCursor.getString(i);
                        } catch (Exception e) {
                        }
                        columnWhole.append(columnName);
                        columnWhole.append("=");
                        columnWhole.append(columnValue);
                        columnWhole.append(" ");
                    }
                    if (Logger.DEBUG) Logger.debug("DbHandler", columnWhole.toString());
                }
            } else {
                if (Logger.DEBUG) Logger.debug("DbHandler", "Table " + tableName + " is empty. Cursor is null.");
            }
        } catch (Exception e) {
            if (Logger.DEBUG) Logger.debug("DbHandler", "Error printTableData for table " + tableName, e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
    }

    /**
     * Joins ids with commas and no trailing comma, so [3, 7] gives "3,7" and an empty list gives
     * "".
     */
    public static String joinIds(ArrayList<Long> ids) {
        StringBuilder idsBuilder = new StringBuilder();
        for (Long id : ids) {
            idsBuilder.append(id);
            idsBuilder.append(",");
        }
        // drop the trailing comma
        if (idsBuilder.length() > 0) {
            idsBuilder.replace(idsBuilder.length() - 1, idsBuilder.length(), "");
        }
        return idsBuilder.toString();
    }

    public SubscriptionsTable getSubscriptionsTable() {
        return subscriptionsTable;
    }

    /**
     * True while the sending table reports that this profile's run has not finished.
     */
    public boolean hasSendingMessages(int profileId, int runId) {
        return !sendingMessagesTable.isProfileWorkingFinished(profileId, runId);
    }

    /**
     * Reads sending progress through the content provider rather than the database handle,
     * filtered by profile id. Only the first row is used. Returns null when there is no row or the
     * query throws.
     */
    public SentData getSendingProgress(Context context, int profileId) {
        SentData contact = null;

        Logger.debug("DbHandler", "getSendingProgress profileId=" + profileId);

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(SentListContentProvider.getContentUri(),
                    null,
                    SendingMessagesTable.PROFILE_SELECTION,
                    new String[]{String.valueOf(profileId)},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                contact = new SentData(cursor);
            }
        } catch (Exception e) {
            Logger.debug("DbHandler", "getSendingProgress exception=" + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contact;
    }

    /**
     * Counts keywords across the statuses used by active profiles. Each status's keywords column
     * is split on commas, so "a,b,c" adds 3. The IN subquery means a status used by two active
     * profiles is counted once. Any exception yields 0.
     */
    public int getUsedKeywordsCount() {
        String selectQueryString = "SELECT keywords from statuses where keywords !='' AND "
                + "id in ( "
                + "SELECT status_id from profilers"
                + " WHERE is_active=1 )";

        int keywordsCount = 0;
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(selectQueryString, null);
            if (cursor == null) {
                return 0;
            }

            while (cursor.moveToNext()) {
                String keywordsStr = cursor.getString(0);

                if (!TextUtils.isEmpty(keywordsStr)) {
                    // String.split drops trailing empty parts, so "a,b," counts as 2.
                    String[] ids = keywordsStr.split(",");
                    keywordsCount += ids.length;
                }
            }

            Logger.debug("DbHandler", "getUsedKeywordsCount keywordsCount=" + keywordsCount);
        } catch (Exception e) {
            Logger.debug("DbHandler", "getUsedKeywordsCount exception=" + e.getMessage(), e);
            keywordsCount = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return keywordsCount;
    }

    /**
     * Always uses the same file name in the attachments storage directory, creating the directory
     * first if needed. If the file already exists, createNewFile returns false and the existing
     * file is returned as is.
     */
    public File createTempDbFile() throws IOException {
        File sdDir = FileUtils.getStorageDir("attachments", -1);
        File serializedDbFile = new File(sdDir, "serialized_autoresponses.db");
        if (!serializedDbFile.getParentFile().exists()) {
            boolean created = serializedDbFile.getParentFile().mkdirs();
            if (Logger.DEBUG) Logger.debug("DbHandler", "create tmp directory created=" + created);
        }

        boolean created = serializedDbFile.createNewFile();
        Logger.debug("DbHandler", "createNewFile created=" + created);

        return serializedDbFile;
    }

    /**
     * Returns true only when the file existed and was deleted; a missing file gives false.
     */
    public boolean deleteTemporaryDbFile() {
        File sdDir = FileUtils.getStorageDir("attachments", -1);
        File serializedDbFile = new File(sdDir, "serialized_autoresponses.db");

        if (serializedDbFile.exists()) {
            boolean done = serializedDbFile.delete();
            Logger.debug("DbHandler", "deleteTemporaryDbFile done=" + done);
            return done;
        } else {
            Logger.debug("DbHandler", "TemporaryDbFile does not exist");
        }

        return false;
    }

    /**
     * Writes the version code, the full status list, all settings and the ordered profiles, in
     * that order, which deSerializeDataBase must read back in the same sequence. Returns the file,
     * or null if anything throws. Both streams are closed in finally on either path.
     */
    public File serializeDataBase() {
        if (Logger.DEBUG) Logger.debug("DbHandler", "serializeDataBase");

        Logger.info("DbHandler", "\n\n###########  BEFORE  ############");
        printDataBase(database);

        ObjectOutputStream objectOutputStream = null;
        FileOutputStream fos = null;
        File serializedDbFile = null;
        try {
            serializedDbFile = createTempDbFile();

            fos = new FileOutputStream(serializedDbFile);
            objectOutputStream = new ObjectOutputStream(fos);

            objectOutputStream.writeInt(CallsAutoresponderApplication.getVersionCode());

            ArrayList<Status> statuses = statusTable.getAllStatuses();
            // Fills each status with its message, attachments, contacts and block list so the
            // written objects carry all of this data, not just the status rows.
            for (Status status : statuses) {
                updateAllStatusData(status, false);
            }

            objectOutputStream.writeObject(statuses);
            objectOutputStream.writeObject(settingsTable.getAllData());

            objectOutputStream.writeObject(profileTable.getAllProfilesOrdered());

            objectOutputStream.flush();

            return serializedDbFile;
        } catch (Exception e) {
            Logger.debug("DbHandler", "serializeDataBase exception=" + e.getMessage(), e);
            serializedDbFile = null;
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

        return serializedDbFile;
    }

    /**
     * Rebuilds the data from a file written by serializeDataBase and returns true only when every
     * step succeeds. The tables are cleared before any insert, and those deletes are not undone if
     * a later step throws; in that case the method returns false.
     */
    public boolean deSerializeDataBase(File serializedDbFile) {
        Logger.debug("DbHandler", "deSerializeDataBase serializedDbFile=" + serializedDbFile);

        FileInputStream fis = null;
        ObjectInputStream objectInputStream = null;

        boolean result = false;
        try {
            if (serializedDbFile != null) Logger.debug("DbHandler", "deSerializeDataBase serializedDbFile exists=" + serializedDbFile.exists() + " length=" + serializedDbFile.length());
            fis = new FileInputStream(serializedDbFile);
            objectInputStream = new ObjectInputStream(fis) {
                // only the lists and data classes that serializeDataBase writes are read
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!name.equals("java.util.ArrayList") && !name.equals("[Z")
                            && !name.startsWith(Status.class.getPackage().getName() + ".")) {
                        throw new InvalidClassException(name, "not a backup class");
                    }
                    return super.resolveClass(desc);
                }
            };

            // The version code is read to keep the stream in step; it is only logged.
            int versionCode = objectInputStream.readInt();
            Logger.debug("DbHandler", "deSerializeDataBase versionCode=" + versionCode);
            ArrayList<Status> statuses = (ArrayList<Status>) objectInputStream.readObject();
            ArrayList<SettingsHandler.Data> settings = (ArrayList<SettingsHandler.Data>) objectInputStream.readObject();
            ArrayList<Profile> profiles = (ArrayList<Profile>) objectInputStream.readObject();
            Logger.info("DbHandler", "deSerializeDataBase statuses size=" + statuses.size() + "profiles size=" + profiles.size());

            deleteAll("profilers");
            deleteAll("statuses");
            deleteAll("messages");
            deleteAll("contact_lists_2");
            deleteAll("block_lists");
            deleteAll("settings");

            // maps each status name to the id it got on insertion
            Hashtable<String, Integer> statusesIds = new Hashtable<>();
            for (Status status : statuses) {
                Logger.info("DbHandler", "deserialize next " + status.describeStatus());
                // replaceExisting is true, so a status name repeated in the list replaces the row
                // inserted for the earlier one, and the map keeps the later id.
                int statusId = addStatus(status, true);
                Logger.info("DbHandler", "add new status new id=" + statusId + " " + status.describeStatus());
                statusesIds.put(status.getName(), statusId);
            }

            // Each profile is pointed at its new status id before insertion. Its settings entry is
            // then moved to the new profile id, and all settings are inserted after the loop so
            // every remap is applied first.
            for (Profile profile : profiles) {
                updateProfileStatus(profile, statusesIds);

                int newProfileId = (int) profileTable.createProfile(profile);
                updateProfileSettings(settings, newProfileId, profile);
            }
            settingsTable.insertAll(settings);

            Logger.info("DbHandler", "\n\n###########  AFTER  ############");
            printDataBase(database);

            result = true;
        } catch (Exception e) {
            Logger.debug("DbHandler", "deSerializeDataBase exception=" + e.getMessage(), e);
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    /**
     * Remaps only the first settings entry whose profile id equals the profile's saved id, then
     * stops.
     */
    private void updateProfileSettings(ArrayList<SettingsHandler.Data> settings, int newProfileId, Profile profile) {
        Logger.debug("DbHandler", "updateProfileSettings newProfileId=" + newProfileId + " " + profile.describeProfile());

        for (SettingsHandler.Data setting : settings) {
            if (setting.profileId == profile.getProfileId()) {
                setting.profileId = newProfileId;
                Logger.debug("DbHandler", "update Profile Settings to " + newProfileId);
                break;
            }
        }
    }

    /**
     * Deletes every row of the table. A failure is swallowed and logged only when Logger.DEBUG is
     * set.
     */
    public void deleteAll(String table) {
        try {
            database.delete(table, null, null);
            if (Logger.DEBUG) Logger.debug("DbHandler", "delete all");
        } catch (Exception e) {
            if (Logger.DEBUG) Logger.error("DbHandler", "Delete Phone Data exception : " + e.toString());
        }
    }

    /**
     * Looks up the new id by the name of the status the profile carries, so each restored profile
     * must hold a status whose name was inserted above.
     */
    private void updateProfileStatus(Profile profile, Hashtable<String, Integer> statusesIds) {
        int fixedStatusId = statusesIds.get(profile.getStatus().getName());

        profile.setStatusId(fixedStatusId);
        Logger.info("DbHandler", "updateProfileStatus updatedStatusId=" + fixedStatusId + " " + profile.describeProfile());
    }

    /**
     * Inserts a status together with its message, attachments, contacts and block list, and
     * returns the new status id. If the name already exists, the old status is deleted when
     * replaceExisting is true; otherwise nothing is inserted and -1 is returned.
     */
    public int addStatus(Status status, boolean replaceExisting) {
        Logger.info("DbHandler", "addStatus override=" + replaceExisting + " " + status.describeStatus());

        if (statusTable.existStatusName(status.getName())) {
            if (replaceExisting) {
                Logger.info("DbHandler", "exist override");
                statusTable.deleteStatusByName(status.getName());
            } else {
                Logger.info("DbHandler", "exist Not override return -1");
                return -1;
            }
        }

        int statusId = (int) statusTable.createStatus(status);

        Message message = status.getMessage();
        // The message needs the new status id before insertion, and the status can only be linked
        // to the message once the insert has produced a message id, so these steps must run in
        // this order.
        message.setStatusId(statusId);
        int messageId = (int) messageTable.insertMessage(message);
        attachmentTable.addAttachments(messageId, status.getMessage().getAttachments());
        statusTable.assignMessage(statusId, messageId);

        ArrayList<ContactData> incomingContacts = status.getContactList(1);
        contactListTable.insertContactsToList(statusId, 1, toStringArray(incomingContacts), null);

        ArrayList<ContactData> changedContacts = status.getContactList(2);
        // Contacts in list 2 are inserted one at a time because each carries its own photo; lists
        // 1 and 3 are inserted in bulk by lookup key.
        for (ContactData changed : changedContacts) {
            contactListTable.insertContactsToList(statusId, 2, new String[] {changed.getLookupKey()}, changed.getPhoto(), null);
        }

        ArrayList<ContactData> outgoingContacts = status.getContactList(3);
        contactListTable.insertContactsToList(statusId, 3, toStringArray(outgoingContacts), null);

        ArrayList<BlockData> blockList = status.getBlockList();
        blockListTable.insertBlockList(statusId, blockList);

        return statusId;
    }

    /**
     * Returns the lookup keys in list order; a null list gives an empty array.
     */
    private String[] toStringArray(ArrayList<ContactData> contacts) {
        if (contacts == null) return new String[0];
        String[] result = new String[contacts.size()];
        int offset = 0;

        for (ContactData contactData : contacts) {
            result[offset++] = contactData.getLookupKey();
        }

        return result;
    }

}
