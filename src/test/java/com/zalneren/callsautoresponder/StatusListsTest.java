/*
 * Robolectric tests for the contact lists of one status, built on the helpers and the db and
 * STATUS fields inherited from ContactScreens. The int passed to open chooses which list the
 * screen edits. Each test acts through the screens (tap, pick, row, dialog buttons) and then
 * checks two things: the rows stored in the database, using countByStatus or getContacts for that
 * status and list, and the text phone.describe() returns for the visible screen. chooseBlockType
 * and stored wrap the block list's add dialog and its number format.
 */
package com.zalneren.callsautoresponder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.ContactData;
import com.zalneren.callsautoresponder.screen.BlockList;
import com.zalneren.callsautoresponder.screen.ContactsPickerActivity;
import com.zalneren.callsautoresponder.screen.EditContactList;
import com.zalneren.callsautoresponder.screen.GroupChooser;
import com.zalneren.callsautoresponder.screen.PersonalizedContactList;
import com.zalneren.resources.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** A status's lists: emergency numbers (1), personalized messages (2), send list (3), block list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.RecordingJobScheduler.class)
public class StatusListsTest extends ContactScreens {

    @Test
    public void emergencyNumbersAreContactsPickedFromThePhone() {
        open(EditContactList.class, 1);
        tap("adds_btn");
        pick("Ann Lee", "Bob Ray");
        assertEquals(EditContactList.class, phone.current().getClass());
        // The second argument limits the count to list 1, so rows on the status's other lists are
        // not included.
        assertEquals(2, db.getContactListTable().countByStatus(STATUS, 1));
        String shown = phone.describe();
        // The screen text is passed as the failure message. Cid Moe exists on the phone but was
        // not picked, so it must not be shown.
        assertTrue(shown, shown.contains("Ann Lee") && shown.contains("Bob Ray") && !shown.contains("Cid Moe"));
    }

    @Test
    public void aContactIsOnAListOnlyOnce() {
        open(EditContactList.class, 1);
        tap("adds_btn");
        pick("Ann Lee");
        tap("adds_btn");
        // Ann Lee is picked a second time together with Cid Moe. The count is 2 and not 3, so the
        // duplicate pick adds no row.
        pick("Ann Lee", "Cid Moe");
        assertEquals(2, db.getContactListTable().countByStatus(STATUS, 1));
    }

    @Test
    public void listEntriesAreDeleted() {
        open(EditContactList.class, 1);
        tap("adds_btn");
        pick("Ann Lee", "Bob Ray");
        tap("turn_delete_on");
        // In delete mode this acts on Ann Lee's row through its ViewIds.delete_id view. The delete
        // button below then removes only that entry.
        row("contact_list", "Ann Lee", ViewIds.delete_id);
        tap("delete_btn");
        ArrayList<ContactData> left = db.getContacts(STATUS, 1);
        assertEquals(1, left.size());
        assertEquals("Bob Ray", left.get(0).getDisplayName());
    }

    @Test
    public void sendListTakesAWholeGroupOnceTheAddOnIsBought() {
        group("Team", phone.addContact("Dan Fox", "+1 555 123 0004"),
                phone.addContact("Eve Kim", "+1 555 123 0005"));
        open(EditContactList.class, 3);
        // The group button is not there until the add-on setting is applied.
        assertEquals(null, phone.find("add_group")); // CAN_ADD_GROUP is sold, off by default
        AppConfig.applySetting(phone.app, "add.group", true); // the app's delivery of the purchase
        // The screen is closed and opened again, so the button is looked for on a new screen
        // created after the setting changed.
        phone.current().finish();
        phone.settle();
        open(EditContactList.class, 3);
        tap("add_group");
        assertEquals(GroupChooser.class, phone.current().getClass());
        row("contact_list", "Team", 0);
        tap("adds_btn");
        assertEquals(EditContactList.class, phone.current().getClass());
        assertEquals(2, db.getContactListTable().countByStatus(STATUS, 3));
        // Both members of "Team" are stored on list 3, and nothing is added to list 1 of the same
        // status.
        assertEquals(0, db.getContactListTable().countByStatus(STATUS, 1));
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
        // The message given to the contact is read back through getPhoto.
        assertEquals("Back at five, Ann", list.get(0).getPhoto());

        row("contact_list", "Ann Lee", 0);
        EditText text = (EditText) phone.find("assign_message");
        assertEquals("Back at five, Ann", text.getText().toString());
        text.setText("Back at six");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The edited message is waited for with waitFor and not checked at once, unlike the first
        // save above.
        waitFor(() -> "Back at six".equals(db.getContacts(STATUS, 2).get(0).getPhoto()));
        // Editing happens in place: the same screen instance is still on top afterwards.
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
        // Picking Bob Ray closes the picker and goes back to BlockList, which stores his number.
        row("contact_list", "Bob Ray", ViewIds.text);
        assertEquals(BlockList.class, phone.current().getClass());
        // Three entries are stored: the single number, the range and the picked contact.
        assertEquals(3, db.getBlockTable().countByStatus(STATUS));
        String shown = phone.describe();
        // A range is shown as its two ends in stored form, joined by " - ". The contact entry is
        // shown as Bob Ray's number.
        assertTrue(shown, shown.contains(stored("5551239999")) && shown.contains(stored("5551230100") + " - "
                + stored("5551230199")) && shown.contains(stored("+1 555 123 0002")));

        tap("turn_delete_on");
        // The row is matched by the stored form of the number, because that is the text the list
        // shows.
        row("block_list", stored("5551239999"), ViewIds.delete_id);
        tap("delete_btn");
        assertEquals(2, db.getBlockTable().countByStatus(STATUS));
    }

    @Test
    public void anEmptyNumberIsNotBlocked() {
        open(BlockList.class, 0);
        chooseBlockType(0);
        // The number field is left empty. The range below has a start but no end, and neither one
        // is stored.
        tap("add_block_number");
        chooseBlockType(1);
        ((EditText) phone.find("start_block_range")).setText("5551230100");
        tap("add_block_range");
        assertEquals(0, db.getBlockTable().countByStatus(STATUS));
        assertFalse(phone.describe().contains(stored("5551230100")));
    }

    /** A number as the block list stores it: in the app's international form. */
    static String stored(String number) {
        // The tests compare against this result instead of a fixed string, so they follow whatever
        // international form the app produces.
        return CallsAutoresponderApplication.formatPhoneNumber(number,
                com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    /** The add button's dialog: 0 a number, 1 a range, 2 a contact. */
    void chooseBlockType(int type) {
        tap("add_btn");
        AlertDialog dialog = (AlertDialog) Phone.dialog();
        ListView items = dialog.getListView();
        // Clicks the row at position type, using type as its id as well; getView supplies the row
        // view that the click needs.
        items.performItemClick(items.getAdapter().getView(type, null, items), type, type);
        phone.settle();
        // The dialog is settled after the item click and only then confirmed, so the confirmation
        // applies the chosen type.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void editStatusCountsTheLists() {
        // Opens the status editor for STATUS directly, with "open_add" false.
        start(new android.content.Intent(phone.app, com.zalneren.callsautoresponder.screen.EditResponderStatus.class)
                .putExtra("open_add", false).putExtra("status_id", STATUS).putExtra("status_type", 1));
        tap("emergency");
        tap("adds_btn");
        pick("Ann Lee", "Bob Ray");
        // Each list screen is left with cancel_Button, and the status screen's counts are read
        // after all of them.
        tap("cancel_Button");
        tap("block");
        chooseBlockType(0);
        ((EditText) phone.find("block_number")).setText("5551239999");
        tap("add_block_number");
        tap("cancel_Button");
        String shown = phone.describe();
        // describe() lists each view as its id, its class and its quoted text. Two emergency
        // contacts, one blocked number and no personalized entries are expected.
        assertTrue(shown, shown.contains("emergency_count AppCompatTextView \"2\"")
                && shown.contains("block_count AppCompatTextView \"1\"")
                && shown.contains("personilized_count AppCompatTextView \"0\""));
    }
}
