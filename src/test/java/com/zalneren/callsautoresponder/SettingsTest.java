/*
 * Tests of the Settings screen, both for all profiles (saved under -10) and for one profile. Each
 * test opens Settings with open(), sets views with check() and type(), presses save and reads what
 * SettingsHandler or the settings table holds. Some then turn a profile on with on(), make calls
 * or texts through Phone and read the replies with sms(). on() and sms() both drain Phone's
 * events, so each assertion sees only the SMS sent since the last drain. setUp resets the install
 * before making the Phone, so every test starts from a fresh database.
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
import android.speech.tts.TextToSpeech;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.screen.Settings;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The Settings screen, for all profiles (-10) and for one profile, as the drawer and the profile's
 * gear open it: what is saved, and that the reply path follows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.RecordingJobScheduler.class, instrumentedPackages = "com.zalneren")
@LazyApplication(LazyLoad.ON)
public class SettingsTest {

    Phone phone;
    DbHandler db;

    @Before
    public void setUp() throws Exception {
        // Reset first, so the Phone and DbHandler below are built on the fresh install.
        Phone.freshInstall();
        phone = new Phone();
        db = DbHandler.getInstance(phone.app);
    }

    @Test
    public void generalSettingsAreSavedAndTheRepliesFollowThem() {
        Activity screen = open(null);
        // The text-to-speech box is absent until "tts" is applied, as the speech test below does.
        assertNull("text-to-speech is not bought", phone.find("text_to_speech"));
        check(screen, ViewIds.replay_calls, true);
        type(screen, ViewIds.answer_once_time_min, "10");
        screen.findViewById(ViewIds.btn_save).performClick();
        phone.settle();

        // -10 is the all-profiles row; the Calls box lands in callsOnly and the minutes field in
        // maxDigits.
        SettingsHandler.Data saved = db.getSettingsHolder().getData(-10L);
        assertTrue(saved.callsOnly);
        assertEquals(10, saved.maxDigits);

        on(db.getProfileTable().getDefaultProfileId());
        // With calls only, the SMS from CALLER gets no reply and the call from OTHER gets the
        // DRIVING one, so exactly one SMS is expected.
        phone.sms(ReplyTest.CALLER, "hi");
        phone.call(ReplyTest.OTHER, false);
        assertEquals(List.of(ReplyTest.sent(ReplyTest.OTHER, ReplyTest.DRIVING)), sms());
    }

    @Test
    public void oneProfilesSettingsAreKeptAndOverrideTheGeneralOnes() {
        // The permission is granted before the screen opens, ahead of choosing to answer contacts
        // only.
        shadowOf(phone.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        int profile = db.getProfileTable().getDefaultProfileId();
        Activity screen = open(profile);
        check(screen, ViewIds.replay_contacts, true);
        type(screen, ViewIds.answer_once_time_min, "10");
        screen.findViewById(ViewIds.btn_save).performClick();
        phone.settle();

        // Opening the screen again for the same profile reads back what was stored, not what was
        // typed.
        screen = open(profile);
        assertTrue(((CheckBox) screen.findViewById(ViewIds.replay_contacts)).isChecked());
        assertEquals("10", ((EditText) screen.findViewById(ViewIds.answer_once_time_min)).getText().toString());
        // Saving one profile leaves the general row's contacts-only flag unset.
        assertFalse(db.getSettingsHolder().getData(-10L).onlyContacts);

        // the general settings answer everyone; this profile only its contacts
        on(profile);
        phone.call(ReplyTest.CALLER, false);
        // An empty ArrayList equals any empty list under List.equals, so this asserts that no SMS
        // was sent.
        assertEquals(new ArrayList<String>(), sms());
    }

    @Test
    public void sendingLimitHoldsFurtherRepliesUntilThePeriodAllows() {
        Activity screen = open(null);
        check(screen, ViewIds.set_sms_limit, true);
        type(screen, ViewIds.sms_limit, "2");
        ((Spinner) screen.findViewById(ViewIds.sms_limit_period)).setSelection(1); // an hour
        screen.findViewById(ViewIds.btn_save).performClick();
        phone.settle();

        SettingsHandler prefs = SettingsHandler.getInstance(phone.app); // the "CallAR" preferences
        assertTrue(prefs.getBoolean("has_sms_limit", false));
        assertEquals(2, prefs.getInt("sms_limit", 0));
        // One hour is 60 × 60 × 1000 = 3600000 ms, the period that spinner position 1 saves.
        assertEquals(3600000L, prefs.getLong("sms_limit_period", 0L));

        on(db.getProfileTable().getDefaultProfileId());
        // Three calls a minute apart against a limit of 2 per hour: the first two are answered and
        // the third is held.
        for (String caller : new String[] {"+15551230001", "+15551230002", "+15551230003"}) {
            phone.call(caller, false);
            phone.passTime(Duration.ofMinutes(1));
        }
        assertEquals(2, sms().size());
        // After an hour the held reply goes out; sms() already drained the first two, so only the
        // third's event is left.
        phone.passTime(Duration.ofHours(1));
        assertEquals(List.of(ReplyTest.sent("+15551230003", ReplyTest.DRIVING)), sms());
    }

    @Test
    public void aFailedSpeechDataCheckOffersToAddTheData() {
        AppConfig.applySetting(phone.app, "tts", true); // text-to-speech bought, as its purchase delivers it
        shadowOf(phone.app).checkActivities(true); // no speech engine installed
        Activity screen = open(null);
        check(screen, ViewIds.text_to_speech, true);
        assertAddSpeechDataDialog();
        // The dialog is closed before the second case, so the check below finds the new one.
        Phone.dialog().cancel();
        shadowOf(phone.app).checkActivities(false); // an engine, whose data check fails
        // Unchecking and checking again runs the speech check a second time, now with an engine
        // present.
        check(screen, ViewIds.text_to_speech, false);
        check(screen, ViewIds.text_to_speech, true);
        phone.settle(); // the engine's data check opens
        // The engine's check returns CHECK_VOICE_DATA_FAIL with no data, which must bring up the
        // same offer.
        phone.answer(TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        assertAddSpeechDataDialog();
    }

    /** The dialog that offers to add the speech data: its title, message and both buttons. */
    void assertAddSpeechDataDialog() {
        // settle first, so the dialog opened by the check or the answer is showing.
        phone.settle();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) Phone.dialog();
        // The screen's description is the failure message for every assertion below.
        String shown = phone.describe();
        assertNotNull(shown, phone.find(phone.app.getString(StringResources.warning)));
        assertEquals(shown, phone.app.getString(StringResources.missing_tts_text_dlg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(shown, phone.app.getString(StringResources.btn_add), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(shown, phone.app.getString(StringResources.btn_cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    /** Opens Settings as the drawer does (no profile) or as a profile's gear does. */
    Activity open(Integer profileId) {
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        Intent intent = new Intent(phone.app, Settings.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (profileId != null) {
            // Without the extra the screen edits the general settings; with it, that profile's.
            intent.putExtra("profile_id", profileId);
        }
        phone.app.startActivity(intent);
        phone.settle();
        return phone.current();
    }

    void on(int profileId) {
        // The profile is marked active in the table and then activated; the last takeEvents
        // discards the activation's events so later sms() calls see only replies.
        db.getProfileTable().setProfileActive(profileId, true);
        StatusHandlerUtils.startActivateProfile(false, phone.app, profileId);
        phone.settle();
        phone.takeEvents();
    }

    static void check(Activity screen, int id, boolean on) {
        CheckBox box = screen.findViewById(id);
        // It clicks only when the state differs, so the click always toggles the box to the wanted
        // state; the assert fails if the click handling turns it back.
        if (box.isChecked() != on) {
            box.performClick();
        }
        assertEquals(on, box.isChecked());
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    List<String> sms() {
        List<String> out = new ArrayList<>();
        for (String e : phone.takeEvents()) {
            // Every other event is dropped, since takeEvents drains them all.
            if (e.startsWith("SMS sent")) {
                out.add(e);
            }
        }
        return out;
    }
}
