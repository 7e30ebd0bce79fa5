/*
 * A base class for the contacts screens' tests. Before each test it builds a Phone with an address
 * book of three contacts and a DbHandler for it. It supplies the steps those tests repeat: opening
 * a screen alone on the stack, tapping views, clicking list rows and dialog items, and making
 * account groups in the provider. After every click, phone.settle() runs before the next step, so
 * each step sees the screen or dialog the click produced. Row matching is by contained text, while
 * dialog items must match exactly.
 */
package com.zalneren.callsautoresponder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.screen.ContactsPickerActivity;
import com.zalneren.resources.ViewIds;

import org.junit.Before;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The phone with its address book, and the steps the contacts screens' tests take on it. */
abstract class ContactScreens {
    /**
     * The status id that open() passes to every list screen.
     */
    static final int STATUS = 1;
    Phone phone;
    DbHandler db;

    @Before
    public void setUpPhone() {
        // AsyncTasks run at once on the calling thread, so screen work started by a click has
        // finished when settle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The shared DbHandler is closed first, so the instance fetched below is not one left by
        // an earlier test.
        DbHandler.close();
        phone = new Phone();
        phone.contacts();
        db = DbHandler.getInstance(phone.app);
        // Three contacts whose numbers end 0001 to 0003; the export test expects these exact
        // numbers back.
        phone.addContact("Ann Lee", "+1 555 123 0001");
        phone.addContact("Bob Ray", "+1 555 123 0002");
        phone.addContact("Cid Moe", "+1 555 123 0003");
    }

    /** Opens a list screen as EditStatus (and its sender edit button) opens it. */
    Activity open(Class<? extends Activity> screen, int listType) {
        start(new Intent(phone.app, screen).putExtra("status_id", STATUS).putExtra("list_type", listType));
        assertEquals(screen, phone.current().getClass());
        return phone.current();
    }

    void start(Intent intent) {
        phone.open(intent);
        // Exactly one screen must be open, so a test never runs on top of a screen left by an
        // earlier step.
        assertEquals(1, phone.stack.size());
    }

    void tap(String key) {
        View v = phone.find(key);
        assertTrue("no view " + key, v != null);
        v.performClick();
        phone.settle();
    }

    /** The row of a list (by its text) whose view with this id is clicked, or the row itself. */
    void row(String list, String text, int viewId) {
        // The first row whose text contains the given text wins, so "Team" also matches "Team
        // (0)". The row view is built fresh from the adapter, and an unmatched text fails with the
        // whole screen's text.
        AdapterView<?> view = (AdapterView<?>) phone.find(list);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (Phone.itemText(view, i).contains(text)) {
                View row = view.getAdapter().getView(i, null, (ListView) view);
                if (viewId == 0) {
                    view.performItemClick(row, i, view.getItemIdAtPosition(i));
                } else {
                    row.findViewById(viewId).performClick();
                }
                phone.settle();
                return;
            }
        }
        throw new AssertionError(text + " not in " + phone.describe());
    }

    /** Picks these contacts in the contacts picker and adds them. */
    void pick(String... names) {
        assertEquals(ContactsPickerActivity.class, phone.current().getClass());
        for (String name : names) {
            // Each name's check view is clicked once, which marks it, before adds_btn adds them
            // all.
            row("contact_list", name, ViewIds.check);
        }
        tap("adds_btn");
    }

    void dialogButton(int which) {
        ((AlertDialog) Phone.dialog()).getButton(which).performClick();
        phone.settle();
    }

    /** Waits for the work the screens run on their own threads. */
    void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // It polls up to 200 times, 10 ms apart, about 2 seconds in all, settling each time, then
        // asserts the condition.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            phone.settle();
        }
        assertTrue(done.getAsBoolean());
    }

    long group(String title, String... lookups) {
        ContentValues g = new ContentValues();
        g.put(ContactsContract.Groups.TITLE, title);
        g.put(ContactsContract.Groups.ACCOUNT_NAME, "me@gmail.com");
        g.put(ContactsContract.Groups.ACCOUNT_TYPE, "com.google");
        // The new group's id is the last path segment of the URI that the insert returns.
        long id = Long.parseLong(phone.app.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, g)
                .getLastPathSegment());
        for (String lookup : lookups) {
            android.database.Cursor c = phone.app.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[] {"raw_contact_id"}, "lookup=?", new String[] {lookup}, null);
            // The lookup key must belong to an existing contact; its cursor's first row is read
            // without a check.
            c.moveToFirst();
            ContentValues m = new ContentValues();
            m.put(ContactsContract.Data.RAW_CONTACT_ID, c.getLong(0));
            m.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
            m.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, id);
            c.close();
            phone.app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, m);
        }
        return id;
    }


    /** Clicks the item of the shown dialog's list that has this text. */
    void item(String text) {
        ListView items = ((AlertDialog) Phone.dialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Unlike row(), an item must equal the text exactly.
            if (text.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                return;
            }
        }
        throw new AssertionError(text + " not in " + phone.describe());
    }

    /** The text of the shown dialog. */
    String dialogText() {
        // This is the whole screen's text as describe() gives it, so it holds the dialog's text
        // along with the rest.
        return phone.describe();
    }
}
