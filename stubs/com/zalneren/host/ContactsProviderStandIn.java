package com.zalneren.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

/**
 * Stand-in for the phone's contacts provider (ContactsContract, authority com.android.contacts):
 * the host's address book, which Robolectric does not have. It keeps contacts, raw contacts, their
 * data rows (names, phone numbers, group memberships) and groups in an in-memory SQLite database
 * and answers the URIs and columns the app queries and writes (ContactsHandler, the contact
 * pickers, the group screens): contacts (all, by id, filter, lookup), raw_contacts (with the
 * account parameters), data and data/phones, phone_lookup, groups and groups_summary.
 * Each raw contact forms its own contact; its lookup key is fixed at creation.
 * Registered by the tests that need it and by the start command.
 */
public class ContactsProviderStandIn extends ContentProvider {

    private static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    private static final String MEMBER = ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE;

    private static final int CONTACTS = 1, CONTACT_ID = 2, CONTACT_FILTER = 3, CONTACT_LOOKUP = 4,
            CONTACT_LOOKUP_ID = 5, RAW = 6, RAW_ID = 7, DATA = 8, DATA_ID = 9, PHONES = 10,
            PHONE_LOOKUP = 11, GROUPS = 12, GROUP_ID = 13, GROUPS_SUMMARY = 14;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACT_ID);
        MATCHER.addURI(a, "contacts/filter", CONTACTS);
        MATCHER.addURI(a, "contacts/filter/*", CONTACT_FILTER);
        MATCHER.addURI(a, "contacts/lookup/*", CONTACT_LOOKUP);
        MATCHER.addURI(a, "contacts/lookup/*/#", CONTACT_LOOKUP_ID);
        MATCHER.addURI(a, "raw_contacts", RAW);
        MATCHER.addURI(a, "raw_contacts/#", RAW_ID);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/#", DATA_ID);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(a, "groups", GROUPS);
        MATCHER.addURI(a, "groups/#", GROUP_ID);
        MATCHER.addURI(a, "groups_summary", GROUPS_SUMMARY);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0)");
        StringBuilder cols = new StringBuilder();
        for (int i = 1; i <= 14; i++) {
            cols.append(", data").append(i).append(" TEXT");
        }
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT, is_primary INTEGER DEFAULT 0" + cols + ", data15 BLOB)");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, notes TEXT,"
                + " account_name TEXT, account_type TEXT, group_visible INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0)");
        // A contact's name: its structured name, else its first phone number.
        String nameOf = "COALESCE((SELECT n.data1 FROM data n JOIN raw_contacts nr ON n.raw_contact_id = nr._id"
                + " WHERE nr.contact_id = c._id AND n.mimetype = '" + NAME + "' ORDER BY n._id LIMIT 1),"
                + " (SELECT p.data1 FROM data p JOIN raw_contacts pr ON p.raw_contact_id = pr._id"
                + " WHERE pr.contact_id = c._id AND p.mimetype = '" + PHONE + "' ORDER BY p._id LIMIT 1))";
        String hasPhone = "EXISTS (SELECT 1 FROM data p JOIN raw_contacts pr ON p.raw_contact_id = pr._id"
                + " WHERE pr.contact_id = c._id AND p.mimetype = '" + PHONE + "')";
        // Here display_name_alt copies display_name, and in_visible_group and starred are fixed at
        // 1 and 0; the platform provider gives the reversed name order and the real group
        // visibility and starred flag.
        db.execSQL("CREATE VIEW view_contacts AS SELECT c._id AS _id, c.lookup AS lookup, " + nameOf
                + " AS display_name, " + nameOf + " AS display_name_alt, " + hasPhone
                + " AS has_phone_number, 1 AS in_visible_group, 0 AS starred FROM contacts c");
        db.execSQL("CREATE VIEW view_raw_contacts AS SELECT r._id AS _id, r.contact_id AS contact_id,"
                + " r.account_name AS account_name, r.account_type AS account_type, r.deleted AS deleted,"
                + " c.display_name AS display_name, c.display_name AS display_name_primary"
                + " FROM raw_contacts r JOIN view_contacts c ON r.contact_id = c._id");
        StringBuilder dataCols = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            dataCols.append(", d.data").append(i).append(" AS data").append(i);
        }
        db.execSQL("CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
                + " d.mimetype AS mimetype, d.is_primary AS is_primary" + dataCols
                + ", r.contact_id AS contact_id, r.account_name AS account_name, r.account_type AS account_type,"
                + " c.lookup AS lookup, c.display_name AS display_name, c.display_name AS display_name_primary,"
                + " c.has_phone_number AS has_phone_number, c.in_visible_group AS in_visible_group"
                + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id JOIN view_contacts c ON r.contact_id = c._id");
        db.execSQL("CREATE VIEW view_groups_summary AS SELECT g.*, (SELECT COUNT(DISTINCT r.contact_id)"
                + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id WHERE d.mimetype = '" + MEMBER
                + "' AND d.data1 = g._id) AS summ_count FROM groups g");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        String where = null;
        String[] args = null;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                table = "view_contacts";
                break;
            case CONTACT_ID:
            case CONTACT_LOOKUP_ID:
                // The lookup key in the URI is ignored and only the trailing id counts; the
                // platform provider falls back to the key when the id no longer matches it.
                table = "view_contacts";
                where = "_id = " + ContentUris.parseId(uri);
                break;
            case CONTACT_FILTER:
                table = "view_contacts";
                where = "display_name LIKE ?";
                // Any substring of the display name matches here; the platform filter matches the
                // start of name words, so "ar" finds "Maria" only in this stub.
                args = new String[] {"%" + uri.getLastPathSegment() + "%"};
                break;
            case CONTACT_LOOKUP:
                table = "view_contacts";
                where = "lookup = ?";
                args = new String[] {uri.getLastPathSegment()};
                break;
            case RAW:
                table = "view_raw_contacts";
                String accountName = uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME);
                String accountType = uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE);
                if (accountName != null) {
                    where = "account_name = ? AND account_type = ?";
                    args = new String[] {accountName, String.valueOf(accountType)};
                }
                break;
            case RAW_ID:
                table = "view_raw_contacts";
                where = "_id = " + ContentUris.parseId(uri);
                break;
            case DATA:
                table = "view_data";
                break;
            case DATA_ID:
                table = "view_data";
                where = "_id = " + ContentUris.parseId(uri);
                break;
            case PHONES:
                table = "view_data";
                where = "mimetype = '" + PHONE + "'";
                break;
            case PHONE_LOOKUP:
                // Rows come from the contacts view, so the number, type and label columns of the
                // platform's phone_lookup are absent and a projection naming them throws.
                table = "view_contacts";
                where = "_id IN (" + contactsWithNumber(uri.getLastPathSegment()) + ")";
                break;
            case GROUPS:
                table = "groups";
                break;
            case GROUP_ID:
                table = "groups";
                where = "_id = " + ContentUris.parseId(uri);
                break;
            case GROUPS_SUMMARY:
                table = "view_groups_summary";
                break;
            default:
                throw new IllegalArgumentException("Unknown contacts URI " + uri);
        }
        // COLLATE LOCALIZED becomes COLLATE NOCASE, so names sort in case-insensitive ASCII order
        // rather than by the device locale as on a phone.
        Cursor cursor = db.query(table, projection, both(where, selection), join(args, selectionArgs),
                null, null, sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", "COLLATE NOCASE"));
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    /** The ids of the contacts that have a number equal to this one, as the phone compares them. */
    private String contactsWithNumber(String number) {
        StringBuilder ids = new StringBuilder("-1");
        Cursor c = db.rawQuery("SELECT contact_id, data1 FROM view_data WHERE mimetype = ?", new String[] {PHONE});
        try {
            while (c.moveToNext()) {
                if (PhoneNumberUtils.compare(number, c.getString(1))) {
                    ids.append(',').append(c.getLong(0));
                }
            }
        } finally {
            c.close();
        }
        return ids.toString();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        switch (MATCHER.match(uri)) {
            case RAW: {
                ContentValues contact = new ContentValues();
                contact.putNull("lookup");
                long contactId = db.insert("contacts", null, contact);
                contact.put("lookup", "0r" + contactId + "-" + Long.toHexString(contactId * 7919 + 4099));
                db.update("contacts", contact, "_id = " + contactId, null);
                ContentValues raw = new ContentValues(values);
                raw.put("contact_id", contactId);
                id = db.insert("raw_contacts", null, raw);
                break;
            }
            case DATA:
            case PHONES:
                ContentValues row = new ContentValues(values);
                if (uri.getPathSegments().size() > 1) {
                    row.put("mimetype", PHONE);
                }
                id = db.insert("data", null, row);
                break;
            case GROUPS:
                id = db.insert("groups", null, values);
                break;
            default:
                throw new IllegalArgumentException("Can't insert into " + uri);
        }
        if (id < 0) {
            return null;
        }
        changed();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
            case CONTACT_ID:
            case CONTACT_LOOKUP:
            case CONTACT_LOOKUP_ID: {
                String where = MATCHER.match(uri) == CONTACT_LOOKUP ? "lookup = ?" : MATCHER.match(uri) == CONTACTS
                        ? null : "_id = " + ContentUris.parseId(uri);
                String[] args = MATCHER.match(uri) == CONTACT_LOOKUP ? new String[] {uri.getLastPathSegment()} : null;
                String ids = "SELECT _id FROM view_contacts WHERE " + orTrue(both(where, selection));
                args = join(args, selectionArgs);
                // Rows are removed at once; on a phone the raw contacts of a synced account stay
                // with deleted set to 1 until their sync adapter removes them.
                db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id IN ("
                        + ids + "))", args == null ? new String[0] : args);
                db.execSQL("DELETE FROM raw_contacts WHERE contact_id IN (" + ids + ")", args == null ? new String[0] : args);
                count = db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
                break;
            }
            case RAW:
            case RAW_ID: {
                String where = MATCHER.match(uri) == RAW ? selection : both("_id = " + ContentUris.parseId(uri), selection);
                String ids = "SELECT _id FROM raw_contacts WHERE " + orTrue(where);
                String[] args = selectionArgs == null ? new String[0] : selectionArgs;
                db.execSQL("DELETE FROM data WHERE raw_contact_id IN (" + ids + ")", args);
                count = db.delete("raw_contacts", where, selectionArgs);
                db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
                break;
            }
            case DATA:
            case DATA_ID:
            case PHONES: {
                String where = MATCHER.match(uri) == DATA_ID ? both("_id = " + ContentUris.parseId(uri), selection)
                        : MATCHER.match(uri) == PHONES ? both("mimetype = '" + PHONE + "'", selection) : selection;
                count = db.delete("data", "_id IN (SELECT _id FROM view_data WHERE " + orTrue(where) + ")", selectionArgs);
                break;
            }
            case GROUPS:
            case GROUP_ID: {
                String where = MATCHER.match(uri) == GROUPS ? selection : both("_id = " + ContentUris.parseId(uri), selection);
                String[] args = selectionArgs == null ? new String[0] : selectionArgs;
                db.execSQL("DELETE FROM data WHERE mimetype = '" + MEMBER + "' AND data1 IN (SELECT _id FROM groups WHERE "
                        + orTrue(where) + ")", args);
                count = db.delete("groups", where, selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("Can't delete from " + uri);
        }
        changed();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        // Only data and group URIs can be updated here; updating contacts or raw contacts, which
        // the platform provider accepts (for example the starred flag), throws.
        switch (MATCHER.match(uri)) {
            case DATA:
                count = db.update("data", values, "_id IN (SELECT _id FROM view_data WHERE " + orTrue(selection) + ")",
                        selectionArgs);
                break;
            case DATA_ID:
                count = db.update("data", values, both("_id = " + ContentUris.parseId(uri), selection), selectionArgs);
                break;
            case GROUPS:
                count = db.update("groups", values, selection, selectionArgs);
                break;
            case GROUP_ID:
                count = db.update("groups", values, both("_id = " + ContentUris.parseId(uri), selection), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Can't update " + uri);
        }
        changed();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
            case CONTACT_FILTER:
            case PHONE_LOOKUP:
                return ContactsContract.Contacts.CONTENT_TYPE;
            case CONTACT_ID:
            case CONTACT_LOOKUP:
            case CONTACT_LOOKUP_ID:
                return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
            case RAW:
                return ContactsContract.RawContacts.CONTENT_TYPE;
            case RAW_ID:
                return ContactsContract.RawContacts.CONTENT_ITEM_TYPE;
            case PHONES:
                return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE;
            case GROUPS:
            case GROUPS_SUMMARY:
                return ContactsContract.Groups.CONTENT_TYPE;
            case GROUP_ID:
                return ContactsContract.Groups.CONTENT_ITEM_TYPE;
            default:
                return ContactsContract.Data.CONTENT_TYPE;
        }
    }

    private void changed() {
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
    }

    private static String both(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return TextUtils.isEmpty(b) ? null : b;
        }
        return TextUtils.isEmpty(b) ? a : "(" + a + ") AND (" + b + ")";
    }

    private static String orTrue(String where) {
        return TextUtils.isEmpty(where) ? "1" : where;
    }

    private static String[] join(String[] a, String[] b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        String[] all = new String[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
