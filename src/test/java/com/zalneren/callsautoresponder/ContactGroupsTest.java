/*
 * Robolectric tests for group management, run on the phone that ContactScreens fills with three
 * contacts. Groups and memberships are written straight into the contacts provider. The tests then
 * tap through GroupChooser, GroupContactsActivity, the contacts picker and AddContactActivity. The
 * results are checked in the provider: groupTitles and members read it back as ';'-joined strings,
 * and lookup tells whether a contact still exists. CsvReader's quoting rules are also tested alone
 * on a string.
 */
package com.zalneren.callsautoresponder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.zalneren.callsautoresponder.files.CsvReader;
import com.zalneren.callsautoresponder.screen.AddContactActivity;
import com.zalneren.callsautoresponder.screen.GroupChooser;
import com.zalneren.callsautoresponder.screen.GroupContactsActivity;
import com.zalneren.resources.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;

/** Group management: the phone's contact groups, their members, new contacts, CSV import and export. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.RecordingJobScheduler.class)
public class ContactGroupsTest extends ContactScreens {

    /** Group management, as the drawer's item opens it (no status, no list type). */
    void groups() {
        // start also asserts that this is the only screen on the stack, so every test begins from
        // group management alone.
        start(new Intent(phone.app, GroupChooser.class));
    }

    /** Opens a group from group management. */
    void openGroup(String title) {
        groups();
        // A viewId of 0 makes row() click the row itself, which opens the group.
        row("contact_list", title, 0);
        assertEquals(GroupContactsActivity.class, phone.current().getClass());
    }

    /** The titles of the phone's groups. */
    String groupTitles() {
        StringBuilder titles = new StringBuilder();
        // Titles come back in the provider's order, each followed by ';', so two groups read
        // "Family;Team;".
        Cursor c = phone.app.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                new String[] {ContactsContract.Groups.TITLE}, null, null, null);
        while (c.moveToNext()) {
            titles.append(c.getString(0)).append(';');
        }
        c.close();
        return titles.toString();
    }

    /** The names of a group's members. */
    String members(long group) {
        StringBuilder names = new StringBuilder();
        // data1 is the group row id column of a membership row, the one ContactScreens.group
        // fills. Sorting by display name makes "Ann Lee;Cid Moe;" independent of the order members
        // were added.
        Cursor c = phone.app.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {ContactsContract.Data.DISPLAY_NAME}, "mimetype=? AND data1=" + group,
                new String[] {ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE},
                ContactsContract.Data.DISPLAY_NAME);
        while (c.moveToNext()) {
            names.append(c.getString(0)).append(';');
        }
        c.close();
        return names.toString();
    }

    @Test
    public void groupsAreListedAndAddedWithAnAccount() {
        group("Family", lookup("Ann Lee"));
        groups();
        assertTrue(phone.describe().contains("Family"));
        tap("adds_btn");
        // The account offered first is the one that group() gives every group it makes.
        assertEquals("me@gmail.com", String.valueOf(((android.widget.Spinner) phone.find("accounts")).getSelectedItem()));
        ((EditText) phone.find("new_account_name")).setText("Team");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Family;Team;", groupTitles());
        String shown = phone.describe(); // Team is listed under the phone's account, whose first row names it
        // The expected text is the list's layout: the account header row, Family with its one
        // member, then Team indented with none.
        assertTrue(shown, shown.contains("0: me@gmail.com | me@gmail.com | Family (1)\n    1: Team (0)"));

        // A second group named Team is refused with the duplicate message, and the titles stay as
        // they were.
        tap("adds_btn");
        ((EditText) phone.find("new_account_name")).setText("Team");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText().contains("A group with this name already exists."));
        assertEquals("Family;Team;", groupTitles());
    }

    @Test
    public void aGroupKeptOnThePhoneWithoutAnAccountIsListedWithTheOthers() {
        group("Family", lookup("Ann Lee"));
        // This group has no account, yet it is listed with its count of 0 beside the account's
        // Family.
        ContentValues local = new ContentValues(); // no account name or type
        local.put(ContactsContract.Groups.TITLE, "Neighbours");
        phone.app.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, local);
        groups();
        String shown = phone.describe();
        assertTrue(shown, shown.contains("Neighbours (0)") && shown.contains("Family (1)"));
    }

    @Test
    public void groupsAreDeleted() {
        group("Team");
        group("Old", lookup("Bob Ray"));
        groups();
        tap("turn_delete_on");
        // Delete mode puts a delete_id view on each row; Old's is clicked, and delete_btn removes
        // it.
        row("contact_list", "Old", ViewIds.delete_id);
        tap("delete_btn");
        assertEquals("Team;", groupTitles());
        assertFalse(phone.describe().contains("Old"));
    }

    @Test
    public void membersArePickedFromTheContacts() {
        // Cid Moe is already a member, so after picking Ann and Cid the group holds two members,
        // with no second Cid.
        long team = group("Team", lookup("Cid Moe"));
        openGroup("Team");
        tap("adds_btn");
        item("Pick from contacts");
        phone.settle();
        pick("Ann Lee", "Cid Moe");
        assertEquals(GroupContactsActivity.class, phone.current().getClass());
        assertEquals("Ann Lee;Cid Moe;", members(team));
        String shown = phone.describe();
        assertTrue(shown, shown.contains("Ann Lee") && shown.contains("Cid Moe") && !shown.contains("Bob Ray"));
    }

    @Test
    public void aNewContactIsCreatedInTheGroup() {
        long team = group("Team");
        openGroup("Team");
        tap("adds_btn");
        item("Add a contact manually");
        phone.settle();
        assertEquals(AddContactActivity.class, phone.current().getClass());
        ((EditText) phone.find("first_name")).setText("Dan");
        ((EditText) phone.find("last_name")).setText("Fox");
        tap("btn_save");
        assertTrue(dialogText().contains("Enter a name and a phone number.")); // no number yet
        Phone.dialog().dismiss();
        ((EditText) phone.find("mobile_phone")).setText("+1 555 987 0001");
        tap("btn_save");
        assertEquals(GroupContactsActivity.class, phone.current().getClass());
        assertEquals("Dan Fox;", members(team));
        assertTrue(phone.describe().contains("Dan Fox"));
        // The number typed with spaces is found in its plain form, +15559870001.
        assertTrue(com.zalneren.callsautoresponder.db.ContactsHandler.getInstance(phone.app)
                .isContactExistByPhone("+15559870001"));
    }

    @Test
    public void theAddChoiceSurvivesARotationAndStillAddsToTheGroup() {
        long team = group("Team");
        openGroup("Team");
        tap("adds_btn");
        // The activity is recreated while the add-choice dialog is up, and item() then picks from
        // the dialog shown afterwards.
        phone.stack.peek().recreate(); // the phone is turned
        phone.settle();
        item("Add a contact manually");
        phone.settle();
        assertEquals(AddContactActivity.class, phone.current().getClass());
        ((EditText) phone.find("first_name")).setText("Dan");
        ((EditText) phone.find("last_name")).setText("Fox");
        ((EditText) phone.find("mobile_phone")).setText("+1 555 987 0001");
        tap("btn_save");
        assertEquals(GroupContactsActivity.class, phone.current().getClass());
        assertEquals("Dan Fox;", members(team));
    }

    @Test
    public void aCsvFileIsImportedAndItsBadAndDuplicateRowsCounted() throws Exception {
        long team = group("Team");
        File csv = new File(phone.app.getFilesDir(), "contacts.csv");
        try (FileWriter w = new FileWriter(csv)) {
            // Rows are counted from 1. Row 1 matches a phone contact and row 2 is new, so 2 are
            // imported. Rows 3, 4 and 5 are bad. Row 6 repeats row 2's number once spaces are
            // dropped, so it is a duplicate.
            w.write("\"Lee, Ann\",,+1 555 123 0001\n"   // a contact of the phone: added to the group
                    + "Dan,Fox,+1 555 987 0001\n"        // a new contact
                    + "\n"                               // a blank line: bad
                    + "Fay,Gold\n"                       // two fields only: bad
                    + "Eve,,\n"                          // no number: bad
                    + "Daniel,Fox,+15559870001\n");      // the same number again: duplicate
        }
        openGroup("Team");
        tap("adds_btn");
        item("Import from a CSV file");
        // the system's file chooser answers with the file
        Activity screen = phone.current();
        // The chooser request is taken from the screen's started-for-result list, and the app's
        // started list is drained of it as well.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(phone.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, asked.intent.getAction());
        // The file chooser's answer is delivered by hand, as a result whose data is the CSV file's
        // URI.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        phone.settle();
        String result = dialogText();
        assertTrue(result, result.contains("2 contacts were imported.") && result.contains("Rows with bad data: 3,4,5")
                && result.contains("Duplicate rows: 6") && !result.contains("failed"));
        assertEquals("Ann Lee;Dan Fox;", members(team));
    }

    @Test
    public void aGroupIsExportedToACsvFileInTheAppFolder() throws Exception {
        // External storage is reported mounted before the export writes its file.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        group("Team", lookup("Bob Ray"), lookup("Ann Lee"));
        openGroup("Team");
        tap("add_group");
        String shown = dialogText();
        assertTrue(shown + phone.takeEvents(), shown.contains("exported to "));
        // The path runs from just after "exported to " (12 characters) to the end of ".csv" (4
        // characters).
        String path = shown.substring(shown.indexOf("exported to ") + 12, shown.indexOf(".csv") + 4);
        assertTrue(path, path.contains("/export/Team"));
        List<String> lines = Files.readAllLines(new File(path).toPath());
        // Bob was added first, yet Ann comes first; each line is first name, last name and the
        // number without spaces.
        assertEquals(List.of("Ann,Lee,+15551230001", "Bob,Ray,+15551230002"), lines);
    }

    @Test
    public void membersAreDeletedFromTheGroupFromAllGroupsOrFromThePhone() {
        // Bob is in both Team and Family, so the second removal can be seen to reach both groups.
        long team = group("Team", lookup("Ann Lee"), lookup("Bob Ray"), lookup("Cid Moe"));
        long family = group("Family", lookup("Bob Ray"));
        openGroup("Team");
        deleteMember("Ann Lee", "Remove from this group");
        assertEquals("Bob Ray;Cid Moe;", members(team));
        deleteMember("Bob Ray", "Remove from all groups");
        assertEquals("Cid Moe;", members(team));
        // Remove from all groups takes Bob out of Family as well.
        assertEquals("", members(family));
        deleteMember("Cid Moe", "Delete from the phone contacts");
        assertEquals("", members(team));
        // Delete from the phone contacts removes Cid's contact itself, while Ann and Bob, only
        // taken out of groups, remain.
        assertNull(lookup("Cid Moe"));
        assertTrue(lookup("Ann Lee") != null && lookup("Bob Ray") != null);
        assertFalse(phone.describe().contains("Cid Moe"));
    }

    void deleteMember(String name, String how) {
        // These are the same steps as deleting a group, followed by a choice from the list dialog
        // that asks how.
        tap("turn_delete_on");
        row("contact_list", name, ViewIds.delete_id);
        tap("delete_btn");
        item(how);
        phone.settle();
    }

    @Test
    public void csvReaderSplitsQuotedFields() throws Exception {
        CsvReader reader = new CsvReader(new StringReader(
                "Ann,\"Lee, Jr.\",+1 555\n\"say \"\"hi\"\"\",\"two\nlines\",\n"));
        assertArrayEquals(new String[] {"Ann", "Lee, Jr.", "+1 555"}, reader.readNext());
        assertArrayEquals(new String[] {"say \"hi\"", "two\nlines", ""}, reader.readNext());
        assertNull(reader.readNext());
    }

    /** A contact's lookup key, or null when the phone has no such contact. */
    String lookup(String name) {
        Cursor c = phone.app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] {ContactsContract.Contacts.LOOKUP_KEY}, ContactsContract.Contacts.DISPLAY_NAME + "=?",
                new String[] {name}, null);
        // Only the first contact with that display name is used.
        String key = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return key;
    }
}
