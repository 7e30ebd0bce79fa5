package com.zalneren.callsautoresponder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.ContactData;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.screen.BlockList;
import com.zalneren.callsautoresponder.screen.ContactsPickerActivity;
import com.zalneren.callsautoresponder.screen.EditContactList;
import com.zalneren.callsautoresponder.screen.GroupChooser;
import com.zalneren.callsautoresponder.screen.PersonalizedContactList;
import com.zalneren.resources.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

/** A status's lists: emergency numbers (1), personalized messages (2), send list (3), block list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.RecordingJobScheduler.class)
public class StatusListsTest {

    static final int STATUS = 1;
    Phone phone;
    DbHandler db;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DbHandler.close2();
        phone = new Phone();
        phone.contacts();
        db = DbHandler.getInstance(phone.app);
        phone.addContact("Ann Lee", "+1 555 123 0001");
        phone.addContact("Bob Ray", "+1 555 123 0002");
        phone.addContact("Cid Moe", "+1 555 123 0003");
    }

    /** Opens a list screen as EditStatus (and its sender edit button) opens it. */
    Activity open(Class<? extends Activity> screen, int listType) {
        phone.app.startActivity(new Intent(phone.app, screen).putExtra("status_id", STATUS)
                .putExtra("list_type", listType).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.settle();
        assertEquals(screen, phone.current().getClass());
        return phone.current();
    }

    void tap(String key) {
        View v = phone.find(key);
        assertTrue("no view " + key, v != null);
        v.performClick();
        phone.settle();
    }

    /** The row of a list (by its text) whose view with this id is clicked, or the row itself. */
    void row(String list, String text, int viewId) {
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
        long id = Long.parseLong(phone.app.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, g)
                .getLastPathSegment());
        for (String lookup : lookups) {
            android.database.Cursor c = phone.app.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[] {"raw_contact_id"}, "lookup=?", new String[] {lookup}, null);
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

    @Test
    public void emergencyNumbersAreContactsPickedFromThePhone() {
        open(EditContactList.class, 1);
        tap("adds_btn");
        pick("Ann Lee", "Bob Ray");
        assertEquals(EditContactList.class, phone.current().getClass());
        assertEquals(2, db.getContactListTable().countByStatus(STATUS, 1));
        String shown = phone.describe();
        assertTrue(shown, shown.contains("Ann Lee") && shown.contains("Bob Ray") && !shown.contains("Cid Moe"));
    }

    @Test
    public void aContactIsOnAListOnlyOnce() {
        open(EditContactList.class, 1);
        tap("adds_btn");
        pick("Ann Lee");
        tap("adds_btn");
        pick("Ann Lee", "Cid Moe");
        assertEquals(2, db.getContactListTable().countByStatus(STATUS, 1));
    }

    @Test
    public void listEntriesAreDeleted() {
        open(EditContactList.class, 1);
        tap("adds_btn");
        pick("Ann Lee", "Bob Ray");
        tap("turn_delete_on");
        row("contact_list", "Ann Lee", ViewIds.delete_id);
        tap("delete_btn");
        ArrayList<ContactData> left = db.getContacts(STATUS, 1);
        assertEquals(1, left.size());
        assertEquals("Bob Ray", left.get(0).getDisplayName());
    }

    @Test
    public void sendListTakesAWholeGroupOnceTheAddOnIsBought() {
        long team = group("Team", phone.addContact("Dan Fox", "+1 555 123 0004"),
                phone.addContact("Eve Kim", "+1 555 123 0005"));
        open(EditContactList.class, 3);
        assertEquals(null, phone.find("add_group")); // CAN_ADD_GROUP is sold, off by default
        AppConfig.applySetting(phone.app, "add.group", true); // the app's delivery of the purchase
        phone.current().finish();
        open(EditContactList.class, 3);
        tap("add_group");
        assertEquals(GroupChooser.class, phone.current().getClass());
        row("contact_list", "Team", 0);
        tap("adds_btn");
        assertEquals(EditContactList.class, phone.current().getClass());
        assertEquals(2, db.getContactListTable().countByStatus(STATUS, 3));
        assertEquals(0, db.getContactListTable().countByStatus(STATUS, 1));
        assertTrue(team > 0);
    }

    @Test
    public void personalizedMessagesAreGivenAndEdited() throws Exception {
        PersonalizedContactList screen = (PersonalizedContactList) open(PersonalizedContactList.class, 2);
        tap("adds_btn");
        pick("Ann Lee");
        ((EditText) phone.find("assign_message")).setText("Back at five, Ann");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        ArrayList<ContactData> list = db.getContacts(STATUS, 2);
        assertEquals(1, list.size());
        assertEquals("Back at five, Ann", list.get(0).getPhoto());

        row("contact_list", "Ann Lee", 0);
        EditText text = (EditText) phone.find("assign_message");
        assertEquals("Back at five, Ann", text.getText().toString());
        text.setText("Back at six");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Back at six".equals(db.getContacts(STATUS, 2).get(0).getPhoto()));
        assertTrue(screen == phone.current());
    }

    @Test
    public void blockListTakesANumberARangeAndAPickedContact() {
        open(BlockList.class, 0);
        chooseBlockType(0);
        ((EditText) phone.find("block_number")).setText("5551239999");
        tap("add_block_number");
        chooseBlockType(1);
        ((EditText) phone.find("start_block_range")).setText("5551230100");
        ((EditText) phone.find("end_block_range")).setText("5551230199");
        tap("add_block_range");
        chooseBlockType(2);
        assertEquals(ContactsPickerActivity.class, phone.current().getClass());
        row("contact_list", "Bob Ray", ViewIds.text);
        assertEquals(BlockList.class, phone.current().getClass());
        assertEquals(3, db.getBlockTable().countByStatus(STATUS));
        String shown = phone.describe();
        assertTrue(shown, shown.contains("+1 555-123-9999") && shown.contains("+1 555-123-0100 - +1 555-123-0199")
                && shown.contains("+1 555-123-0002"));

        tap("turn_delete_on");
        row("block_list", "+1 555-123-9999", ViewIds.delete_id);
        tap("delete_btn");
        assertEquals(2, db.getBlockTable().countByStatus(STATUS));
    }

    @Test
    public void anEmptyNumberIsNotBlocked() {
        open(BlockList.class, 0);
        chooseBlockType(0);
        tap("add_block_number");
        chooseBlockType(1);
        ((EditText) phone.find("start_block_range")).setText("5551230100");
        tap("add_block_range");
        assertEquals(0, db.getBlockTable().countByStatus(STATUS));
        assertFalse(phone.describe().contains("+1"));
    }

    /** The add button's dialog: 0 a number, 1 a range, 2 a contact. */
    void chooseBlockType(int type) {
        tap("add_btn");
        AlertDialog dialog = (AlertDialog) Phone.dialog();
        ListView items = dialog.getListView();
        items.performItemClick(items.getAdapter().getView(type, null, items), type, type);
        phone.settle();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
    }
}
