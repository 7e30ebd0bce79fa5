/*
 * Reads and writes rows of the dynamic_menu table, where each category has an id, an upper-cased
 * name and a show flag. initDefaults seeds the table from two parallel resource arrays in one
 * transaction. getCategoryId looks a name up and inserts it when absent, and getCategory turns an
 * id back into a MenuTypeInfo. All inserts go through insertCategory, so stored names are
 * upper-cased and lookups upper-case their input to match.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalneren.logging.Logger;
import com.zalneren.resources.ArrayResources;

public class CategoryTable {
    /**
     * Column order matters: reads use index 0 for id, 1 for name and 2 for show.
     */
    private static final String[] COLUMNS = new String[] { "id","name", "show" };
    private static final String WHERE_ID = "id" + "=?";
    private static final String WHERE_NAME = "name" + "=?";

    private SQLiteDatabase database;

    public CategoryTable(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Initialize Default Categories of Menu
     */
    public static synchronized void initDefaults(Context context, SQLiteDatabase db) {
        final Resources resources = context.getResources();
        String[] items = resources.getStringArray(ArrayResources.menu_category);
        // Read by the same index as the names array; 1 means shown, anything else hidden.
        int[] items_show = resources.getIntArray(ArrayResources.menu_category_show);

        try {
            db.beginTransaction();
            int item_show;
            for (int i = 0; i < items.length; i++) {
                item_show = items_show[i];
                // If items_show is shorter than items the index throws and the catch skips
                // setTransactionSuccessful, so endTransaction rolls back every insert of this run.
                insertCategory(items[i], (item_show == 1), db);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (Logger.enabled) Logger.error("MenuCategoryTbl", "Init Default Statuses exception : " + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns Id of the category.
     * Creates the category when it is not found.
     *
     * @return id or -1 on error
     */
    public static int getCategoryId(String category, SQLiteDatabase database) {
	Cursor cur = null;
	try {
	    // Upper-cased to match insertCategory, so "Drinks" and "DRINKS" resolve to the same row.
	    cur = database.query("dynamic_menu", COLUMNS, WHERE_NAME, new String[] { String.valueOf(category.toUpperCase())}, null, null, null);
	    if (cur != null && cur.moveToNext()) {
		return cur.getInt(0);
	    }
	    // Reached when no row matched; SQLiteDatabase.insert gives the new row id, or -1 on
	    // failure, returned as is.
	    return (int) insertCategory(category, true, database);
	} catch (Exception e) {
	    if (Logger.enabled) Logger.debug("MenuCategoryTbl", "Error getCategoryId : "+e.getMessage(), e);
	    return -1;
	} finally {
	    if (cur != null) {
		cur.close();
	    }
	}
    }

    /**
     * Returns Category Info.
     * Doesn't create category on fly
     *
     * @param category id we query
     * @return Category Info
     */
    public MenuTypeInfo getCategory(int category) {
        // Ids of zero or below fall back to 1, so getCategory(0) and getCategory(-3) both read
        // category 1.
        if (category<=0) category = 1;
	    Cursor cur = null;
	    try {
            cur = database.query("dynamic_menu", COLUMNS, WHERE_ID, new String[] {String.valueOf(category) }, null, null, null);
            if (cur != null && cur.moveToNext()) {
                String name = cur.getString(1);
                // Only a stored 1 gives true.
                boolean show = (cur.getInt(2) != 1) ? false : true;
                return new MenuTypeInfo(this,name, show);
            }
            if (Logger.enabled) Logger.debug("MenuCategoryTbl", "Category Table is EMPTY!!!");
	    } catch (Exception e) {
            if (Logger.enabled) Logger.debug("MenuCategoryTbl", "Error getCategoryName : "+e.getMessage()+" for id " + category, e);
	    } finally {
            if (cur != null) {
                cur.close();
            }
        }
        // Null means no row had that id or the query threw.
        return null;
    }

    /**
     * Adds new category to the Categories table.
     * Doesn't check whether the category already exists or not.
     * @return new category`s id
     */
    private static synchronized long insertCategory(String category, boolean show, SQLiteDatabase database) {
	ContentValues values = new ContentValues();
	values.put("name", category.toUpperCase());
        values.put("show", show );
	long id = database.insert("dynamic_menu", null, values);
	if (Logger.enabled) Logger.debug("MenuCategoryTbl", "Insert New Menu Category : id "+id+" name : "+category);
	return id;
    }
}
