/*
 * Covers the help, about and rating screens that the app reaches from its launcher and drawer.
 * Each test builds phone and the SettingsHandler in setUp and resets the install in tearDown.
 * launchMain stores run_status 4 and launches, which skips the first start. Outcomes are read from
 * settings values, from the events phone records (started activities), from dialog text, from
 * Logger's state, and from a log file searched for on external storage. The debug test also starts
 * a server in the temporary folder and reads the requests it received.
 */
package com.zalneren.callsautoresponder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.screen.About;
import com.zalneren.callsautoresponder.screen.Help;
import com.zalneren.callsautoresponder.screen.SendBadRaiting;
import com.zalneren.callsautoresponder.screen.SupportUs;
import com.zalneren.logging.Logger;
import com.zalneren.server.AppServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.RecordingJobScheduler.class)
public class HelpAboutTest {

    /**
     * The temporary folder's root is the directory for the server started in the debug mode test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Phone phone;
    private SettingsHandler settings;

    @After
    public void tearDown() {
        Phone.freshInstall();
    }

    @Before
    public void setUp() {
        phone = new Phone();
        settings = SettingsHandler.getInstance(phone.app);
    }

    /** Past the first start: the launcher opens the main screen. */
    private void launchMain() {
        settings.saveInt("run_status", 4, true);
        phone.launch();
        // The notice does not always appear, so it is dismissed only when a dialog is showing.
        if (Phone.dialog() != null) {
            // the notice about background-work notifications: later
            button(android.content.DialogInterface.BUTTON_NEGATIVE);
        }
    }

    private void tap(String key, int times) {
        for (int i = 0; i < times; i++) {
            View v = phone.find(key);
            // When the view is missing, the failure message includes phone.describe(), for
            // diagnosis.
            assertNotNull(key + "\n" + phone.describe(), v);
            v.performClick();
            phone.settle();
        }
    }

    private void type(String key, String text) {
        ((EditText) phone.find(key)).setText(text);
    }

    private void button(int which) {
        ((android.support.v7.app.AlertDialog) Phone.dialog()).getButton(which).performClick();
        phone.settle();
    }

    /** The phone was asked to show this page (an implicit VIEW intent). */
    private boolean opened(String uri) {
        // Events read "activity started: <action> <uri>". takeEvents drains them, so a second call
        // sees only newer events.
        return phone.takeEvents().contains("activity started: " + Intent.ACTION_VIEW + " " + uri);
    }

    private String dialogText() {
        // The dialog's body text, read from the platform's android.R.id.message view.
        TextView message = Phone.dialog().findViewById(android.R.id.message);
        return String.valueOf(message.getText());
    }

    @Test
    public void firstStartHelpPagesToItsEndAndIsRecorded() {
        // a phone with Google Play services (else the first help says they are missing)
        android.content.pm.PackageInfo gms = new android.content.pm.PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(phone.app.getPackageManager()).installPackage(gms);
        // run_status 3, unlike launchMain's 4, makes the launcher open the help.
        settings.saveInt("run_status", 3, true);
        phone.launch();
        assertTrue(phone.current() instanceof Help);
        // At most 20 taps, so a help screen that never ends fails the assert below instead of
        // looping forever.
        for (int i = 0; i < 20 && phone.current() instanceof Help; i++) {
            tap("next_text_btn", 1);
        }
        assertFalse(phone.current() instanceof Help);
        // Reaching the end of the help records tutorial_shown.
        assertTrue(settings.getBoolean("tutorial_shown", false));
    }

    @Test
    public void helpSubmenuOpensTheFaqPage() {
        launchMain();
        tap("help", 1);
        // The item list is read from android.R.id.list when the dialog has one. Otherwise it comes
        // from the AlertDialog's own list view.
        ListView items = Phone.dialog().findViewById(android.R.id.list) != null
                ? (ListView) Phone.dialog().findViewById(android.R.id.list)
                : ((android.support.v7.app.AlertDialog) Phone.dialog()).getListView();
        // Position 1 of the help menu is the entry that opens the FAQ page.
        items.performItemClick(null, 1, 1);
        phone.settle();
        assertTrue(opened(phone.app.getString(R.string.help_faq_url)));
    }

    private void openAboutPromoDialog() {
        launchMain();
        phone.drawer("About");
        assertTrue(phone.current() instanceof About);
        // Seven taps on the about image bring up the promo code field.
        tap("about_image", 7);
        assertNotNull(phone.find("promo_code"));
    }

    @Test
    public void promoCodeIsAcceptedOnce() {
        openAboutPromoDialog();
        // 4th character B: two keywords, 8th character P: one month
        type("promo_code", "XYZB123P");
        button(android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText().startsWith("Promo code accepted"));
        // Accepted codes are appended to promo_code_used, the same setting the next test seeds
        // with ",XYZA123W".
        assertTrue(settings.getString("promo_code_used", "").contains("XYZB123P"));
    }

    @Test
    public void promoCodeRulesRefuseUnknownAndUsedCodes() {
        openAboutPromoDialog();
        // E is no keyword count
        type("promo_code", "XYZE123P");
        button(android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(phone.app.getString(R.string.promocode_insert_error), dialogText());

        // Marks this code as used before it is entered, so the duplicate check refuses it.
        settings.saveString("promo_code_used", ",XYZA123W", true);
        // Closes the error dialog so the seven taps below reach the about screen again.
        Phone.dialog().dismiss();
        tap("about_image", 7);
        type("promo_code", "XYZA123W");
        button(android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(phone.app.getString(R.string.promocode_duplication_error), dialogText());
    }

    /** Seven taps on the version, the form, and this button of the low-level notice (dialog 81). */
    private void startDebugMode(int button) {
        launchMain();
        phone.drawer("About");
        tap("about_version_number", 7);
        type("debug_user_name", "tester");
        type("debug_user_email", "tester@example.org");
        type("bug_description", "replies are late");
        button(android.content.DialogInterface.BUTTON_POSITIVE);
        button(button);
    }

    @Test
    public void versionTapsStartDebugModeAndReportIt() throws Exception {
        // The server records requests by script name. The report sent when debug mode starts is
        // read back from it below.
        AppServerStandIn server = AppServerStandIn.start(folder.getRoot());
        // "Turn off" opens the debug channel's settings; debug mode starts on coming back
        startDebugMode(android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(phone.takeEvents().contains("activity started: " + android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS + " null"));
        // Coming back from the channel settings, even with RESULT_CANCELED, is what starts debug
        // mode.
        phone.answer(android.app.Activity.RESULT_CANCELED, null);
        assertTrue(settings.getBoolean("send_server_log", false));
        assertTrue(Logger.enabled);
        assertNotNull(phone.find("btn_flash_log_to_file"));
        // The first report.php request carries type "bug".
        assertEquals("bug", server.received("report.php").get(0).get("type"));
    }

    @Test
    public void loggedLinesReachTheFlushedFileOnlyWhileDebugIsOn() throws Exception {
        // Write permission and mounted storage, so the flush has somewhere to write its file.
        shadowOf(phone.app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startDebugMode(android.content.DialogInterface.BUTTON_NEGATIVE); // "cancel": no channel settings
        Logger.log("HelpAboutTest", "line while debug is on");
        phone.settle();
        // flushes the logs to the file and turns debug mode off
        tap("btn_flash_log_to_file", 1);
        assertFalse(Logger.enabled);
        // The file is searched for under the whole external storage tree. A null result fails with
        // the recorded events as its message.
        File logs = findLogFile(Environment.getExternalStorageDirectory());
        assertNotNull(phone.takeEvents().toString(), logs);
        String flushed = new String(Files.readAllBytes(logs.toPath()), StandardCharsets.UTF_8);
        assertTrue(flushed.contains("line while debug is on"));

        Logger.log("HelpAboutTest", "line while debug is off");
        phone.settle();
        // A second flush, run explicitly now that debug mode is off. The line logged after that
        // point must not reach the file.
        com.zalneren.callsautoresponder.service.FlushLogToFileService.enqueueFlushLog(phone.app);
        phone.settle();
        flushed = new String(Files.readAllBytes(logs.toPath()), StandardCharsets.UTF_8);
        assertFalse(flushed.contains("line while debug is off"));
    }

    /**
     * Depth-first search that returns the first LemiLogs.txt it meets. Returns null when there is
     * none, or when listFiles returns null for an unreadable directory.
     */
    private static File findLogFile(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File found = files[i].isDirectory() ? findLogFile(files[i])
                    : files[i].getName().equals("LemiLogs.txt") ? files[i] : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        launchMain();
        phone.drawer("Rate us");
        assertTrue(phone.current() instanceof SupportUs);
        tap("img_5", 1);
        // Five stars open the store page for this package as a market: URI.
        assertTrue(opened("market://details?id=" + phone.app.getPackageName()));
    }

    @Test
    public void twoStarsOpenTheBadRatingForm() {
        launchMain();
        phone.drawer("Rate us");
        // Two stars are followed by the web button, which leads to the bad rating form rather than
        // the store.
        tap("img_2", 1);
        tap("btn_visit_web", 1);
        assertTrue(phone.current() instanceof SendBadRaiting);
    }
}
