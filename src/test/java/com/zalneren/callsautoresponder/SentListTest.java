/*
 * Robolectric tests of the sent-messages report screen (SentList). The setup writes two runs
 * through DbHandler's sending-messages table: a reply run with one sent and one failed message,
 * then a sender run. Each test opens the screen and clicks through its hint dialogs. It then
 * drives the screen with the helpers at the end (details, menu, tap, button), each of which acts
 * on a view Phone finds and then calls phone.settle(). rows() reads the list with times stripped,
 * so the assertions do not depend on the clock, and Phone.freshInstall() runs after every test.
 */
package com.zalneren.callsautoresponder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.db.SendingMessagesTable;
import com.zalneren.callsautoresponder.screen.SentList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.RecordingJobScheduler.class)
public class SentListTest {

    /**
     * JUnit makes a new instance of the class for each test, so every test gets its own Phone.
     */
    final Phone phone = new Phone();
    /**
     * Id of the second reply row, the one given status 3, which the screen shows as "Error" and
     * which the resend, delete and export tests rely on.
     */
    int failedId;

    /** What the reply and the sender runs left: a reply run with one sent and one failed, a sender run. */
    @Before
    public void sent() throws InterruptedException {
        DbHandler db = DbHandler.getInstance(phone.app);
        // The returned id is a long, cast to int; every sending row below points at this one
        // message through its last argument.
        int message = (int) db.getMessageTable().insertMessage(1, "I am away", 1);
        SendingMessagesTable sent = db.getSendingMessagesTable();
        // The first reply is inserted and at once moved to status 2, which the details list shows
        // as "Sent".
        sent.updateStatus((int) sent.insertResponseMessage(1, 1, 1, "Away", null, 0, "+15550101", message), 2, 0);
        failedId = (int) sent.insertResponseMessage(1, 1, 1, "Away", null, 0, "+15550102", message);
        sent.updateStatus(failedId, 3, 1);
        // the sender run comes later (runs are listed newest first), not in the same millisecond
        Thread.sleep(2);
        // Inserted with insertSentMessage rather than insertResponseMessage, this becomes the
        // "Party" run; after the sleep it is newest, so it is row 0.
        sent.updateStatus((int) sent.insertSentMessage(2, 1, 2, "Party", null, 0, "+15550103", message), 2, 0);
    }

    @After
    public void forget() {
        // Runs even when the test failed, so a failing test does not leave its rows to the next
        // one.
        Phone.freshInstall();
    }

    @Test
    public void runsAndTheirMessagesAreListed() {
        open();
        // In the Away row, the 1 in the third count column is the failed message, next to the 1 in
        // the first column for the sent one.
        assertEquals("Party | 1 | 0 | 0 | 0", rows().get(0));
        assertEquals("Away | 1 | 0 | 1 | 0", rows().get(1));
        // Row 1 is the Away run, because the Party run sorts above it.
        details(1);
        assertEquals("+15550101 | Sent", rows().get(0));
        assertEquals("+15550102 | Error", rows().get(1));
    }

    @Test
    public void aFailedMessageIsResent() {
        open();
        details(1);
        // Row 1 of the details list is +15550102, the Error message, so this resends the failed
        // one.
        menu(1, "Resend");
        // through StatusHandler to SenderService: the failed message is queued for sending again
        assertEquals("+15550102 | Sending", rows().get(1));
        // The sending notification shows the resend reached the sender, not just a status change
        // in the list.
        assertTrue(phone.takeEvents().contains("notification: Calls Autoresponder / Sending messages..."));
    }

    @Test
    public void aMessageIsDeleted() {
        open();
        details(1);
        // Deleting row 0, the Sent message, must leave the Error row as the only one.
        menu(0, "Delete");
        assertEquals(1, rows().size());
        assertEquals("+15550102 | Error", rows().get(0));
    }

    @Test
    public void runsAreClearedInDeleteMode() {
        open();
        tap("turn_delete_on");
        tap("select_all_btn");
        tap("delete_btn");
        assertTrue(rows().isEmpty());
        // Queries the table directly, so the test fails if only the list was emptied and the rows
        // stayed stored.
        assertEquals(0, DbHandler.getInstance(phone.app).getSendingMessagesTable().getSentMessageIds(
                "select _id from sending_mms_v2", null).size());
    }

    @Test
    public void withoutExportTheExportButtonStaysHiddenAfterDeleteMode() {
        // Export is off before the screen opens; the second check catches the button coming back
        // when delete mode is left with cancel.
        SettingsHandler.getInstance(phone.app).saveBoolean("has_import_export", false, true);
        open();
        assertNull(phone.find("export_btn"));
        tap("turn_delete_on");
        tap("cancel_btn");
        assertNull(phone.find("export_btn"));
    }

    @Test
    public void aRunIsExportedToCsv() throws Exception {
        // The export writes to external storage, so the permission is granted and the storage
        // mounted before the screen opens.
        org.robolectric.Shadows.shadowOf(phone.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        open();
        details(1);
        tap("export_btn");
        ((EditText) phone.find("enter_file_name_et")).setText("away_run");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(phone.app.getString(com.zalneren.resources.StringResources.export_sucess_msg),
                ((android.widget.TextView) Phone.dialog().findViewById(android.R.id.message)).getText().toString());
        // The app adds ".csv" to the typed name "away_run".
        java.io.File csv = new java.io.File(com.zalneren.callsautoresponder.files.FileUtils.getStorageDir("export/stat", -1), "away_run.csv");
        String text = new String(java.nio.file.Files.readAllBytes(csv.toPath()), "UTF-8");
        String[] lines = text.split("\n");
        assertEquals("Date,Contact,Phone,Keyword,Status", lines[0]);
        // Only the line ends are compared because the Date column varies; the empty Contact and
        // Keyword columns give the ",," before the phone.
        assertTrue(lines[1].endsWith(",,+15550101,,Sent"));
        assertTrue(lines[2].endsWith(",,+15550102,,Error"));
        // Header plus the two Away messages: only the opened run is exported, not the Party run.
        assertEquals(3, lines.length);
    }

    /** The rows' texts without their times. */
    java.util.List<String> rows() {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            java.util.List<String> cells = new java.util.ArrayList<>();
            for (String cell : Phone.itemText(list(), i).split("\\|")) {
                // A cell such as "9:05 PM" or "9:05PM" is dropped, others are kept trimmed, so a
                // row "Away | 9:05 PM | 1 | 0 | 1 | 0" becomes "Away | 1 | 0 | 1 | 0".
                if (!cell.trim().matches("\\d+:\\d+\\s?[AP]M")) {
                    cells.add(cell.trim());
                }
            }
            out.add(String.join(" | ", cells));
        }
        return out;
    }

    /** Taps a run: its messages open. */
    void details(int row) {
        ListView runs = list();
        // getChildAt indexes the views on screen, which matches the adapter position only while
        // the list is not scrolled; with two or three rows it is not.
        runs.performItemClick(runs.getChildAt(row), row, runs.getAdapter().getItemId(row));
        phone.settle();
        button(DialogInterface.BUTTON_POSITIVE); // the hint again
    }

    /** Long-presses a row and picks an item of its menu. */
    void menu(int row, String item) {
        list().getChildAt(row).performLongClick();
        phone.settle();
        // The long-press menu is a dialog list; its items are matched by their text, not by
        // position.
        ListView items = (ListView) phone.find("select_dialog_listview");
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getChildAt(i), i, items.getAdapter().getItemId(i));
                phone.settle();
                return;
            }
        }
        // Fails the test by name when the screen offers no such item.
        throw new AssertionError("no menu item " + item);
    }

    ListView list() {
        return (ListView) phone.find("list");
    }

    void open() {
        phone.open(new Intent(phone.app, SentList.class)); // main screen's Reports
        button(DialogInterface.BUTTON_POSITIVE); // the first-time hint
    }

    void tap(String key) {
        View v = phone.find(key);
        // The key is the failure message, so a missing view names itself.
        assertNotNull(key, v);
        v.performClick();
        phone.settle();
    }

    /**
     * Clicks a button of the dialog Phone currently shows; it must be a support AlertDialog or the
     * cast fails.
     */
    void button(int which) {
        ((AlertDialog) Phone.dialog()).getButton(which).performClick();
        phone.settle();
    }
}
