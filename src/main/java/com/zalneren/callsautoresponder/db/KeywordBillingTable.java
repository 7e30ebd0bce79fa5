/*
 * Keeps a SQLite table of keyword billing plans, each row holding a SKU, a period, a keyword
 * count, a price text, an active flag, a title, a price description, a show order and a period
 * description. A static seeding method builds a fixed set of plans and inserts them in one
 * transaction. Instances wrap an open database handle to add a bare plan, look a plan up by id or
 * SKU, list plans that have a SKU, read the active flag and switch it. Every write goes through
 * toContentValues, and every full read asks for COLUMNS so the cursor handed to KeywordBillingData
 * carries all ten columns.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalneren.callsautoresponder.data.KeywordBillingData;
import com.zalneren.logging.Logger;

import java.util.ArrayList;

public class KeywordBillingTable {
	
	public static final String TABLE_NAME = "keywordiabilling";

	public static final String COL_ID = "_id";
	public static final String COL_GOOGLE_SKU = "google_sku";
	public static final String COL_PERIOD = "period";
	public static final String COL_COUNT = "count";
	public static final String COL_PRICE = "price";
	public static final String COL_ACTIVE = "active";
	public static final String COL_TITLE = "title";
	public static final String COL_PRICE_DESC = "price_description";
	public static final String COL_SHOW_ORDER = "show_order";
	public static final String COL_PERIOD_DESC = "period_description";

	/**
	 * _id is listed for reads only; toContentValues never writes it, so SQLite assigns the id on
	 * each insert.
	 */
	public static final String[] COLUMNS = new String[] { 
		COL_ID, COL_GOOGLE_SKU, COL_PERIOD, COL_COUNT, COL_PRICE, COL_ACTIVE, COL_TITLE, COL_PRICE_DESC,COL_SHOW_ORDER,COL_PERIOD_DESC
		};
	public static final String WHERE_PERIOD = COL_PERIOD + "=?" ;
	public static final String WHERE_ID = COL_ID + "=?" ;
	public static final String WHERE_ACTIVE = COL_ACTIVE + "=1";
	/**
	 * Takes the period as its one argument; the active flag matches 1 because Boolean values in
	 * ContentValues are stored by SQLite as 1 or 0.
	 */
	public static final String WHERE_PERIOD_ACTIVE = COL_PERIOD + "=? AND " + COL_ACTIVE + "=1";
	
	public static final String ORDER_BY_ID = COL_ID + " ASC";
	public static final String ORDER_BY_SHOW_ORDER = COL_SHOW_ORDER + " ASC";
	
	/**
	 * A NULL SKU also fails this test, since NULL compared with '' is not true in SQL, so such
	 * rows are excluded as well as empty ones.
	 */
	public static final String WHERE_SKU_NOT_EMPTY = COL_GOOGLE_SKU + " != ''";
	public static final String WHERE_SKU = COL_GOOGLE_SKU + "=?";
	
	
	/**
	 * The only instance state; every instance method reads or writes through it, while the static
	 * methods take the database as a parameter.
	 */
	private SQLiteDatabase database;

	public KeywordBillingTable(SQLiteDatabase database) {
		super();
		this.database = database;
	}
	
	/**
	 * database.insert reports a failed row by returning -1 instead of throwing, so a failed row is
	 * only logged and the rest still commit. Only an exception skips setTransactionSuccessful, and
	 * then endTransaction rolls back every row inserted here.
	 */
	public static void insertDefaultBillings(Context context, SQLiteDatabase database) {
		// Built before the try, so an exception here leaves the method before any transaction
		// begins.
		KeywordBillingData[] billings = buildDefaultBillings(context);
		try {
			database.beginTransaction();

			// Insert build in one month free trial data billing
			KeywordBillingData billingData = createOneMonthFreeTrialBilling();
			ContentValues values = toContentValues(billingData);
			// Holds the new _id, or -1 when this row was not inserted.
			long newStatusId = database.insert(KeywordBillingTable.TABLE_NAME, null, values);
			if (Logger.enabled) Logger.log("KeywordIaBillingTbl","#### Insert build in one month free trial data billing id=" + newStatusId + " " + billingData.toString());
			
			// Insert trial monthly
			billingData = createTrialMonthlyBilling();
			values = toContentValues(billingData);
			newStatusId = database.insert(KeywordBillingTable.TABLE_NAME, null, values);
			if (Logger.enabled) Logger.log("KeywordIaBillingTbl","insert trial monthly billing data billing id=" + newStatusId);
			
			// Insert invite bonus
			billingData = createInviteBonus50Billing();
			values = toContentValues(billingData);
			newStatusId = database.insert(KeywordBillingTable.TABLE_NAME, null, values);
			if (Logger.enabled) Logger.log("KeywordIaBillingTbl","insert invite bonus billing data billing id=" + newStatusId);
			
			// Insert invite bonus
			billingData = createInviteBonus10Billing();
			values = toContentValues(billingData);
			newStatusId = database.insert(KeywordBillingTable.TABLE_NAME, null, values);
			if (Logger.enabled) Logger.log("KeywordIaBillingTbl","insert invite bonus billing data billing id=" + newStatusId);
			
			// Insert build in one week free trial data billing
			billingData = createOneWeekFreeTrialBilling();
			values = toContentValues(billingData);
			newStatusId = database.insert(KeywordBillingTable.TABLE_NAME, null, values);
			if (Logger.enabled) Logger.log("KeywordIaBillingTbl","#### Insert build in one week free trial data V2 billing id=" + newStatusId + " " + billingData.toString());
			
			// The default catalogue follows the five built-in rows, in the order
			// buildDefaultBillings listed them.
			for (int i = 0; i < billings.length; i++) {
				values =  toContentValues(billings[i]);
				newStatusId = database.insert(KeywordBillingTable.TABLE_NAME, null, values);
				if (Logger.enabled) Logger.log("KeywordIaBillingTbl","insert keyword billing id=" + newStatusId + " " + billings[i].toString());
			}
			
			database.setTransactionSuccessful();
		} catch (Exception e) {
			if (Logger.enabled) Logger.log("KeywordIaBillingTbl","Init Default Statuses exception : " + e.toString(), e);
		} finally {
			// In finally so the transaction is closed on both the commit and the rollback path.
			database.endTransaction();
		}
		// Runs after the transaction has ended, so it prints whatever was committed, or the table
		// as it was before if the inserts rolled back.
		DbHandler.printTableData(database,TABLE_NAME);
	}
	
	/**
	 * Copies every field except the id, so the id inside data, such as the -1 used by all plans
	 * built here, never reaches the table.
	 */
	public static ContentValues toContentValues(KeywordBillingData data) {
		ContentValues values = new ContentValues();
		values.put(KeywordBillingTable.COL_GOOGLE_SKU, data.getGoogleSku());
		values.put(KeywordBillingTable.COL_PERIOD, data.getPeriod());
		values.put(KeywordBillingTable.COL_COUNT, data.getCount());
		values.put(KeywordBillingTable.COL_PRICE, data.getPrice());
		values.put(KeywordBillingTable.COL_ACTIVE, data.isActive());
		values.put(KeywordBillingTable.COL_TITLE, data.getTitle());
		values.put(KeywordBillingTable.COL_PRICE_DESC, data.getPriceDesc());
		values.put(KeywordBillingTable.COL_SHOW_ORDER,data.getShowOrder());
		values.put(KeywordBillingTable.COL_PERIOD_DESC,data.getPeriodDesc());
		return values;
	}
	
	//id=-1, sku="", period 1, count 2 keywords, price "", not active,title "",price_desc "",order -1,period_desc ""
	private static KeywordBillingData createOneMonthFreeTrialBilling() {
		return new KeywordBillingData(-1, "", 1, 2, "", false, "", "",-1,"");
	}
	
	//id=-1, sku="", period 1, count 2 keywords, price "", not active,title "",price_desc "",order -1,period_desc "buildin_period_desc"
	private static KeywordBillingData createOneWeekFreeTrialBilling() {
		return new KeywordBillingData(-1, "", 1, 2, "", false, "", "",-1,"buildin_period_desc");
	}
	
	/**
	 * Of the five built-in rows, this is the only one with a non-empty SKU, so getAllBillings
	 * lists it and getBillingData can find it, though it starts inactive. Its count
	 * Integer.MAX_VALUE matches the count used by the plans whose SKUs contain "unlimited".
	 */
	private static KeywordBillingData createTrialMonthlyBilling() {
		return new KeywordBillingData(-1, "keywordmarketingautoresponder.get.familar", 1, Integer.MAX_VALUE, "19.90", false, "", "",-1,"");
	}
	
	/**
	 * Empty SKU and inactive, so this row is reachable only by its _id; it differs from the other
	 * invite row only by its count of 50.
	 */
	private static KeywordBillingData createInviteBonus50Billing() {
		return new KeywordBillingData(-1, "", 1, 50, "", false, "", "",-1,"");
	}
	
	/**
	 * Same as the row above except for its count of 10.
	 */
	private static KeywordBillingData createInviteBonus10Billing() {
		return new KeywordBillingData(-1, "", 1, 10, "", false, "", "", -1, "");
	}
	
	/**
	 * The row has an empty SKU and is inactive, so getAllBillings and getBillingData never return
	 * it. The returned _id, or -1 if the insert failed, is the only handle to it. This insert is
	 * not wrapped in a transaction.
	 */
	public long insertBilling(int keywordsCount, int period) {
		
		// Only period and count come from the caller; the rest mirror the hidden built-in rows.
		KeywordBillingData billingData = new KeywordBillingData(-1, "", period, keywordsCount, "", false, "", "", -1, "");
		ContentValues values = toContentValues(billingData);
		long id = database.insert(TABLE_NAME, null, values);
		if (Logger.enabled) Logger.log("KeywordIaBillingTbl","insertKeywordPromocodeBilling id=" + id + " keywordsCount=" + keywordsCount + " period=" + period);
		
		return id;
	}
	
	/**
	 * Five entries start active: 1month.1keyword with show order 2, 12month.unlimited.intro.v2
	 * with 1, and the 1, 3 and 12 month unlimited.v2 plans with 3, 4 and 5. All others are
	 * inactive with show order -1. Prices are stored as display text, for example "8.49 ($2.80)"
	 * for three months of one keyword.
	 */
	private static KeywordBillingData[] buildDefaultBillings(Context context) {
	
		ArrayList<KeywordBillingData> list = new ArrayList<KeywordBillingData>();
		//id			sku	+	period	+	count	+	price	+	active
		list.add(new KeywordBillingData(-1	,	"keywordmarketingautoresponder.1month.1keyword"	,	1	,	1	,	"2.99"	,	true	,"","",2,""));
		list.add(new KeywordBillingData(-1	,	"keywordmarketingautoresponder.1month.2keyword"	,	1	,	2	,	"5.99"	,	false	,"","",-1,""));
		list.add(new KeywordBillingData(-1	,	"keywordmarketingautoresponder.1month.3keyword"	,	1	,	3	,	"8.49"	,	false	,"","",-1,""));
		list.add(new KeywordBillingData(-1	,	"keywordmarketingautoresponder.1month.4keyword"	,	1	,	4	,	"10.99"	,	false	,"","",-1,""));
		list.add(new KeywordBillingData(-1	,	"keywordmarketingautoresponder.1month.5keyword"	,	1	,	5	,	"12.99"	,	false	,"","",-1,""));
		list.add(new KeywordBillingData(-1	,	"keywordmarketingautoresponder.1month.10keyword"	,	1	,	10	,	"22.99"	,	false	,"","",-1,""));
		list.add(new KeywordBillingData(-1	,	"keywordmarketingautoresponder.1month.50keyword"	,	1	,	50	,	"99.99"	,	false	,"","",-1,""));
		list.add(new KeywordBillingData(-1	,	"keywordmarketingautoresponder.1month.100keyword"	,	1	,	100	,	"149.99"	,	false	,"","",-1,""));
		list.add(new KeywordBillingData(-1	,	"keywordmarketingautoresponder.1month.unlimited"	,	1	,	Integer.MAX_VALUE	,	"199"	,	false	,"","",-1,""));
		
		list.add(new KeywordBillingData(-1	,	"keywordmarketingautoresponder.3month.1keyword"	,	3	,	1	,	"8.49 ($2.80)"	,	false	,"","",-1,""));
		list.add(new KeywordBillingData(-1	,	"keywordmarketingautoresponder.3month.2keywords"	,	3	,	2	,	"15.99 ($2.70)"	,	false	,"","",-1,""));
		list.add(new KeywordBillingData(-1	,	"keywordmarketingautoresponder.3month.3keyword"	,	3	,	3	,	"22.99 ($2.60)"	,	false	,"","",-1,""));
		list.add(new KeywordBillingData(-1	,	"keywordmarketingautoresponder.3month.4keyword"	,	3	,	4	,	"29.99 ($2.50)"	,	false	,"","",-1,""));
		list.add(new KeywordBillingData(-1	,	"keywordmarketingautoresponder.3month.5keyword"	,	3	,	5	,	"34.99 ($2.40)"	,	false	,"","",-1,""));
		list.add(new KeywordBillingData(-1	,	"keywordmarketingautoresponder.3month.10keyword"	,	3	,	10	,	"64.99 ($2.20)"	,	false	,"","",-1,""));
		
		list.add(new KeywordBillingData(-1	,	"keywordmarketingautoresponder.12month.1keyword"	,	12	,	1	,	"32.99 ($2.70)"	,	false	,"","",-1,""));
		list.add(new KeywordBillingData(-1	,	"keywordmarketingautoresponder.12month.2keyword"	,	12	,	2	,	"59.99 ($2.60)"	,	false	,"","",-1,""));
		list.add(new KeywordBillingData(-1	,	"keywordmarketingautoresponder.12month.3keyword"	,	12	,	3	,	"89.99 ($2.50)"	,	false	,"","",-1,""));
		list.add(new KeywordBillingData(-1	,	"keywordmarketingautoresponder.12month.4keyword"	,	12	,	4	,	"109.99 ($2.40)"	,	false	,"","",-1,""));
		list.add(new KeywordBillingData(-1	,	"keywordmarketingautoresponder.12month.5keyword"	,	12	,	5	,	"129.99 ($2.20)"	,	false	,"","",-1,""));
		list.add(new KeywordBillingData(-1	,	"keywordmarketingautoresponder.12month.unlimited.intro.v2"	,	12	,Integer.MAX_VALUE ,	"89.90"	,	true	,"sub_unlimited_intro_title","keyword_special_offer_1",1,""));
		
		list.add(new KeywordBillingData(-1	,"keywordmarketingautoresponder.1month.unlimited.v2"	,	1	,Integer.MAX_VALUE	,	"12.90"	,	true	,"","",3,""));
		list.add(new KeywordBillingData(-1	,"keywordmarketingautoresponder.3month.unlimited.v2"	,	3	,Integer.MAX_VALUE	,	"32.90"	,	true	,"","three_month_price_desc",4,""));
		list.add(new KeywordBillingData(-1	,"keywordmarketingautoresponder.12month.unlimited.v2"	,	12	,Integer.MAX_VALUE	,	"129.90"	,	true	,"","year_price_desc",5,""));
		
		// The array is sized from the list, so toArray fills it in place and keeps the list order.
		return list.toArray(new KeywordBillingData[list.size()]);
	}
		
	public KeywordBillingData getBillingById(int id) {
		if (Logger.enabled) Logger.log("KeywordIaBillingTbl","getKeywordBillingDataById id="+id);
		KeywordBillingData data = null;
		Cursor cur = null;
		try {
			// Selection arguments must be strings, so an id of 7 is bound as "7".
			cur = database.query(TABLE_NAME, COLUMNS, WHERE_ID, new String[] {String.valueOf(id)}, null, null, null);
			// An empty cursor makes moveToFirst false and the method returns null; a failing query
			// is logged and also returns null.
			if (cur != null && cur.moveToFirst()) {
				 data = new KeywordBillingData(cur);
			}
		} catch (Exception e) {
			if (Logger.enabled) Logger.log("KeywordIaBillingTbl","Error getStatuses", e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return data;
	}
	
	public KeywordBillingData getBillingData(String googleSku) {
		if (Logger.enabled) Logger.log("KeywordIaBillingTbl","getKeywordBillingDataBySku sku="+googleSku);
		KeywordBillingData data = null;
		Cursor cur = null;
		try {
			// No ORDER BY is given, so if several rows share a SKU, which one comes first is not
			// fixed.
			cur = database.query(TABLE_NAME, COLUMNS, WHERE_SKU, new String[] {googleSku}, null, null, null);
			if (cur != null && cur.moveToFirst()) {
				 data = new KeywordBillingData(cur);
			}
		} catch (Exception e) {
			if (Logger.enabled) Logger.log("KeywordIaBillingTbl","Error getStatuses", e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return data;
	}

	/**
	 * Returns null, not an empty list, when no row has a SKU, so callers must check for null. No
	 * ORDER BY is applied, so the list order is whatever SQLite returns.
	 */
	public ArrayList<KeywordBillingData> getAllBillings() {
		
		Cursor cur = null;
		
		ArrayList<KeywordBillingData> statuses = null;
		
		try {
			cur = database.query(TABLE_NAME, COLUMNS,WHERE_SKU_NOT_EMPTY, null, null, null, null );
			if (cur != null && cur.getCount() > 0 ) {
				statuses =  new ArrayList<KeywordBillingData>(cur.getCount());
				if (Logger.enabled) Logger.log("KeywordIaBillingTbl","getKeywordBillingDataList count="+cur.getCount());
				// The cursor starts before the first row, so moveToNext reads every row starting
				// with the first.
				while (cur.moveToNext()) {
					KeywordBillingData status = new KeywordBillingData(cur);
					statuses.add(status);
				}
			}
		} catch (Exception e) {
			// errors are ignored; whatever was read so far is returned
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return statuses;
	}
	
	/**
	 * Returns the active flag of the first row with this SKU: true only when such a row exists
	 * with active=1, false when none exists, the row is inactive or the query fails.
	 * String.valueOf turns a null sku into the text "null", which is what gets matched.
	 */
	public boolean containsSku(String sku) {
		
		Cursor cur = null;
		boolean isActive = true;
		String[] selectionArgs = new String[] { String.valueOf(sku) };
		String[] columns = new String[] { COL_ACTIVE };
		try {

			cur = database.query(TABLE_NAME, columns, WHERE_SKU, selectionArgs, null, null, null);
			if (cur != null && cur.moveToFirst()) {

				// Column 0 is COL_ACTIVE because it is the only column requested.
				isActive = cur.getInt(0) == 1;
				
				if (Logger.enabled) Logger.log("KeywordIaBillingTbl", "isBillingActive sku=" + sku + " isActive=" + isActive);
				return isActive;
			}
		} catch (Exception e) {
			if (Logger.enabled) Logger.log("KeywordIaBillingTbl", "isBillingActive Exception " + e.getMessage(), e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		
		if (Logger.enabled) Logger.log("KeywordIaBillingTbl", "isBillingActive FALSE for sku=" + sku);
		
		return false;
	}
	
	public void setBillingActiveById(int billingId, boolean isActive) {
		String[] selectionArgs = new String[] { String.valueOf(billingId) };
		ContentValues values = new ContentValues();
		values.put(COL_ACTIVE, isActive);
		// update returns the number of rows changed; an unknown id changes nothing, is not an
		// error, and only shows as 0 in the log.
		int updated = database.update(TABLE_NAME, values, WHERE_ID, selectionArgs);
		if (Logger.enabled) Logger.log("KeywordIaBillingTbl", "setBillingActive billing_id=" + billingId + " isActive=" + isActive + " updated rows=" + updated);
	}
	
	public void setBillingActiveBySku(String sku, boolean isActive) {
		String[] selectionArgs = new String[] { sku };
		ContentValues values = new ContentValues();
		values.put(COL_ACTIVE, isActive);
		// Every row with this SKU changes together; an empty sku would switch all rows with an
		// empty SKU, including the built-in trial and bonus rows and those added by insertBilling.
		int updated = database.update(TABLE_NAME, values, WHERE_SKU, selectionArgs);
		if (Logger.enabled) Logger.log("KeywordIaBillingTbl", "setBillingActive sku=" + sku + " isActive=" + isActive + " updated rows=" + updated);
	}
}
