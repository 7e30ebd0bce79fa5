/*
 * Reads and writes rows of the "attachments" SQLite table, each tied to a message id, using the
 * database handle given to the constructor. Every insert goes through the static insertAttachment,
 * which insert and addAttachments call and which can also be used with any database handle without
 * an instance. Failures are not thrown to callers: inserts report -1, reads report null and
 * deletes report false.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalneren.callsautoresponder.data.Attachment;
import com.zalneren.logging.Logger;

import java.util.ArrayList;

public class AttachmentTable {

    private static final String[] attachmentColumns = new String[]{"id", "message_id",
            "type", "file_name", "url"};
    private static final String idSelection = "id" + "=?";
    private static final String messageIdSelection = "message_id" + "=?";
    private SQLiteDatabase database;

    public AttachmentTable(SQLiteDatabase db) {
        database = db;
    }

    /**
     * The int messageId is widened to long, and the uri argument is stored in the url column.
     */
    public long insert(int messageId, int type, String fileName, String uri) {
        return AttachmentTable.insertAttachment(database, messageId, type, fileName, uri);
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, or -1 when messageId is negative, url is null
     * or empty, or the insert throws; fileName may be null and is stored as given.
     */
    public static long insertAttachment(SQLiteDatabase database, long messageId, int type, String fileName, String url) {
        long result;
        if (messageId >= 0 && !TextUtils.isEmpty(url)) {
            try {
                ContentValues values = new ContentValues();
                values.put("message_id", messageId);
                values.put("type", type);
                values.put("file_name", fileName);
                values.put("url", url);

                result = database.insert("attachments", null, values);

                if (Logger.DEBUG) {
                    Logger.debug("AttachmentsTbl", "add attachment " + result + " url " + url + " to message " + messageId
                            + " type " + type
                            + " file name " + fileName + " url=" + url);
                }

            } catch (Exception ex) {
                if (Logger.DEBUG) {
                    Logger.error("AttachmentsTbl", "Add Attachment exception : " + ex.toString());
                }
                result = -1;
            }
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * The id is matched against message_id, not the row id. Returns null for a negative id, a null
     * cursor or any exception, and an empty list when no rows match; rows come back by ascending
     * row id.
     */
    public ArrayList<Attachment> getAttachments(int id) {
        ArrayList<Attachment> result = null;
        Cursor cursor = null;
        Logger.info("AttachmentsTbl", "getAttachmentsByMessageId message_id=" + id);
        if (id >= 0) {
            try {
                String[] selectionArgs = new String[]{String.valueOf(id)};

                cursor = database.query("attachments", attachmentColumns, messageIdSelection, selectionArgs, null, null, "id asc");

                if (cursor != null) {
                    result = new ArrayList<Attachment>();
                    while (cursor.moveToNext()) {

                        // Indexes follow attachmentColumns: 0 id, 2 type, 3 file_name, 4 url;
                        // message_id at index 1 is not read.
                        int attachmentId = cursor.getInt(0);
                        String url = cursor.getString(4);
                        int type = cursor.getInt(2);
                        String fileName = cursor.getString(3);
                        Attachment attachment = new Attachment(attachmentId, url, fileName, type);
                        result.add(attachment);
                    }

                    Logger.info("AttachmentsTbl", "return attachments size=" + result.size());

                } else {
                    Logger.info("AttachmentsTbl", "return null");
                }
            } catch (Exception exception) {
                result = null;
                Logger.logException("AttachmentsTbl", "Error getAttachmentsByMessageId " + id, exception);
            } finally {
                // The finally block closes the cursor on every path, including after an exception.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns true once delete runs, even when no rows matched; it returns false only for a
     * negative id or an exception.
     */
    public boolean deleteByMessageId(int id) {

        if (Logger.DEBUG) {
            Logger.debug("AttachmentsTbl", "deleteAllAttachmentsByMessageId " + id);
        }

        if (id >= 0) {
            try {
                String[] selectionArgs = new String[]{String.valueOf(id)};
                database.delete("attachments", messageIdSelection, selectionArgs);
                return true;
            } catch (Exception ex) {
                if (Logger.DEBUG) {
                    Logger.error("AttachmentsTbl", "Delete Attachment for message " + id + " exception : " + ex.toString());
                }
            }
        }
        return false;
    }

    public void addAttachments(int messageId, ArrayList<Attachment> list) {

        // Each insert result is discarded, so an item with an empty url is skipped without notice;
        // the attachment's path is stored as file_name.
        for (Attachment attachment : list) {
            AttachmentTable.insertAttachment(database, messageId, attachment.getType(), attachment.getPath(), attachment.getUrl());
        }

    }
}
