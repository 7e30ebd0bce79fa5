/*
 * Exercises the status edit screens for status types 1 to 4. Each test opens a screen with an
 * Intent, types into fields and clicks buttons found by id name, answers the current AlertDialog,
 * and then reads the rows that DbHandler holds. AsyncTasks run on the calling thread, so a save's
 * rows can be read straight after the click and settle. Phone.freshInstall runs after each test,
 * so rows do not carry over between tests. Several tests go on to use the saved data itself. They
 * match keywords with KeywordUtils, fill name tags from a contact with NameTemplate, and check
 * sent SMS events and started intents. One walks the MMS attachment path, with a bought add-on,
 * mounted storage and picked files.
 */
package com.zalneren.callsautoresponder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zalneren.callsautoresponder.data.Attachment;
import com.zalneren.callsautoresponder.data.MenuData;
import com.zalneren.callsautoresponder.data.NameTemplate;
import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.files.KeywordUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.RecordingJobScheduler.class)
public class EditStatusTest {

    /**
     * Built when the test object is created, before setUp, so the DbHandler obtained there is
     * bound to this phone's app.
     */
    private final Phone phone = new Phone();
    private DbHandler db;

    @Before
    public void setUp() {
        // The save task runs at once, so each click's rows can be checked right after it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The same DbHandler instance the screens write through, so its tables show what the UI
        // saved.
        db = DbHandler.getInstance(phone.app);
    }

    @After
    public void tearDown() {
        // The reset runs after each test, so the first test in a run relies on Robolectric's own
        // fresh app.
        Phone.freshInstall();
    }

    /** Opens the edit screen of a status type as the drawer, Create and SetStatus's icons do. */
    private Activity open(int type, boolean openAdd) {
        // The application picks the edit activity class for the type. open_add true makes the
        // screen show its add dialog at once, which addDialogCreatesAStatusOfEachType relies on.
        Intent intent = new Intent(phone.app, CallsAutoresponderApplication.getEditStatusActivityClass(type));
        return phone.open(intent.putExtra("open_add", openAdd));
    }

    private void tap(String id) {
        phone.find(id).performClick();
        phone.settle();
    }

    private void type(String id, String text) {
        ((EditText) phone.find(id)).setText(text);
    }

    /**
     * Clicks the given button on the AlertDialog showing now and lets the resulting work run.
     */
    private void press(int button) {
        ((AlertDialog) Phone.dialog()).getButton(button).performClick();
        phone.settle();
    }

    /**
     * Scans every status of the type for an exact, case-sensitive name. Returns the first match,
     * or null when there is none.
     */
    private Status statusNamed(int type, String name) {
        for (Status status : db.getStatusTable().getStatuses(type)) {
            if (status.getName().equals(name)) {
                return status;
            }
        }
        return null;
    }

    @Test
    public void addDialogCreatesAStatusOfEachType() {
        // Each of the four types has its own edit activity, opened here with its add dialog.
        for (int type = 1; type <= 4; type++) {
            open(type, true);
            type("new_status_name", "New " + type);
            press(DialogInterface.BUTTON_POSITIVE);
            assertNotNull(statusNamed(type, "New " + type));
            // The new status becomes the spinner's selection, so the edits that follow apply to
            // it.
            assertEquals("New " + type, ((Spinner) phone.find("statuses")).getSelectedItem().toString());
        }
    }

    @Test
    public void anEmptyNameIsRefusedAndTheAddDialogOpensAgain() {
        // A dialog is showing even with open_add false. Its OK is pressed with the name field left
        // empty.
        open(3, false);
        int before = db.getStatusTable().getStatuses(3).size();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(before, db.getStatusTable().getStatuses(3).size());
        // The refusal appears as a dialog found by its text. Its OK brings the add dialog back, as
        // the next assert checks.
        assertNotNull(phone.find(phone.app.getString(com.zalneren.resources.StringResources.edit_status_no_empty_name)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(phone.find("new_status_name"));
    }

    @Test
    public void nameAndMessageWithANameTagAreSaved() {
        Activity screen = open(1, false);
        // A fresh install already holds at least one type 1 status. The first one is edited here
        // and read back by id.
        int statusId = db.getStatusTable().getStatuses(1).get(0).getStatusId();
        type("set_name", "On the road");
        type("assign_msg", "Hello ");
        ((EditText) phone.find("assign_msg")).setSelection(6);
        tap("add_tag");
        ((AlertDialog) Phone.dialog()).getListView().performItemClick(null, 0, 0);
        phone.settle();
        assertEquals("Hello %fn%", ((TextView) phone.find("assign_msg")).getText().toString());
        tap("btn_save");
        Status saved = db.getStatusTable().getStatus(statusId);
        assertEquals("On the road", saved.getName());
        assertEquals("Hello %fn%", db.getMessageTable().getMessage(saved.getMessageId()).getText());
        // Saving sets RESULT_OK on the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void keywordsAndPartOfASentenceAreSaved() {
        open(3, false);
        type("new_status_name", "Prices");
        press(DialogInterface.BUTTON_POSITIVE);
        type("assign_msg", "Our prices are on the site.");
        type("keywords", "Price,Cost");
        ((CheckBox) phone.find("can_be_part")).setChecked(true);
        tap("btn_save");
        Status saved = statusNamed(3, "Prices");
        // "Price,Cost" is stored as "price,cost", that is, in lower case.
        assertEquals("price,cost", saved.getKeyWords());
        assertTrue(saved.isKeywordCanBePart());
    }

    @Test
    public void savedKeywordsMatchAWholeWordInASentenceOnlyWhenPartIsAllowed() {
        open(3, false);
        type("new_status_name", "Hours");
        press(DialogInterface.BUTTON_POSITIVE);
        type("assign_msg", "We open at nine.");
        // A space after the comma and an upper-case word, both normalised on save, as the matches
        // below show.
        type("keywords", "Hours, OPEN");
        tap("btn_save");
        Status exact = statusNamed(3, "Hours");
        // Without can_be_part, the text must be the keyword alone. Padding spaces still match, but
        // a whole sentence does not.
        assertTrue(KeywordUtils.isKeywordStatusMatch(exact, " open "));
        assertFalse(KeywordUtils.isKeywordStatusMatch(exact, "when are you open today"));

        // The reopened screen saves Hours again, now with part of a sentence allowed, as the
        // lookup below shows.
        open(3, false);
        ((CheckBox) phone.find("can_be_part")).setChecked(true);
        tap("btn_save");
        Status part = statusNamed(3, "Hours");
        assertTrue(KeywordUtils.isKeywordStatusMatch(part, "when are you open today"));
        // "reopened" contains "open" but not as a whole word, so it still does not match.
        assertFalse(KeywordUtils.isKeywordStatusMatch(part, "reopened today"));
    }

    @Test
    public void savedKeywordsWithSymbolsMatchAsTyped() {
        open(3, false);
        type("new_status_name", "Rates");
        press(DialogInterface.BUTTON_POSITIVE);
        type("assign_msg", "Calls abroad cost 5$ a minute.");
        // Keywords with a sign and a currency symbol, stored and matched as they were typed, even
        // next to punctuation.
        type("keywords", "+1, 5$");
        ((CheckBox) phone.find("can_be_part")).setChecked(true);
        tap("btn_save");
        Status rates = statusNamed(3, "Rates");
        assertTrue(KeywordUtils.isKeywordStatusMatch(rates, "+1, how much?"));
        assertTrue(KeywordUtils.isKeywordStatusMatch(rates, "is it 5$?"));
    }

    @Test
    public void savedNameTagsAreFilledWithTheContactsNameWhenSent() {
        phone.contacts();
        // The contact whose number matches the one passed to fillContactName below.
        phone.addContact("Anna Smith", "5550100");
        open(2, false);
        type("new_status_name", "Greetings");
        press(DialogInterface.BUTTON_POSITIVE);
        type("assign_msg", "Hi %fn% ");
        ((EditText) phone.find("assign_msg")).setSelection(8);
        tap("add_tag");
        ((AlertDialog) Phone.dialog()).getListView().performItemClick(null, 1, 1);
        phone.settle();
        tap("btn_save");
        String saved = db.getMessageTable().getMessage(statusNamed(2, "Greetings").getMessageId()).getText();
        assertEquals("Hi %fn% %ln%", saved);
        assertEquals("Hi Anna Smith", NameTemplate.fillContactName(phone.app, saved, "5550100"));
        // For a number with no contact, both tags are replaced with nothing. The two spaces
        // remain, giving "Hi  ".
        assertEquals("Hi  ", NameTemplate.fillContactName(phone.app, saved, "5550199"));
    }

    @Test
    public void deleteRemovesTheStatusAndItsMessage() {
        open(1, false);
        Status first = db.getStatusTable().getStatuses(1).get(0);
        // Deleting asks for confirmation. Its OK removes both the status row and its message row.
        tap("delete_status");
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(db.getStatusTable().getStatus(first.getStatusId()));
        assertNull(db.getMessageTable().getMessage(first.getMessageId()));
    }

    @Test
    public void sendTestSendsTheStatusMessageToTheNumber() {
        // Permissions granted so that the send is not stopped at a permission check.
        shadowOf(phone.app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
        open(1, false);
        // The screen's message text, read before sending, is what the SMS must carry.
        String text = ((TextView) phone.find("assign_msg")).getText().toString();
        java.util.List<String> events = sendTest("5550100");
        assertTrue(events.toString(), events.contains("SMS sent to 5550100: " + text));

        // A status just added has no message saved yet: nothing is sent, and nothing fails.
        tap("add_status");
        type("new_status_name", "Not saved");
        press(DialogInterface.BUTTON_POSITIVE);
        events = sendTest("5550100");
        assertTrue(events.toString(), events.isEmpty());
    }

    /** Taps Send test, enters the number in its dialog and sends; returns what the phone did. */
    private java.util.List<String> sendTest(String number) {
        tap("btn_send_test");
        ArrayList<android.view.View> views = new ArrayList<>();
        // The number field is reached by its type among all of the screen's views.
        Phone.collect(phone.screen(), views);
        for (android.view.View v : views) {
            if (v instanceof EditText) {
                ((EditText) v).setText(number);
            }
        }
        // Drains older events so that only what the OK press caused is returned.
        phone.takeEvents();
        press(DialogInterface.BUTTON_POSITIVE);
        return phone.takeEvents();
    }

    @Test
    public void sendTestWithNoNumberAsksForOne() {
        open(1, false);
        tap("btn_send_test");
        phone.takeEvents();
        press(DialogInterface.BUTTON_POSITIVE); // no number typed
        // The refusal shows a warning and then asks for the number again.
        assertNotNull(phone.find(phone.app.getString(com.zalneren.resources.StringResources.warning)));
        assertNotNull(phone.find(phone.app.getString(com.zalneren.resources.StringResources.enter_test_number_title)));
        // No SMS is sent without a number.
        assertTrue(phone.takeEvents().isEmpty());
    }

    @Test
    public void setTimeSavesAndOpensTheScheduleScreen() {
        open(1, false);
        type("set_name", "Late");
        // The status is saved before the schedule screen starts. That screen gets the saved
        // status's id in status_id.
        phone.find("btn_set_time").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Status saved = statusNamed(1, "Late");
        Intent schedule = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(CallsAutoresponderApplication.getResponderProfileClass(phone.app).getName(), schedule.getComponent().getClassName());
        assertEquals(saved.getStatusId(), schedule.getIntExtra("status_id", -1));
    }

    @Test
    public void senderEditOpensTheSendList() {
        open(2, false);
        type("new_status_name", "Greetings");
        press(DialogInterface.BUTTON_POSITIVE);
        phone.find("sender_edit").performClick();
        Intent list = shadowOf(phone.current()).peekNextStartedActivityForResult().intent;
        // The package part ".screen." is removed from the short class name to leave the bare
        // activity name.
        assertEquals("EditContactList", list.getComponent().getShortClassName().replace(".screen.", ""));
        // The list type, and the id of the status just added, are both passed to the list screen.
        assertEquals(3, list.getIntExtra("list_type", 0));
        assertEquals(statusNamed(2, "Greetings").getStatusId(), list.getIntExtra("status_id", -1));
    }

    @Test
    public void anImageAttachmentComesWithTheBoughtMmsAddOnAndIsSavedUnderTheAppFolder() throws Exception {
        open(1, false);
        // With the add-on not owned, the attachment button is not on the screen at all.
        assertNull(phone.find("add_attachment"));
        // The server's menu offers the MMS add-on (stored as DynamicMenuService stores it), and the
        // store owns it for this test.
        MenuData addOn = new MenuData();
        addOn.setGroupId(2);
        addOn.setCategoryId(1);
        addOn.setName("MMS");
        addOn.setSku("mms_addon");
        addOn.setAppFeature("mms");
        ArrayList<MenuData> items = new ArrayList<>();
        items.add(addOn);
        db.getMenuTable().saveMenuItems(items, false);
        // The store reports this purchase until the finally block clears it, so later tests do not
        // own the add-on.
        BillingClient.setPurchaseForTest(new Purchase(
                "mms_addon", "order-1", phone.app.getPackageName(), "token", "signature", 0L));
        // A phone with its storage mounted and room on it.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Gives the external storage directory free blocks to report, so it is not seen as full.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        shadowOf(phone.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            open(1, false); // its drawer lists the add-on
            phone.drawer("MMS");
            // Confirms the add-on's dialog opened from the drawer.
            press(DialogInterface.BUTTON_POSITIVE);

            // Opened again so the screen is built with the add-on turned on.
            open(1, false);
            int statusId = db.getStatusTable().getStatuses(1).get(0).getStatusId();
            tap("add_attachment");
            assertEquals("AttachmentsChooser", phone.current().getClass().getSimpleName());
            // A real 40 by 30 PNG written to the cache, so there is a file for the app to copy.
            java.io.File picture = new java.io.File(phone.app.getCacheDir(), "photo.png");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
                android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            tap("image_att");
            phone.answerPick(android.net.Uri.fromFile(picture));
            // a sound whose file is gone by the time it is picked is refused, and the screen stays
            tap("add_attachment");
            tap("audio_att");
            // gone.mp3 is never written, so this pick points at a missing file.
            phone.answerPick(android.net.Uri.fromFile(new java.io.File(phone.app.getCacheDir(), "gone.mp3")));
            assertEquals(CallsAutoresponderApplication.getEditStatusActivityClass(1), phone.current().getClass());
            tap("btn_save");

            Status saved = db.getStatusTable().getStatus(statusId);
            // The assertions treat message type 2 as a message with an attachment, attachment type
            // 2 as the image and type 3 as the sound.
            assertEquals(2, db.getMessageTable().getMessage(saved.getMessageId()).getType());
            String copy = null;
            for (Attachment a : db.getAttachmentTable().getAttachments(saved.getMessageId())) {
                assertTrue("no sound", a.getType() != 3);
                if (a.getType() == 2) {
                    copy = android.net.Uri.parse(a.getUrl()).getPath();
                }
            }
            // The copy must sit under an attachments folder and exist as a file. The failure
            // message is the path.
            assertTrue(copy, copy.contains("/attachments/") && new java.io.File(copy).isFile());
        } finally {
            BillingClient.clearPurchasesForTest();
        }
    }
}
