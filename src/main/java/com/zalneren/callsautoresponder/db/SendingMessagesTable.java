/*
 * Keeps the per-recipient rows of the sending_mms_v2 table, using a database handle the caller
 * supplies. Rows are inserted at status 1 with error_type -1. Run-level updates move them to
 * status 3 or 4 with error_type 1, per-row updates rewrite them, and resets return them to status
 * 1 for resending. Rows are deleted by id, by run or in a batch. Multipart progress lives in
 * multipart_sent as a pipe-separated list of part indexes that shrinks as parts are marked, so
 * setPartsCount must run before markPartSent. exportSentLogs runs a query from
 * SentListContentProvider and writes the rows to a new UTF-8 CSV file, reporting progress and the
 * result through a ProgressListener.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.ContactData;
import com.zalneren.callsautoresponder.data.SendingMmsMessage;
import com.zalneren.callsautoresponder.data.UiUtils;
import com.zalneren.callsautoresponder.files.FileUtils;
import com.zalneren.callsautoresponder.service.ProgressListener;
import com.zalneren.logging.Logger;
import com.zalneren.resources.StringResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.PatternSyntaxException;

/**
 * Holds one SQLiteDatabase and one Context for its whole life; it never opens, closes or upgrades
 * the database itself.
 */
public class SendingMessagesTable {

    private static final String[] PROFILE_COLUMN = new String[] {
        "profile_id"};
    private static final String[] MULTIPART_COLUMN = new String[] {
        "multipart_sent"};
    private static final String[] ID_COLUMN = new String[] {
        "_id"};
    /**
     * countErrorSentMessages reads these by position 0 to 3, so reordering the names changes what
     * it reads as type, number, status and error.
     */
    private static final String[] SENT_SUMMARY_COLUMNS = new String[] { 
        "send_type", "phone_number",
        "status", "error_type", };
    
    /**
     * getNotFinishedSentCount reads this list by position, where index 8 is error_type, so
     * inserting or moving a name shifts the value it returns.
     */
    public static final String[] ALL_COLUMNS = new String[] { 
        "_id", "profile_id", "lookup",
        "phone_number", "send_type", "message",
        "retry_index", "due_time", "error_type",
        "status", "multipart_sent", "run_id",
        "sending_time", "status_name", "status_type",
        "is_test_message", "keywords"
    };
    
    public static final String[] ID_PROFILE_COLUMNS = new String[] { 
        "_id", "profile_id"};
    public static final String[] ID_SEND_TYPE_COLUMNS = new String[] { 
        "_id", "send_type"};
    
    public static final String ID_SELECTION = "_id" +"=?";
    public static final String ID_IN_SELECTION = "_id" + " IN (?)";
    private static final String STATUS_SELECTION = "status" +"=?";
    private static final String ID_STATUS_SELECTION = "_id" + "=? AND " +"status" +"=?";
    public static final String PROFILE_SELECTION = "profile_id" +"=?";
    public static final String PROFILE_RUN_SELECTION = "profile_id" + "=? AND " +"run_id" + "=?";
    public static final String PROFILE_RUN_STATUS_SELECTION = "profile_id" + "=? AND " +"run_id" + "=? AND " +"status" + "=?";
    /**
     * The -1 is part of the SQL text, so queries using this selection bind only profile and run.
     */
    public static final String PROFILE_RUN_ERROR_SELECTION = "profile_id" + "=? AND " +"run_id" + "=? AND " +"error_type" + "=" + -1;
    /**
     * Both querySendingMessages and updateResendStatus bind arguments in the order status,
     * error_type, profile_id, run_id.
     */
    private static final String RESEND_ERROR_SELECTION = "status" + "=? AND " + "error_type" + "=? AND "+"profile_id"+"=? AND "+"run_id"+"=?";
    /**
     * Has no placeholder, so getAllSending passes null selection arguments.
     */
    private static final String INSERTED_SELECTION = "status" + "=" + 1;
    /**
     * Used for every query, update, delete and transaction in this class.
     */
    private SQLiteDatabase database;
    /**
     * Used for ContactsHandler lookups, for string resources in the export and for
     * AppConfig.hasKeywords.
     */
    private Context context;

    public SendingMessagesTable(Context context, SQLiteDatabase db) {
        this.database = db;
        this.context = context;
    }

    /**
     * Returns the rows of one profile run that wait at status 1 with no error mark (error_type
     * -1), unordered and with the caller's columns. The caller owns the cursor and must close it.
     */
    public Cursor querySendingMessages(String[] columns, long profileId, int runId) {
        if (Logger.DEBUG)
            Logger.debug("SendingMessagesTbl", "getSendingMessages profileId=" + profileId + " runId=" + runId);
        String[] resendArgs = new String[] {
                String.valueOf(1),
                String.valueOf(-1),
                String.valueOf(profileId),
                String.valueOf(runId)
            };
        return database.query("sending_mms_v2", columns, RESEND_ERROR_SELECTION, resendArgs, null, null, null, null);
    }
    
    public void resetErrorAndCancelledMessages(long profileId, int runId) {
        if (Logger.DEBUG)
            Logger.debug("SendingMessagesTbl", "setResendErrorAndCancelledMessages profileId=" + profileId + " runId=" + runId);
        // The table dumps before and after let the log show which rows the two resets changed.
        printTable("before setResendErrorAndCancelledMessages");
        // Rows at status 3 and rows at status 4 are reset by two separate updates. Each update
        // catches its own failure, so one can succeed while the other fails.
        updateResendStatus(profileId, runId, 3);
        updateResendStatus(profileId, runId, 4);
        printTable("after setResendErrorAndCancelledMessages");
    }
    
    private void updateResendStatus(long profileId, int runId, int sendingStatus) {
        if (Logger.DEBUG)
            Logger.debug("SendingMessagesTbl", "setResendMessages profileId=" + profileId + " runId=" + runId + " sendingStatus=" + sendingStatus);
        // For example, status 3 gives the arguments {"3","1",profile,run}. Only rows whose
        // error_type is 1 are matched, so a row at that status without the error mark stays as it
        // is.
        String[] resetErrorsArgs = new String[] {String.valueOf(sendingStatus), String.valueOf(1), String.valueOf(profileId), String.valueOf(runId)};
        try {
            ContentValues values = buildResendValues();
            // On failure the exception is logged and the rows keep their old values.
            int count = database.update("sending_mms_v2", values, RESEND_ERROR_SELECTION, resetErrorsArgs);
            if (Logger.DEBUG)
                Logger.debug("SendingMessagesTbl", "setResendMessages count=" + count);
        } catch (Exception e) {
            if (Logger.DEBUG)
                Logger.debug("SendingMessagesTbl", "setResendMessages update error status exception: "
                    + e.getMessage(), e);
        }
    }

    /**
     * Applies the same reset to a single row chosen by _id, whatever its current status or
     * error_type. An unknown id updates no rows and only logs a count of 0.
     */
    public void resetErrorMessage(int errorId) {
        if (Logger.DEBUG)
            Logger.debug("SendingMessagesTbl", "setResendErrorMessages sentId=" + errorId);
        String[] whereArgs = new String[] {
            String.valueOf(errorId)
        };
        printTable("before setResendErrorMessages");
        try {
            ContentValues values = buildResendValues();
            int count = database.update("sending_mms_v2", values, ID_SELECTION, whereArgs);
            if (Logger.DEBUG)
                Logger.debug("SendingMessagesTbl", "setResendErrorMessages count=" + count);
            printTable("after setResendErrorMessages");
        } catch (Exception e) {
            if (Logger.DEBUG)
                Logger.debug("SendingMessagesTbl", "setResendErrorMessages update error status exception: "
                    + e.getMessage(), e);
        }
    }
    
    /**
     * A resend writes retry_index 0, status 1, error_type -1 and due_time now. Together these make
     * the row match querySendingMessages again for its profile and run.
     */
    private ContentValues buildResendValues() {
        ContentValues values = new ContentValues();
        values.put("retry_index", 0);
        values.put("status", 1);
        values.put("due_time", System.currentTimeMillis());
        values.put("error_type", -1);
        return values;
    }
    
    /**
     * Walks all rows of the profile from oldest to newest due_time and keeps a list of numbers
     * whose latest outcome is an error.
     */
    public int countErrorSentMessages(int profileId) {
        Cursor cursor = null;
        ArrayList<String> numbersList = new ArrayList<String>();
        String nextNumber;
        String logStr;
        try {
            String[] queryArgs = new String[] {
                String.valueOf(profileId)
            };
            cursor = database.query("sending_mms_v2", SENT_SUMMARY_COLUMNS, PROFILE_SELECTION,
                queryArgs, null, null, "due_time asc");
            if (cursor != null) {
                // Example: A fails, A fails, B fails, then A succeeds. The list becomes [A],
                // [A,A], [A,A,B], then [B], so the method returns 1.
                while (cursor.moveToNext()) {
                    int type = cursor.getInt(0);
                    nextNumber = cursor.getString(1);
                    int status = cursor.getInt(2);
                    int errorType = cursor.getInt(3);
                    boolean errorSent = false;
                    // A send_type 2 row counts as an error only at status 3 with error_type 1. A
                    // send_type 1 row counts as an error whenever error_type is 1. Any other type
                    // is never an error and so clears the number.
                    if (type == 2) {
                        if (status == 3 && errorType == 1) {
                            errorSent = true;
                        }
                    } else if (type == 1) {
                        if (errorType == 1) {
                            errorSent = true;
                        }
                    }
                    if (Logger.DEBUG) {
                        logStr = "next sent message type=" + type + " number=" + nextNumber
                            + " status=" + status + " errorType="+ errorType
                            + " isError=" + errorSent;
                        Logger.debug("SendingMessagesTbl", logStr);
                    }
                    if (errorSent) {
                        if (Logger.DEBUG)
                            Logger.debug("SendingMessagesTbl", "error sent to number=" + nextNumber);
                        // A number can be added more than once, so repeated failures count
                        // separately until a later success clears them.
                        numbersList.add(nextNumber);
                    } else {
                        if (Logger.DEBUG)
                            Logger.debug("SendingMessagesTbl", "sent succesfully or sending to number=" + nextNumber);
                        // List.remove drops one occurrence per call, so the loop keeps calling it
                        // until every earlier copy of the number is gone.
                        while (numbersList.remove(nextNumber)) {
                            if (Logger.DEBUG)
                                Logger.debug("SendingMessagesTbl", "remove number=" + nextNumber);
                        }
                    }
                }
                // This is the number of list entries, not of distinct numbers.
                return numbersList.size();
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.debug("SendingMessagesTbl", "errorSentMessagesCount exception: "
                    + e.getMessage(), e);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Reached when the cursor is null or the query throws, so those cases report 0.
        return 0;
    }
    
    /**
     * Cancels what a run still has to send: its rows at status 1 (waiting) move to status 4,
     * which the sent list counts as cancelled, with error_type 1 so a resend can pick them up.
     */
    public void cancelRun(int profileId, int runId) {
        // Exceptions from the update are not caught here and reach the caller.
        int updateCount = moveWaitingRows(profileId, runId, 4);
        if (Logger.DEBUG) {
            Logger.debug("SendingMessagesTbl", "cancelRun profile=" + profileId + " runId=" + runId + " count=" + updateCount);
        }
    }

    /**
     * Marks the run's rows still at status 1 as status 3 with error_type 1.
     * resetErrorAndCancelledMessages later turns that same pair back into waiting rows. A failed
     * update throws out of this method.
     */
    public void markNotFinishedAsError(int profileId, int runId) {
        if (Logger.DEBUG) {
            Logger.debug("SendingMessagesTbl", "setNotFinishedSentMessagesToError profile=" + profileId + " runId=" + runId);
        }
        int updateCount = moveWaitingRows(profileId, runId, 3);
        if (Logger.DEBUG) {
            Logger.debug("SendingMessagesTbl", "setNotFinishedSentMessagesToError count=" + updateCount);
        }
    }

    /** Moves the run's rows at status 1 to this status with error_type 1; returns how many. */
    private int moveWaitingRows(int profileId, int runId, int status) {
        // The arguments follow PROFILE_RUN_STATUS_SELECTION (profile, run, status). The literal 1
        // limits the move to waiting rows, so rows already sent or failed keep their state.
        String[] updateWhereArgs = new String[] {String.valueOf(profileId), String.valueOf(runId), String.valueOf(1)};
        
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("error_type", 1);
        // due_time records when the row was moved.
        values.put("due_time", System.currentTimeMillis());
        return database.update("sending_mms_v2", values, PROFILE_RUN_STATUS_SELECTION, updateWhereArgs);
    }
    
    /**
     * Builds the SendingMmsMessage from the first row with this _id. The return value is computed
     * before the finally block closes the cursor, so the constructor still reads an open cursor.
     */
    public SendingMmsMessage getSending(long id) {
        Cursor c = null;
        try {
            c = database.query("sending_mms_v2", ALL_COLUMNS, ID_SELECTION,
                    new String[] { String.valueOf(id) }, null, null, null);
            if (c != null && c.moveToNext()) {
                return new SendingMmsMessage(c);
            }
            
        } catch (Exception e) {
            Logger.debug("SendingMessagesTbl", "Error getSendingMmsMessageById :", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Logged whenever the method gets this far, that is, when there is no row, the cursor is
        // null or the query threw.
        Logger.error("SendingMessagesTbl", "SendingMmsMessageById " + id + " not found.");
        return null;
    }
    
    /**
     * Collects every row at status 1 across all profiles and runs, ordered by ascending
     * status_type.
     */
    public SendingMmsMessage[] getAllSending() {
        if (Logger.DEBUG)
            Logger.debug("SendingMessagesTbl", "getInsertedSendingMessages");
        Cursor c = null;
        try {
            c = database.query("sending_mms_v2", ALL_COLUMNS, INSERTED_SELECTION,
                    null, null, null, "status_type asc");
            if (c != null) {
                int count = c.getCount();
                if (Logger.DEBUG)
                    Logger.debug("SendingMessagesTbl", "getInsertedSendingMessages count=" + count);
                if (count > 0) {
                    // The array length comes from getCount, and the loop fills one slot per row in
                    // cursor order.
                    SendingMmsMessage[] resultArr = new SendingMmsMessage[count];
                    int i = 0;
                    while (c.moveToNext()) {
                        resultArr[i] = new SendingMmsMessage(c);
                        i++;
                    }
                    return resultArr;
                }
            } else {
                if (Logger.DEBUG)
                    Logger.debug("SendingMessagesTbl", "getInsertedSendingMessages cursor is NULL.");
            }
        } catch (Exception e) {
            if (Logger.DEBUG)
                Logger.debug("SendingMessagesTbl", "Error getSendingMmsMessageById :", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Returns null, not an empty array, when there are no waiting rows, the cursor is null or
        // the query fails, so callers must check for null.
        return null;
    }
    
    /**
     * Reads profile_id as an int for the row with this _id. Returns -1 when there is no such row
     * or the query fails.
     */
    public int getProfileId(long id) {
        Cursor c = null;
        try {
            c = database.query("sending_mms_v2", PROFILE_COLUMN, ID_SELECTION,
                    new String[] { String.valueOf(id) }, null, null, null);
            if (c != null && c.moveToNext()) {
                return c.getInt(0);
            }
            
        } catch (Exception e) {
            if (Logger.DEBUG)
                Logger.debug("SendingMessagesTbl", "Error getSendingMmsMessageById :", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }
    
    /**
     * Inserts with isTest true and empty keywords.
     */
    public long insertSentMessage(int profileId, int runId, int statusType, String statusName,
            String contactLookup, int sendType, String phoneNumber, int messageId) {
        
        return insertSendingMessage(profileId, runId, statusType, statusName,
            contactLookup, sendType, phoneNumber, messageId, true, "");
    }
    
    /**
     * Goes through insertKeywordResponse with empty keywords, so the row gets isTest false.
     */
    public long insertResponseMessage(int profileId, int runId, int statusType, String statusName,
            String contactLookup, int sendType, String phoneNumber, int messageId) {
        
        return insertKeywordResponse(profileId, runId, statusType, statusName,
            contactLookup, sendType, phoneNumber, messageId, "");
    }
    
    /**
     * Same as insertSendingMessage with isTest false.
     */
    public long insertKeywordResponse(int profileId, int runId, int statusType, String statusName,
            String contactLookup, int sendType, String phoneNumber, int messageId, String keywords) {

        return insertSendingMessage(profileId, runId, statusType, statusName,
            contactLookup, sendType, phoneNumber, messageId, false, keywords);
    }
    
    public long insertSendingMessage(int profileId, int runId, int statusType, String statusName,
            String contactLookup, int sendType, String phoneNumber, int messageId, boolean isTest, String keywords) {
        if (Logger.DEBUG)
            Logger.debug("SendingMessagesTbl", "addForSending profileId=" + profileId 
                + " runId=" + runId + " statusType="+statusType + " contactLookup="+contactLookup
                + " type=" + sendType + " contactNumber=" + phoneNumber
                + " message_id=" + messageId + " isTest=" + isTest);
        // An empty or null phone number, or a negative message id, inserts nothing and returns -1.
        // Callers cannot tell this apart from an insert failure.
        if (TextUtils.isEmpty(phoneNumber) || messageId < 0)
            return -1;
        try {
            ContentValues values = new ContentValues();
            values.put("profile_id", profileId);
            values.put("lookup", contactLookup);
            values.put("phone_number", phoneNumber);
            values.put("send_type", sendType);
            values.put("message", messageId);
            values.put("retry_index", 0);
            // New rows start waiting, with no retries and no error mark, so querySendingMessages
            // and getAllSending pick them up.
            values.put("status", 1);
            values.put("due_time", System.currentTimeMillis());
            values.put("error_type", -1);
            values.put("run_id", runId);
            // No other method here writes sending_time, so it keeps the insert time. due_time, by
            // contrast, is rewritten by resets, run moves and status updates.
            values.put("sending_time", System.currentTimeMillis());
            values.put("status_name", statusName);
            values.put("status_type", statusType);
            values.put("is_test_message", isTest);
            values.put("keywords", keywords);

            // SQLiteDatabase.insert returns the new row id, or -1 on error, and that value is
            // passed straight through.
            long nextId = database.insert("sending_mms_v2", null, values);

            if (Logger.DEBUG)
                Logger.debug("SendingMessagesTbl", "add sending mms message : id=" + nextId
                    + " recipient=" + phoneNumber + " message id=" + messageId + " type=" + sendType
                    + " statusType=" + statusType);
            return nextId;
        } catch (Exception e) {
            if (Logger.DEBUG)
                Logger.error("SendingMessagesTbl", "Add Sending mms exception : " + e.toString());
            return -1;
        }
    }

    /**
     * Same as addContactsForSendingWithKeywords with empty keywords.
     */
    public void addContactsForSending(int profileId, int runId, int statusId,
            int statusType, String statusName, int messageId, int sendType,
            List<ContactData> contacts) {
        addContactsForSendingWithKeywords(profileId, runId, statusId, statusType,
            statusName, messageId, sendType, contacts, "");
    }
    
    /**
     * statusId is only logged. Each contact's phone is looked up from its lookup key, and the row
     * is inserted with isTest false. Rows are inserted one at a time, outside any transaction.
     */
    public void addContactsForSendingWithKeywords(int profileId, int runId, int statusId,
            int statusType, String statusName, int messageId, int sendType,
            List<ContactData> contacts, String keywords) {
        if (Logger.DEBUG) {
            StringBuilder str = new StringBuilder("addForSending");
            str.append(" profileId=").append(profileId);
            str.append(" statusId=").append(statusId);
            str.append(" messageId=").append(messageId);
            str.append(" contacts=").append(contacts == null ? "null" : contacts.size());
            Logger.debug("SendingMessagesTbl", str.toString());
        }
        // A null or empty list inserts nothing.
        if (contacts == null || contacts.size() == 0)
            return;
        ContactsHandler contactsHadler = ContactsHandler.getInstance(context);
        for (ContactData contact : contacts) {
            // Each contact has its own try block, so one failing lookup or insert does not stop
            // the rest. A lookup that gives an empty number makes the insert return -1 and adds no
            // row.
            try {
                if (Logger.DEBUG)
                    Logger.debug("SendingMessagesTbl", "next contact " + contact.getDisplayName());
                String phone = contactsHadler.getContactPhoneNumberByLookup(contact.getLookupKey());
                long nextId = insertKeywordResponse(profileId, runId, statusType, statusName,
                    contact.getLookupKey(), sendType, phone, messageId, keywords);
                if (Logger.DEBUG)
                    Logger.debug("SendingMessagesTbl", "addForSending add nextId=" + nextId);
            } catch (Exception e) {
                if (Logger.DEBUG)
                    Logger.error("SendingMessagesTbl", "addArrForSending exception: " + e.getMessage());
            }
        }
    }

    /**
     * Treats an empty or null multipart_sent as complete. That covers every part being removed, a
     * count never being set, and no row or a read error for the id.
     */
    public boolean isAllPartsSent(int id) {
        String parts = getMessageParts(id);
        if (Logger.DEBUG)
            Logger.debug("SendingMessagesTbl", "isSentAllParts : id=" + id + " messageParts="+parts);
        if (TextUtils.isEmpty(parts)) {
            return true;
        }
        return false;
    }

    public void setPartsCount(int sentMessageId, int partsCount) {
        // A negative id or a count of zero or less changes nothing. For example, a count of 3
        // stores "0|1|2|".
        if (sentMessageId < 0 || partsCount <= 0)
            return;
        String partsStr = buildPartsString(partsCount);
        updateMultipartParts(sentMessageId, partsStr);
    }

    /**
     * Stores the string exactly as given. Failures are logged and not rethrown, so a failed write
     * leaves the previous list in place.
     */
    private void updateMultipartParts(int sentMessageId, String partsStr) {
        try {
            ContentValues values = new ContentValues();
            values.put("multipart_sent", partsStr);
            database.update("sending_mms_v2", values, ID_SELECTION,
                new String[] { String.valueOf(sentMessageId) });
            if (Logger.DEBUG)
                Logger.debug("SendingMessagesTbl", "UpdateMultipartParts for message id=" + sentMessageId + " parts=" + partsStr);
        } catch (Exception e) {
            if (Logger.DEBUG)
                Logger.error("SendingMessagesTbl", "UpdateMultipartParts : " + e.toString());
        }
    }

    /**
     * Reads the list, removes one index and writes the result back in two separate steps. Example:
     * "0|1|2|" with part 1 becomes "0|2|". Marking a part that is not in the list rewrites the
     * same list.
     */
    public void markPartSent(int id, int part) {
        if (Logger.DEBUG)
            Logger.debug("SendingMessagesTbl", "markAsSentMessagePart id=" + id + " part=" + part);
        String currParts = getMessageParts(id);
        // With no list stored there is nothing to remove and nothing is written.
        if (TextUtils.isEmpty(currParts)) {
            return;
        } else {
            String newPartsStr = removePart(currParts, part);
            updateMultipartParts(id, newPartsStr);
        }
    }
    
    private String removePart(String currParts, int part) {
        String[] parts;
        if (TextUtils.isEmpty(currParts)) {
            return "";
        }
        // remove specified part from list
        StringBuilder newValue = new StringBuilder();
        // The pipe is escaped because split takes a regular expression. Trailing empty strings are
        // dropped, so "0|2|" splits into ["0","2"].
        parts = currParts.split("\\|");
        for (String nextPartStr : parts) {
            // A non-numeric entry makes parseInt throw NumberFormatException, which is caught
            // neither here nor in markPartSent.
            int nextPart = Integer.parseInt(nextPartStr);
            if (nextPart != part) {
                newValue.append(nextPartStr).append("|");
            }
        }
        // Each kept index is followed by "|", the same format buildPartsString produces. Removing
        // the last index gives "", which isAllPartsSent reads as all parts sent.
        return newValue.toString();
    }
    
    /**
     * Returns null when there is no row or the read fails. Otherwise it returns the stored column
     * value, which can itself be null.
     */
    private String getMessageParts(int id) {
        Cursor cursor = null;
        try {
            cursor = database.query("sending_mms_v2", MULTIPART_COLUMN,
                ID_SELECTION, new String[] { String.valueOf(id) },
                null, null, null);
            if (cursor == null || !cursor.moveToFirst())
                return null;
            return cursor.getString(0);
        } catch (Exception e) {
            if (Logger.DEBUG)
                Logger.debug("SendingMessagesTbl", "Error getMessageParts for message " + id + " : "
                    + e.getMessage(), e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
    
    /**
     * Lists the indexes 0 to partsCount-1, each followed by a pipe.
     */
    private String buildPartsString(int partsCount) {
        StringBuilder partsStr = new StringBuilder();
        for (int i = 0; i < partsCount; i++) {
            partsStr.append(String.valueOf(i)).append("|");
        }
        if (Logger.DEBUG)
            Logger.debug("SendingMessagesTbl", "buildPartsStr=" + partsStr.toString());
        return partsStr.toString();
    }

    /**
     * Sets status and error_type for one row and stamps due_time. A negative id is ignored, and an
     * id with no row updates nothing without any error.
     */
    public void updateStatus(int sentMessageId, int status, int errState) {
        if (sentMessageId < 0) {
            Logger.debug("SendingMessagesTbl", "updateMessageStatus for id < 0 ");
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("status", status);
            values.put("due_time", System.currentTimeMillis());
            values.put("error_type", errState);
            database.update("sending_mms_v2", values, ID_SELECTION,
                new String[] { String.valueOf(sentMessageId) });
            Logger.debug("SendingMessagesTbl", "updateMessageStatus message id "
                + sentMessageId + " to " + status);
        } catch (Exception e) {
            Logger.error("SendingMessagesTbl", "Add Sending mms exception : " + e.toString());
        }
    }

    /**
     * Changes only error_type and due_time and keeps the row's status.
     */
    public void updateMessageErrorType(long sentMessageId, int errState) {
        if (sentMessageId < 0) {
            Logger.debug("SendingMessagesTbl", "updateMessageStatus for id < 0 ");
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("due_time", System.currentTimeMillis());
            values.put("error_type", errState);
            database.update("sending_mms_v2", values, ID_SELECTION,
                new String[] { String.valueOf(sentMessageId) });
            Logger.debug("SendingMessagesTbl", "updateMessageStatus message id "
                + sentMessageId + " errState"+errState);
        } catch (Exception e) {
            Logger.error("SendingMessagesTbl", "Add Sending mms exception : " + e.toString());
        }
    }

    public int getNotFinishedSentCount(int profileId) {
        int result = -1;
        Cursor c = null;
        try {
            // Uses profileId as the _id to match and reads index 8 of ALL_COLUMNS, which is
            // error_type, from that row. Returns -1 when there is no row or the query fails.
            c = database.query("sending_mms_v2", ALL_COLUMNS,
                ID_SELECTION, new String[] { String.valueOf(profileId) }, null, null, null);
            if (c != null && c.moveToFirst()) {
                result = c.getInt(8);
            }
        } catch (Exception e) {
            Logger.debug("SendingMessagesTbl",
                "getNotFinishedSentMessagesCount exception: " + e.getMessage(), e);
        } finally {
            if (c != null)
                c.close();
        }
        return result;
    }
    
    /**
     * Deletes one row by _id. deleteSentMessages calls this in its delete-by-id mode.
     */
    public void deleteSentMessage(long msgId) {
        try {
            int count = database.delete("sending_mms_v2",
                ID_SELECTION, new String[] { String.valueOf(msgId) });
            Logger.debug("SendingMessagesTbl", "deleteSentMessages delete "
                + count + " rows");
        } catch (Exception e) {
            Logger.error("SendingMessagesTbl", "deleteSentMessages exception : " + e.toString());
        }
    }

    /**
     * Deletes every row of the profile run, whatever its status.
     */
    public void deleteSentMessageForRun(long profileId, int runId) {
        try {
            int count = database.delete("sending_mms_v2",
                PROFILE_RUN_SELECTION,
                new String[] {String.valueOf(profileId), String.valueOf(runId)});
            Logger.debug("SendingMessagesTbl", "deleteSentMessages delete "
                + count + " rows");
        } catch (Exception e) {
            Logger.error("SendingMessagesTbl", "deleteSentMessages exception : " + e.toString());
        }
    }

    /**
     * Deletes one row by _id in the same way as deleteSentMessage, logging the id first.
     */
    public void deleteSentMessageById(long sentId) {
        Logger.debug("SendingMessagesTbl", "deleteSentMessagesById id=" + sentId);
        try {
            int count = database.delete("sending_mms_v2",
                ID_SELECTION, new String[] { String.valueOf(sentId) });
            Logger.debug("SendingMessagesTbl", "deleteSentMessagesById delete "
                + count + " rows");
        } catch (Exception e) {
            Logger.error("SendingMessagesTbl", "deleteSentMessagesById exception : "
                + e.toString());
        }
    }

    /**
     * Deletes a batch inside one transaction. In by-id mode each id removes its row; otherwise
     * each id is resolved to its row, and that row's whole run is deleted.
     */
    public void deleteSentMessages(ArrayList<Long> ids, boolean deleteById) {
        if (ids == null || ids.size() == 0) {
            Logger.debug("SendingMessagesTbl", "deleteSentMessages for empty list. return.");
            return;
        }
        Logger.debug("SendingMessagesTbl", "deleteSentMessages list size=" + ids.size());
        try {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise every
            // delete in the loop is rolled back.
            database.beginTransaction();
            for (Long msgId : ids) {
                if (deleteById) {
                    // The delete methods catch their own exceptions, so a failed delete neither
                    // stops the loop nor prevents the commit.
                    deleteSentMessage(msgId.longValue());
                } else {
                    // Example: ids 7 and 8 belong to the same run. Id 7 deletes the whole run,
                    // then getSending for 8 finds no row, returns null and logs not found, so 8 is
                    // skipped.
                    SendingMmsMessage smmsMessage = getSending(msgId.longValue());
                    if (smmsMessage != null) {
                        deleteSentMessageForRun(smmsMessage.getProfileId(), smmsMessage.getRunId());
                    }
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error("SendingMessagesTbl", "deleteSentMessagesArr exception : " + e.toString());
        } finally {
            database.endTransaction();
        }
    }
    
    /**
     * Runs the caller's raw SQL and reads column 0 of each row as an int, boxed as a Long. The
     * result is an empty list, never null, when there are no rows or the query fails.
     */
    public ArrayList<Long> getSentMessageIds(String query, String[] selectionArgs) {
        Logger.debug("SendingMessagesTbl", "getSentMessagesIds query=" + query);
        if (Logger.DEBUG)
            DbHandler.printTableData(database, "sending_mms_v2");
        ArrayList<Long> ids = new ArrayList<Long>();
        Cursor c = null;
        try {
            c = database.rawQuery(query, selectionArgs);
            if (c != null) {
                while (c.moveToNext()) {
                    int nextId = c.getInt(0);
                    Logger.debug("SendingMessagesTbl", "getSentMessagesIds add nextId=" + nextId);
                    ids.add(Long.valueOf(nextId));
                }
            }
        } catch (Exception e) {
            Logger.debug("SendingMessagesTbl", "getSentMessagesIds exception: " + e.getMessage(), e);
        } finally {
            if (c != null)
                c.close();
        }
        return ids;
    }

    /**
     * Returns true when no row of the profile run still has error_type -1, the value that inserts
     * and resets write. A null cursor also gives true, while a query exception gives false.
     */
    public boolean isProfileWorkingFinished(int profileId, int runId) {
        Cursor cursor = null;
        try {
            cursor = database.query("sending_mms_v2",
                ID_COLUMN,
                PROFILE_RUN_ERROR_SELECTION,
                new String[] { String.valueOf(profileId), String.valueOf(runId) },
                null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                Logger.debug("SendingMessagesTbl", "ifSenderProfileWorkingFinish profileId=" + profileId
                    + " runId=" + runId + " return TRUE");
                return true;
            }
        } catch (Exception e) {
            Logger.debug("SendingMessagesTbl", "ifSenderProfileWorkingFinish exception: " + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Logger.debug("SendingMessagesTbl", "ifSenderProfileWorkingFinish profileId=" + profileId
            + " runId=" + runId + " return FALSE");
        return false;
    }
    
    public void exportSentLogs(String fileName, boolean isDetailedLog, long profileId, int runId, 
            ProgressListener progressListener) {
        if (Logger.DEBUG)
            Logger.debug("SendingMessagesTbl", "exportSentLogs fileName=" + fileName);
        // An empty name fails through onFinish(2, ...) before any file is touched.
        if (TextUtils.isEmpty(fileName)) {
            progressListener.onFinish(2,
                context.getResources().getString(StringResources.export_logs_not_valid_file_name));
            return;
        }
        // ".csv" is appended before the check, so the validated string is the exact file name.
        StringBuffer check = new StringBuffer(fileName);
        check.append(".").append("csv");
        try {
            // The nested brackets form a single character class: letters, digits, dot, underscore
            // and hyphen. matches() tests the whole string, so "run_5" passes while "run 5" fails
            // on the space.
            boolean foundMatch = check.toString().matches("^[a-zA-Z0-9[.][_][-]]+");
            if (Logger.DEBUG)
                Logger.debug("SendingMessagesTbl", "exportSentLogs foundMatch=" + foundMatch);
            if (!foundMatch) {
                progressListener.onFinish(2,
                    context.getResources().getString(StringResources.export_logs_not_valid_file_name));
                return;
            }
        } catch (PatternSyntaxException ex) {
            // Syntax error in the regular expression
            if (Logger.DEBUG)
                Logger.debug("SendingMessagesTbl", "exportSentLogs PatternSyntaxException=" + ex.getMessage(), ex);
        }
        OutputStreamWriter out = null;
        Cursor dbCursor = null;
        try {
            //create new file and stream
            File dir = FileUtils.getStorageDir("export/stat", -1);
            if (Logger.DEBUG)
                Logger.debug("SendingMessagesTbl", "output directory path=" + dir);
            // When getStorageDir returns null, the file goes under /mnt/sdcard instead.
            File outputFile = new File((dir != null) ? dir : new File("/mnt/sdcard"), 
                    check.toString());
            // An existing file is never overwritten and is reported as a duplicate name.
            if (outputFile.exists()) {
                if (Logger.DEBUG)
                    Logger.debug("SendingMessagesTbl", "exportSentLogs duplicate file name. return error.");
                progressListener.onFinish(2,
                    context.getResources().getString(StringResources.export_logs_file_name_duplicate));
                return;
            }
            boolean created = outputFile.createNewFile();
            if (Logger.DEBUG)
                Logger.debug("SendingMessagesTbl", "createNewFile created=" + created);
            // Any failure while creating the file or opening the stream reports a general error
            // and returns before the query runs.
            out = new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8");
        } catch (Exception e) {
            Logger.debug("SendingMessagesTbl", "exportSentLogs create FileOutputStream exception=" + e.getMessage(), e);
            progressListener.onFinish(2,
                context.getResources().getString(StringResources.export_logs_general_error));
            return;
        }
        try {
            // detailsQuery is bound to profile and run. summaryQuery takes no arguments, so
            // profileId and runId go unused in that case.
            String select = isDetailedLog ? SentListContentProvider.detailsQuery : 
                SentListContentProvider.summaryQuery;
            String[] selectArgs = null;
            if (isDetailedLog)
                selectArgs = 
                    new String[] {String.valueOf(profileId), String.valueOf(runId)};
            dbCursor = database.rawQuery(select, selectArgs);
            if (dbCursor != null) {
                int totalCount = dbCursor.getCount();
                StringBuilder nextLine = new StringBuilder();
                // Pattern: hours:minutes, day, abbreviated month and two-digit year, in the
                // default locale.
                SimpleDateFormat format = new SimpleDateFormat("HH:mm dd MMM yy");
                // detailsQuery rows go through the simple header and rows (date, contact, phone,
                // status). summaryQuery rows go through the detailed ones (per-run counts). The
                // header stays in nextLine and is written together with the first row, so with no
                // rows the file stays empty.
                if (isDetailedLog) 
                    appendSimpleLogHeader(nextLine);
                else
                    appendDetailedLogHeader(nextLine);
                int processed = 0;
                while (dbCursor.moveToNext()) {
                    if (isDetailedLog) {
                        appendSimpleLogRow(dbCursor, nextLine, format);
                    } else {
                        appendDetailedLogRow(dbCursor, nextLine, format);
                    }
                    nextLine.append(AppConfig.newline);
                    out.write(nextLine.toString());
                    nextLine.delete(0, nextLine.length());
                    processed++;
                    // Progress reaches only 50 at the end. With 4 rows it reports 12, 25, 37 and
                    // 50. When there are no rows the loop never runs, so there is no division by
                    // zero.
                    progressListener.onProgress(processed * 50 / totalCount);
                }
            }
            Logger.debug("SendingMessagesTbl", "exportSentLogs finished");
            // Success is also reported when the cursor is null.
            progressListener.onFinish(1, null);
        } catch (Exception e) {
            Logger.debug("SendingMessagesTbl", "exportSentLogs write log exception=" + e.getMessage(), e);
            // After a failure partway through, the lines already written stay in the file.
            progressListener.onFinish(2,
                context.getResources().getString(StringResources.export_logs_general_error));
        } finally {
            if (dbCursor != null)
                dbCursor.close();
            if (out != null) {
                try {
                    // Closing flushes the writer's buffered text to the file. A failure to close
                    // is ignored.
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * Reads fields by position (3 time in ms, 6 number, 4 status, 8 keyword), so these must match
     * the column order of detailsQuery.
     */
    private void appendSimpleLogRow(Cursor cursor, StringBuilder strBuild,
            SimpleDateFormat dateFormat) {
        
        long time = cursor.getLong(3);
        String number = cursor.getString(6);
        int status = cursor.getInt(4);
        String keyword = cursor.getString(8);
        // Looks up the contact name once per row, by phone number.
        String contactName = ContactsHandler.getInstance(context).getContactDisplayNameByPhoneNumber(number);
        //date
        strBuild.append(dateFormat.format(new Date(time)));
        strBuild.append(",");
        //contact
        if (!TextUtils.isEmpty(contactName))
            strBuild.append(contactName);
        strBuild.append(",");
        //phone
        strBuild.append(number);
        strBuild.append(",");
        //keywords
        if (AppConfig.hasKeywords(context)) {
            strBuild.append(keyword);
            strBuild.append(",");
        }
        //status
        strBuild.append(UiUtils.getSentStatusText(context, status));
    }
    
    /**
     * Reads the summary row by position: 2 status text, 10 and 11 start and end times, 6 sent, 7
     * error, 5 and 9 summed, and 8 cancelled. A null count is written as "0".
     */
    protected void appendDetailedLogRow(Cursor cursor, StringBuilder strBuild,
            SimpleDateFormat dateFormat) {
        
        // status
        strBuild.append(cursor.getString(2));
        strBuild.append(",");
        // start date
        long startTime = cursor.getLong(10);
        long endTime = cursor.getLong(11);
        strBuild.append(dateFormat.format(new Date(startTime)));
        strBuild.append(",");
        // end date
        strBuild.append(dateFormat.format(new Date(endTime)));
        strBuild.append(",");
        // sent
        String sent = cursor.getString(6);
        strBuild.append(sent == null ? "0" : sent);
        strBuild.append(",");
        // error
        String error = cursor.getString(7);
        strBuild.append(error == null ? "0" : error);
        strBuild.append(",");
        // sending
        String messageId = cursor.getString(5);
        String status = cursor.getString(9);
        // For example, "3" in column 5 and "2" in column 9 give 5. A non-numeric value makes
        // parseInt throw, and exportSentLogs reports that as a general error.
        int sending = (messageId == null ? 0 : Integer.parseInt(messageId))
            + (status == null ? 0 : Integer.parseInt(status));
        strBuild.append(sending);
        strBuild.append(",");
        // canceled
        String canceled = cursor.getString(8);
        strBuild.append(canceled == null ? "0" : canceled);
   }
    
   /**
    * Writes four titles, or five with keywords, in the order appendSimpleLogRow writes its fields,
    * and ends with a newline.
    */
   protected void appendSimpleLogHeader(StringBuilder strBuild) {
       // date
       Resources res = context.getResources();
       strBuild.append(res.getString(StringResources.title_date));
       strBuild.append(",");
       // contact
       strBuild.append(res.getString(StringResources.title_contact));
       strBuild.append(",");
       // phone
       strBuild.append(res.getString(StringResources.title_phone));
       strBuild.append(",");
       // matched keywords
       if (AppConfig.hasKeywords(context)) {
           strBuild.append(res.getString(StringResources.title_keyword));
           strBuild.append(",");
       }
       // status
       strBuild.append(res.getString(StringResources.title_status));
       strBuild.append(AppConfig.newline);
    }

    /**
     * Writes seven titles in the order appendDetailedLogRow writes its fields, and ends with a
     * newline.
     */
    protected void appendDetailedLogHeader(StringBuilder strBuild) {
        // status
        Resources res = context.getResources();
        strBuild.append(res.getString(StringResources.title_details_log_status));
        strBuild.append(",");
        // from
        strBuild.append(res.getString(StringResources.title_start_date));
        strBuild.append(",");
        // to
        strBuild.append(res.getString(StringResources.title_end_date));
        strBuild.append(",");
        // sent
        strBuild.append(res.getString(StringResources.title_sent));
        strBuild.append(",");
        // error
        strBuild.append(res.getString(StringResources.title_error));
        strBuild.append(",");
        // sending
        strBuild.append(res.getString(StringResources.title_sending));
        strBuild.append(",");
        // canceled
        strBuild.append(res.getString(StringResources.title_canceled));
        strBuild.append(AppConfig.newline);
    }

    /**
     * Dumps the whole table without checking Logger.DEBUG, unlike getSentMessageIds, which checks
     * it before its own dump.
     */
    public void printTable(String message) {
        Logger.debug("SendingMessagesTbl", "\n #### start print table " + message);
        DbHandler.printTableData(database, "sending_mms_v2");
        Logger.debug("SendingMessagesTbl", "#### end print table\n");
    }
}
