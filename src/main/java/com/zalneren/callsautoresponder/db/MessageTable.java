/*
 * Reads and writes rows of the "messages" table (type, text and status id) through a
 * SQLiteDatabase handed in by the caller, and checks a contact list row before rewriting a
 * message. The instance methods that query, update or delete catch every exception and report
 * failure only by returning null, false or nothing, logging just when Logger.DEBUG is set. Both
 * insertMessage overloads funnel into a static version that, like getMessageIdByName, works on any
 * database without an instance. Each query closes its cursor in a finally block.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalneren.callsautoresponder.data.Message;
import com.zalneren.logging.Logger;

public class MessageTable {

    /**
     * Column order fixes the cursor indexes read later: 0 is type, 1 is text, 2 is status id, so
     * getMessage breaks if this order changes.
     */
    private static final String[] messageColumns = new String[]{"_type", "_message", "_statusId"};
    private static final String[] idColumns = new String[]{"_id"};

    /**
     * Each selection binds its value through the "?" placeholder; callers pass it as a string
     * argument, so id 7 is sent as "7".
     */
    public static final String idSelection = "_id" + "=?";
    public static final String typeSelection = "_type" + "=?";
    public static final String messageSelection = "_message" + "=?";

    private Context context;
    private SQLiteDatabase database;

    public MessageTable(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }

    /**
     * Get message by message id
     */
    public Message getMessage(int id) {
        if (Logger.DEBUG) {
            Logger.debug("MessagesTbl", "getMessageById id=" + id);
        }
        Cursor c = null;
        Message m = null;
        try {
            c = database.query("messages", messageColumns, idSelection,
                    new String[]{String.valueOf(id)}, null, null, null);
            // Only the first matching row is read; when no row matches, m stays null.
            if (c != null && c.moveToNext()) {
                m = new Message();
                // The id is not among the selected columns, so the requested id is copied in.
                m.setId(id);
                m.setType(c.getInt(0));
                m.setText(c.getString(1));
                m.setStatusId(c.getInt(2));
            }
        } catch (Exception e) {
            // A failure while querying or reading returns null, the same result as an id that is
            // not found.
            m = null;
            if (Logger.DEBUG) {
                Logger.debug("MessagesTbl", "Error getMessageById :" + id, e);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return m;
    }

    /**
     * Update message
     */
    public void updateMessage(int id, int type, String message) {
        try {
            ContentValues c = new ContentValues();
            c.put("_type", type);
            c.put("_message", message);
            // Only type and text are written, so the status id is kept; r is 0 when no row has
            // this id, and that case is only logged.
            int r = database.update("messages", c, idSelection, new String[]{String.valueOf(id)});
            if (Logger.DEBUG) {
                Logger.debug("MessagesTbl", "updated " + r + "rows for messsage id " + id + " type " + type + " message " + message);
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.error("MessagesTbl", "Update Message exception : " + e.toString());
            }
        }
    }

    /**
     * Rewrites a personalized message: messageId is the message_id of a contact list row of this
     * list type (the edit dialog hands it over); an id no such row holds changes nothing.
     */
    public void assignMessage(int messageId, int listType, String message) {
        Cursor c = null;
        try {
            c = database.query(ContactListTable.TABLE_NAME, new String[]{"status_id"},
                    "message_id=? AND type=?",
                    new String[]{String.valueOf(messageId), String.valueOf(listType)}, null, null, null);
            // The messageId > 0 test comes after the query, so a zero or negative id still runs
            // the query but never updates. The type written is always 1, whatever listType is:
            // with messageId 5 and listType 2, a contact row holding message_id 5 and type 2 makes
            // message 5 get type 1 and the new text.
            if (messageId > 0 && c != null && c.moveToFirst()) {
                updateMessage(messageId, 1, message);
            }
            if (Logger.DEBUG) {
                Logger.debug("MessagesTbl", "assignMessage message " + messageId + " list type " + listType);
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.error("MessagesTbl", "Assign Message exception : " + e.toString());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Delete message by id
     */
    public void deleteMessage(int id) {
        try {
            // An id with no row deletes nothing and raises no error.
            database.delete("messages", idSelection, new String[]{String.valueOf(id)});
            if (Logger.DEBUG) {
                Logger.debug("MessagesTbl", "delete message by id " + id);
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.error("MessagesTbl", "Delete Message exception : " + e.toString());
            }
        }
    }

    /**
     * Add new Message
     *
     * @param message - Message object
     */
    public long insertMessage(Message message) {
        return insertMessage(database, message.getType(), message.getText(), message.getStatusId());
    }

    /**
     * Add new Message
     */
    public long insertMessage(int type, String message, int statusId) {
        return insertMessage(database, type, message, statusId);
    }

    /**
     * Exceptions are not caught here; SQLiteDatabase.insert returns the new row id, or -1 when the
     * insert fails, and that value is returned as is.
     */
    public static long insertMessage(SQLiteDatabase db, int type, String message, int statusId) {
        if (Logger.DEBUG) {
            Logger.debug("MessagesTbl", "insertMessage type " + type + " message " + message);
        }
        ContentValues c = new ContentValues();
        c.put("_type", type);
        // A null text is stored as an empty string.
        c.put("_message", message != null ? message : "");
        c.put("_statusId", statusId);
        long id = db.insert("messages", null, c);
        if (Logger.DEBUG) {
            Logger.debug("MessagesTbl", "insert message by id " + id);
        }
        return id;
    }

    /**
     * Check if messages of specific type exist
     *
     * @return true if there are messages of provided type
     */
    public boolean hasMessagesByType(int msgType) {
        if (Logger.DEBUG) {
            Logger.debug("MessagesTbl", "hasMessagesByType msgType=" + msgType);
        }
        Cursor c = null;
        try {
            c = database.query("messages", messageColumns, typeSelection,
                    new String[]{String.valueOf(msgType)}, null, null, null);
            // Only whether a row exists matters; the selected columns are never read.
            if (c != null) {
                if (c.moveToNext()) {
                    return true;
                }
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.debug("MessagesTbl", "Error hasMessagesByType :" + msgType, e);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Returns the _id of the first row whose text equals message exactly, read as an int, and 0
     * when nothing matches or the query fails.
     */
    public static long getMessageIdByName(SQLiteDatabase db, String message) {
        if (Logger.DEBUG) {
            Logger.debug("MessagesTbl", "getMessageIdByName message=" + message);
        }
        Cursor c = null;
        try {
            c = db.query("messages", idColumns, messageSelection,
                    new String[]{message}, null, null, null);
            if (c != null && c.moveToNext()) {
                return c.getInt(0);
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.debug("MessagesTbl", "Error getMessageIdByName :" + message, e);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 0;
    }
}
