/*
 * Robolectric tests that drive the app's start from the launcher through the Phone helper. On a
 * fresh install the first screen shown is BackupRestore; skipping it opens Help with the
 * "first_start" extra and leaves the stored "run_status" at 4. Later launches land directly on
 * MainAdsActivity. Every test calls Phone.freshInstall() before it builds its Phone, so the stored
 * settings and screens of one test never carry into the next.
 */
package com.zalneren.callsautoresponder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.screen.BackupRestore;
import com.zalneren.callsautoresponder.screen.Help;
import com.zalneren.callsautoresponder.screen.ShortStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

/** The app's start from its launcher: the first-run path and later starts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.RecordingJobScheduler.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartupTest {

    Phone phone;

    @Before
    public void setUp() throws Exception {
        // The reset runs before the Phone is constructed, so each test's Phone is built on top of
        // the reset state.
        Phone.freshInstall();
        phone = new Phone();
    }

    int runStatus() {
        // Returns 1 when nothing is stored yet. Once the first-start path is complete the tests
        // expect 4.
        return SettingsHandler.getInstance(phone.app).getInt("run_status", 1);
    }

    @Test
    public void freshInstallOpensBackupRestoreThenTheFirstStartHelp() {
        Activity main = phone.launch();
        // On a fresh install the launch does not stay on the launcher screen: BackupRestore is put
        // on top of it.
        Activity backup = phone.current();
        assertTrue(backup instanceof BackupRestore);
        assertNotNull(phone.find("btn_skip"));
        phone.find("btn_skip").performClick();
        phone.settle();
        assertTrue(phone.current() instanceof Help);
        // The default is false, so this check fails if Help was opened without the "first_start"
        // extra.
        assertTrue(phone.current().getIntent().getBooleanExtra("first_start", false));
        assertEquals(4, runStatus());
        // The restore screen finishes when it is skipped, so it does not remain underneath Help.
        assertTrue(backup.isFinishing());
    }

    @Test
    public void secondStartGoesStraightToTheMainScreen() {
        phone.launch();
        phone.find("btn_skip").performClick();
        phone.settle();
        // Clears the events recorded during the first run, so the check after the second launch
        // sees only what that launch records.
        phone.takeEvents();
        Activity main = phone.launch();
        assertTrue(main instanceof MainAdsActivity);
        // An empty list means the second launch recorded nothing, such as another screen being
        // started.
        assertEquals("[]", phone.takeEvents().toString());
        assertNotNull(main.findViewById(com.zalneren.resources.ViewIds.create_layout));
        assertEquals(4, runStatus());
        // the notice about the background-work notifications, once
        assertNotNull(phone.find(phone.app.getString(R.string.turn_off_low_level_notifications_text)));
        // The notice is dismissed here, and the next launch must not show it again.
        Phone.dialog().dismiss();
        phone.launch();
        assertNull(Phone.dialog());
    }

    @Test
    public void theProfilesScreenOpenedBeforeTheFirstStartHelpLeavesTheNextStartWorking() {
        // Puts run_status straight into the state between the restore step and the help step,
        // without going through the screens.
        SettingsHandler.getInstance(phone.app).saveInt("run_status", 3, true); // restore skipped, help not yet shown
        phone.open(new Intent(phone.app, ShortStatus.class)); // the widget's tap: no profile on, the profiles screen
        assertTrue(phone.current() instanceof Help);
        // After the ShortStatus detour has shown Help, a normal launch must still reach the main
        // screen and finish the first start.
        assertTrue(phone.launch() instanceof MainAdsActivity);
        assertEquals(4, runStatus());
    }

    @Test
    public void dynamicLinkDoesNotStopTheStart() {
        // Clears the log so only lines written by this launch are searched.
        ShadowLog.clear();
        Activity main = phone.launch(Uri.parse("https://callsautoresponder.example/invite/friend"));
        assertTrue(phone.current() instanceof BackupRestore);
        assertFalse(main.isFinishing());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // The |= keeps the result of any earlier match, so a single matching analytics message
            // anywhere in the log is enough.
            logged |= item.msg.contains("deepLink_path") && item.msg.contains("/invite/friend");
        }
        assertTrue(logged);
    }
}
