/*
 * Keeps block entries grouped by a status id in the "block_lists" table and provides the SQL that
 * creates it. Each row holds either one phone number or a start/end range, with the unused columns
 * left NULL. Reads and counts select by status_id, and deletes select by a list of row ids. Query
 * methods return null on failure and an empty list when nothing matches, and insert methods return
 * -1.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalneren.callsautoresponder.data.BlockData;
import com.zalneren.logging.Logger;

import java.util.ArrayList;

public class BlockListTable {
    /**
     * Only the id column is fetched, by getBlockIds and countByStatus, so those queries do not
     * load the other columns.
     */
    private static final String[] idColumns = new String[]{"id"};

    public static final String[] blockListColumns = new String[]{"id", "status_id",
            "phone", "start_range", "end_range",};

    /**
     * With AUTOINCREMENT, SQLite does not reuse the ids of deleted rows. A number row fills phone,
     * and a range row fills start_range and end_range.
     */
    public static final String createTableSql =
            "create table " + "block_lists" + "(" +
                    "id" + " integer primary key autoincrement, " +
                    "status_id" + " integer, " +
                    "phone" + " VARCHAR(50)," +
                    "start_range" + " VARCHAR(50), " + "end_range" + " VARCHAR(50)" +
                    ");";

    private static final String statusIdSelection = "status_id" + "=?";
    public static final String idSelection = "id" + "=?";

    private SQLiteDatabase database;


    public BlockListTable(SQLiteDatabase db) {
        database = db;
    }

    /**
     * Has no ORDER BY clause, so rows come back in whatever order SQLite returns. Returns null on
     * an exception and an empty list when the status has no rows; status_id is not copied into
     * BlockData.
     */
    public ArrayList<BlockData> getBlockList(int statusId) {
        ArrayList<BlockData> result = null;
        Cursor cursor = null;
        String[] selectionArgs = new String[]{String.valueOf(statusId)};
        if (Logger.DEBUG) {
            Logger.debug("BlockListTbl", "getBlockList for status " + statusId);
        }
        try {
            cursor = database.query("block_lists", BlockListTable.blockListColumns, statusIdSelection, selectionArgs, null, null, null);
            if (cursor != null) {
                result = new ArrayList<BlockData>();
                while (cursor.moveToNext()) {
                    BlockData data = new BlockData();
                    // Indexes follow blockListColumns: 0 id, 2 phone, 3 start_range, 4 end_range.
                    data.setId(cursor.getInt(0));
                    data.setPhone(cursor.getString(2));
                    data.setStartRange(cursor.getString(3));
                    data.setEndRange(cursor.getString(4));
                    if (Logger.DEBUG) {
                        Logger.debug("BlockListTbl", "next Block data: " + data.toString());
                    }
                    result.add(data);
                }
            }
        } catch (Exception exception) {
            result = null;
            if (Logger.DEBUG) {
                Logger.logException("BlockListTbl", "Error get Statuses", exception);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Ids are read with getInt and widened to long, the element type that deleteBlocks takes.
     */
    public ArrayList<Long> getBlockIds(int statusId) {
        ArrayList<Long> result = null;
        Cursor cursor = null;
        String[] selectionArgs = new String[]{String.valueOf(statusId)};
        if (Logger.DEBUG) {
            Logger.debug("BlockListTbl", "getBlockListIds for status " + statusId);
        }
        try {
            cursor = database.query("block_lists", BlockListTable.idColumns, statusIdSelection, selectionArgs, null, null, null);
            if (cursor != null) {
                result = new ArrayList<Long>();
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    if (Logger.DEBUG) {
                        Logger.debug("BlockListTbl", "next id=" + id);
                    }
                    result.add((long) id);
                }
            }
        } catch (Exception exception) {
            result = null;
            if (Logger.DEBUG) {
                Logger.logException("BlockListTbl", "Error get Statuses", exception);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * A null or empty number returns -1 without touching the database. Otherwise the row is
     * written with start_range and end_range left NULL.
     */
    public long addBlockNumber(int statusId, String phoneNumber) {
        long result = -1;
        if (!TextUtils.isEmpty(phoneNumber)) {
            try {

                ContentValues values = new ContentValues();
                values.put("status_id", statusId);
                values.put("phone", phoneNumber);

                result = database.insert("block_lists", null, values);

                if (Logger.DEBUG) {
                    Logger.debug("BlockListTbl", "insertDataToBlockList insert id " + result + " for status " + statusId + " phoneNumber " + phoneNumber);

                }
            } catch (Exception ex) {
                if (Logger.DEBUG) {
                    Logger.error("BlockListTbl", "InsertDataToBlockList exception : " + ex.toString());
                }
            }
        }
        return result;
    }

    /**
     * Both bounds must be non-empty, and phone is left NULL. The bounds are stored as text, and
     * nothing checks that start comes before end.
     */
    public long addBlockRange(int statusId, String startRange, String endRange) {
        long result = -1;
        if (!TextUtils.isEmpty(startRange) && !TextUtils.isEmpty(endRange)) {
            try {

                ContentValues values = new ContentValues();
                values.put("status_id", statusId);
                values.put("start_range", startRange);
                values.put("end_range", endRange);

                result = database.insert("block_lists", null, values);

                if (Logger.DEBUG) {
                    Logger.debug("BlockListTbl", "insertDataToBlockList insert id " + result + " for status " + statusId + " startRange " + startRange + " endRange " + endRange);

                }
            } catch (Exception ex) {
                if (Logger.DEBUG) {
                    Logger.error("BlockListTbl", "InsertDataToBlockList exception : " + ex.toString());
                }
            }
        }
        return result;
    }

    public void insertBlockList(int statusId, ArrayList<BlockData> list) {
        for (BlockData data : list) {
            // Type 1 becomes a number row and type 2 a range row; any other type is skipped.
            // Insert results are ignored. For example, a list holding a type 1 entry, a type 2
            // entry and a type 3 entry writes two rows.
            if (data.getType() == 1) {
                addBlockNumber(statusId, data.getPhone());
            } else if (data.getType() == 2) {
                addBlockRange(statusId, data.getStartRange(), data.getEndRange());
            }
        }
    }

    public void deleteBlocks(ArrayList<Long> idList) {
        // The text that DbHandler.joinIds builds from idList goes straight inside the IN
        // parentheses with no selection arguments, so it must form a valid SQL value list.
        String selection = "id" + " IN (" + DbHandler.joinIds(idList) + ")";
        int count = database.delete("block_lists", selection, null);
        if (Logger.DEBUG) {
            Logger.debug("BlockListTbl", "deleteDataFromBlockList from " + "block_lists" + " count=" + count + " rows.");

        }
    }

    /**
     * The count comes from cursor.getCount on an id-only query. It returns 0 both when no rows
     * match and when the query throws, and a caller cannot tell these cases apart.
     */
    public int countByStatus(int statusId) {
        int count = 0;
        Cursor cursor = null;
        if (Logger.DEBUG) {
            Logger.debug("BlockListTbl", "getCount Status " + statusId);
        }
        try {
            cursor = database.query("block_lists", BlockListTable.idColumns, statusIdSelection, new String[]{String.valueOf(statusId)}, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception ex) {
            if (Logger.DEBUG) {
                Logger.logException("BlockListTbl", "Error getCount ", ex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
}
