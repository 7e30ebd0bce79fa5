/*
 * Tests that the app's requests reach AppServerStandIn, a local server started for each test on a
 * temporary folder. Files written with serve() are what it hands out, and server.received(script)
 * returns the form fields of each request made to that script. setUp starts the server before the
 * Phone is made, so requests the app sends while starting already land there. Each test works the
 * app through Phone (launch, drawer, tap, broadcast). It then checks what the server received or
 * what the app kept in its settings and log table. tearDown clears the billing purchases sold for
 * a test and resets the install.
 */
package com.zalneren.callsautoresponder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zalneren.callsautoresponder.callreceiver.UpdateReceiver;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.screen.BugReport;
import com.zalneren.callsautoresponder.screen.BuyKeywords;
import com.zalneren.callsautoresponder.screen.DiagnosticReport;
import com.zalneren.callsautoresponder.screen.Help;
import com.zalneren.callsautoresponder.screen.SetProfile;
import com.zalneren.logging.Logger;
import com.zalneren.server.AppServerStandIn;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.RecordingJobScheduler.class)
public class ServerRequestsTest {

    /**
     * A new folder per test, deleted afterwards, so files served in one test are never served in
     * the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Phone phone;
    private SettingsHandler settings;
    private AppServerStandIn server;

    @After
    public void tearDown() {
        // Drops the purchase sold with sellForTest, so a later test does not find it already
        // bought.
        BillingClient.clearPurchasesForTest();
        Phone.freshInstall();
    }

    @Before
    public void setUp() throws Exception {
        server = AppServerStandIn.start(folder.getRoot());
        phone = new Phone();
        settings = SettingsHandler.getInstance(phone.app);
        settings.saveInt("run_status", 4, true);
    }

    private void launch() {
        phone.launch();
        // The notice is not always shown, so it is dismissed only when a dialog is up.
        if (Phone.dialog() != null) {
            // the notice about background-work notifications: later
            ((AlertDialog) Phone.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            phone.settle();
        }
    }

    /** A file the stand-in server serves. */
    private void serve(String path, String content) throws Exception {
        // The path is relative to the served root, e.g. "menu/menu.json" becomes
        // root/menu/menu.json; mkdirs makes the "menu" directory first.
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private void tap(String key) {
        View v = phone.find(key);
        // The failure message carries phone.describe(), so a missing view shows what was on screen
        // instead.
        assertNotNull(key + "\n" + phone.describe(), v);
        v.performClick();
        phone.settle();
    }

    private void sendBugReport(String text) {
        launch();
        phone.drawer("Report a bug");
        // Checked before typing, so a drawer item that opened another screen fails here and not at
        // find().
        assertTrue(phone.current() instanceof BugReport);
        ((EditText) phone.find("user_msg")).setText(text);
        tap("btn_send");
    }

    @Test
    public void bugReportIsStoredByTheServer() {
        sendBugReport("Replies come late");
        List<Map<String, String>> reports = server.received("report.php");
        // Exactly one request, with the report's type and the typed text as fields.
        assertEquals(1, reports.size());
        assertEquals("bug", reports.get(0).get("type"));
        assertEquals("Replies come late", reports.get(0).get("text"));
    }

    @Test
    public void emptyBugReportIsRefused() {
        sendBugReport("");
        assertTrue(server.received("report.php").isEmpty());
        // With nothing sent, the screen still leaves BugReport; the message adds the screen and
        // events for a failure.
        assertFalse(phone.describe() + phone.takeEvents(), phone.current() instanceof BugReport);
    }

    @Test
    public void servedMenuAddsADrawerItem() throws Exception {
        serve("menu/menu.json", "{\"menu\":[{\"name\":\"Our other apps\",\"categoryid\":\"1\","
                + "\"link\":\"http://127.0.0.1:8089/apps.html\"}]}");
        // the first start loads the menu (queued when the database was made)
        launch();
        // The second launch shows the drawer built from the menu the first one loaded.
        launch();
        phone.drawer("Our other apps");
        assertTrue(phone.takeEvents().contains("activity started: android.intent.action.VIEW http://127.0.0.1:8089/apps.html"));
    }

    @Test
    public void aFailedMenuDownloadKeepsTheServedItems() throws Exception {
        serve("menu/menu.json", "{\"menu\":[{\"name\":\"Our other apps\",\"categoryid\":\"1\","
                + "\"link\":\"http://127.0.0.1:8089/apps.html\"}]}");
        launch(); // the first start loads the menu
        // The file is removed after it was loaded once, so only the stored copy can still supply
        // the item.
        new File(folder.getRoot(), "menu/menu.json").delete();
        // 28 days later the menu's next load (UpdateReceiver, type 1) finds nothing: 404
        ShadowSystemClock.advanceBy(Duration.ofDays(28));
        phone.broadcast(new Intent(phone.app, UpdateReceiver.class).putExtra("update_type", 1));
        launch();
        phone.drawer("Our other apps");
        // The item still opens its link, so the failed download did not wipe the menu the first
        // start stored.
        assertTrue(phone.takeEvents().contains("activity started: android.intent.action.VIEW http://127.0.0.1:8089/apps.html"));
    }

    @Test
    public void servedNewerVersionShowsTheUpdateDialog() throws Exception {
        // The served version "99.0" is higher than the app's own, which is what makes the check
        // flag an update.
        serve("update.json", "99.0");
        launch();
        // 28 days later the update check's alarm goes off (UpdateReceiver, type 2)
        ShadowSystemClock.advanceBy(Duration.ofDays(28));
        phone.broadcast(new Intent(phone.app, UpdateReceiver.class).putExtra("update_type", 2));
        // The broadcast sets need_update; the events are the failure message so the reason shows.
        assertTrue(phone.takeEvents().toString(), settings.getBoolean("need_update", false));
        // The update dialog shows when a profile is activated, which opens SetProfile.
        tap("activate_layout");
        if (Phone.dialog() != null) {
            // the status type to activate: the one chosen first
            ((AlertDialog) Phone.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            phone.settle();
        }
        assertTrue(phone.describe(), phone.current() instanceof SetProfile);
        // The support library's AlertDialog puts its title in the appcompat alertTitle view.
        TextView title = Phone.dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(phone.app.getString(R.string.update_dialog_title), String.valueOf(title.getText()));
    }

    /** A debug log line kept for upload, and the diagnostic report screen filled in. */
    private void reportWithALogLine() {
        // Both flags are saved before Logger.init and launch, so the logger starts with them set.
        settings.saveBoolean("send_server_log", true, false);
        settings.saveBoolean("db_server_log", true, true);
        Logger.init(phone.app);
        launch();
        Logger.log("ServerRequestsTest", "a line for the server");
        // settle lets the logged line be stored before the Diagnostic screen is opened.
        phone.settle();
        phone.drawer("Diagnostic");
        // its report button (shown once the six steps are done)
        phone.current().findViewById(com.zalneren.resources.ViewIds.report_btn).performClick();
        phone.settle();
        assertTrue(phone.current() instanceof DiagnosticReport);
        ((EditText) phone.find("user_msg")).setText("It does not reply");
    }

    @Test
    public void diagnosticReportUploadsTheDebugLogs() {
        reportWithALogLine();
        tap("btn_send");
        boolean uploaded = false;
        for (Map<String, String> log : server.received("log2.php")) {
            // Several log2.php requests may arrive, so the line only has to be in one of them.
            uploaded |= log.get("log").contains("a line for the server");
        }
        assertTrue(uploaded);
        assertFalse(storedLogsContain("a line for the server")); // sent, so no longer kept
        // The first report.php request is the diagnostic report itself, sent alongside the logs.
        assertEquals("diagnostic_report", server.received("report.php").get(0).get("type"));
    }

    @Test
    public void diagnosticLogsStayStoredWhenTheServerCannotBeReached() {
        reportWithALogLine();
        ((HttpServer) System.getProperties().get("com.zalneren.server.AppServerStandIn.running")).stop(0); // the server is down
        tap("btn_send");
        assertTrue(storedLogsContain("a line for the server"));
    }

    /** Whether the debug logs kept on the phone for upload hold this text. */
    private boolean storedLogsContain(String text) {
        // The cursor is closed by try-with-resources even on an early return; column 1 is the
        // column the log text is read from.
        try (Cursor logs = DbHandler.getInstance(phone.app).getLogTable().queryLogs()) {
            while (logs.moveToNext()) {
                if (logs.getString(1).contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aKeywordPurchaseIsReportedToTheServer() {
        String sku = "keywordmarketingautoresponder.1month.1keyword";
        // The sold purchase carries the sku, order id and token that the request below must pass
        // on.
        BillingClient.sellForTest(new Purchase(sku, "GPA.7", phone.app.getPackageName(), "token7", "sig", 5L));
        phone.open(new Intent(phone.app, BuyKeywords.class));
        android.support.v7.widget.RecyclerView packages = (android.support.v7.widget.RecyclerView) phone.find("keywords_billing_list_v2");
        // Child 1 of the package list is the one-keyword package, so the sku above must match it.
        packages.getChildAt(1).findViewById(com.zalneren.resources.ViewIds.btn_buy).performClick(); // $2.99, 1 keyword
        phone.settle();
        List<Map<String, String>> reports = server.received("save_purchase.php");
        assertEquals(1, reports.size());
        assertEquals(sku, reports.get(0).get("sku"));
        assertEquals("GPA.7", reports.get(0).get("order_id"));
        // "subs" is the billing library's type for subscriptions, which this one-month package is
        // sold as.
        assertEquals("subs", reports.get(0).get("item_type"));
    }

    @Test
    public void anInstallFromAnInvitationIsReportedToTheServer() {
        shadowOf(phone.app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE); // the report needs it
        // the help screen of the first start, opened by an invitation
        phone.open(new Intent(phone.app, Help.class).putExtra("first_start", true).putExtra("invitation_id", "inv-42"));
        // Just opening the first-start Help screen with an invitation id is enough to send one
        // install_ref request.
        List<Map<String, String>> installs = server.received("install_ref.php");
        assertEquals(1, installs.size());
        assertEquals("inv-42", installs.get(0).get("invitation_id"));
        assertEquals(phone.app.getPackageName(), installs.get(0).get("package_name"));
    }
}
