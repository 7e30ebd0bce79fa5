/*
 * Robolectric tests that drive the app through the Phone helper, like a user on the profiles
 * screen. Each test builds profiles straight in the database with profile(), opens the screen,
 * flips a row's switch and settles. It then reads back the stored profile, the ring volume and the
 * scheduled alarms. As the assertions show, alarms are keyed by request code: 1000 plus the
 * profile id for the start and 2000 plus the id for the stop. setUp must run first, because it
 * fixes the clock, grants permissions, sets the ring volume to 5 and starts a thread that keeps
 * releasing the wait on StatusHandlerUtils.concurrentLock.
 */
package com.zalneren.callsautoresponder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.Message;
import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.db.SendingMessagesTable;
import com.zalneren.callsautoresponder.screen.ProfileFragment;
import com.zalneren.callsautoresponder.screen.SetProfile;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Switching profiles on and off on the profiles screen (reached by the main screen's
 * "Profiles"), default, delete, the list as home; the alarms that then run a profile, a reboot,
 * the alarm dialog at the end, the ringer. The app's package is instrumented so that its clock is
 * Robolectric's: Monday 8 January 2024, 8:00.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.RecordingJobScheduler.class, instrumentedPackages = {"com.zalneren"})
public class ProfileActivationTest {

    // Built anew for each test in setUp, after the fresh install, so no test sees another's
    // activities or data.
    Phone phone;
    // Taken after the Phone exists, so it is bound to that phone's app context.
    DbHandler db;
    // Background thread that keeps notifying the shared lock; tearDown interrupts it.
    Thread siblingApps;

    // Every test date falls in January 2024; for example, at(8, 9, 0) is 9:00 on Monday the 8th
    // and at(15, 9, 0) is 9:00 on the following Monday.
    static long at(int day, int hour, int minute) {
        return ScheduleTest.at(2024, Calendar.JANUARY, day, hour, minute);
    }

    @Before
    public void setUp() {
        Phone.freshInstall(); // a query of the last test's screen may have taken its database again
        // The clock is set before the Phone is built, so the app starts at 8:00.
        // afterFridayTheNextRunIsMonday moves the clock again before it creates its profile.
        SystemClock.setCurrentTimeMillis(at(8, 8, 0));
        phone = new Phone();
        SettingsHandler settings = SettingsHandler.getInstance(phone.app);
        settings.saveInt("run_status", 4, true);
        settings.saveBoolean("low_level_dialog_shown", true, true);
        settings.saveBoolean("show_unrestricted_data_usage", true, true);
        // All five permissions are granted up front so a flip goes straight on;
        // switchingOnAsksForPermissions denies one of them again to see the request.
        shadowOf(phone.app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_SMS);
        // With the app already exempt, no battery notice comes up; theBatteryNotice test clears
        // this to get that notice.
        shadowOf((PowerManager) phone.app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(phone.app.getPackageName(), true);
        // A ring volume of 5 is the baseline: a running responder is expected to drop it to 0 and
        // a stopped one to bring it back to 5.
        audio().setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        db = DbHandler.getInstance(phone.app);
        // No sibling responder app answers the ringer question: the wait for it ends at once
        // (the service waits on a worker thread on a phone, here on the main one).
        siblingApps = new Thread(() -> {
            // The loop wakes any waiter on the lock every 20 ms until interrupted. An interrupt
            // that arrives during sleep ends it through the catch, and one that arrives between
            // sleeps ends it through this check.
            while (!Thread.currentThread().isInterrupted()) {
                synchronized (StatusHandlerUtils.concurrentLock) {
                    StatusHandlerUtils.concurrentLock.notifyAll();
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        // Daemon, so the JVM can exit even if the interrupt is missed.
        siblingApps.setDaemon(true);
        siblingApps.start();
    }

    @After
    public void tearDown() {
        // The thread is stopped before the data is wiped, so it does not keep notifying after the
        // test.
        siblingApps.interrupt();
        Phone.freshInstall();
    }

    AudioManager audio() {
        return (AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE);
    }

    /** A responder profile of the status "Driving", as the schedule screen saves it. */
    int profile(String start, String end, int... days) {
        return profile(1, start, end, days);
    }

    /** A profile of the first status of this type. */
    int profile(int statusType, String start, String end, int... days) {
        // Build a profile directly, with the first status of the type, sender type 2 and times as
        // "H:M" strings such as "9:0". Each listed day is marked; with no days given, none are set
        // here. The id returned by createProfile is narrowed from long to int.
        Profile p = new Profile();
        p.setStatus(db.getStatusTable().getFirstStatus(statusType));
        p.setStatusType(statusType);
        p.setSenderType(2);
        p.setStartTime(start);
        p.setEndTime(end);
        for (int day : days) {
            p.setDaySelected(day, true);
        }
        return (int) db.getProfileTable().createProfile(p);
    }

    // The main screen's activate_layout leads to the profiles screen. If a dialog is showing after
    // settling, its positive button (android's button1) dismisses it, so the list is reachable
    // either way.
    void openProfiles() {
        phone.launch();
        phone.find("activate_layout").performClick();
        phone.settle();
        if (Phone.dialog() != null) { // the start dialog of this screen
            phone.find("button1").performClick();
            phone.settle();
        }
    }

    /** The visible tab's list (Phone.settle lets its loader deliver the rows). */
    ListView list() {
        // Only the visible tab's list; its rows exist only after settling.
        return (ListView) fragment().getView().findViewById(ViewIds.profiles_list);
    }

    android.widget.CompoundButton switchOf(int row) {
        // getChildAt counts visible child views, not adapter positions, so row indexes match rows
        // only while the list is unscrolled.
        return (android.widget.CompoundButton) list().getChildAt(row).findViewById(ViewIds.switchbutton);
    }

    /** A finger on the row's switch, as the user flips it; the row shows the stored state. */
    void flip(int row, boolean from) {
        // Checking the shown state first makes a flip in the wrong direction fail here rather than
        // toggling silently.
        assertEquals(from, switchOf(row).isChecked());
        Phone.touch(switchOf(row));
        phone.settle();
    }

    /** A reboot: the system forgets every alarm. */
    void reboot() {
        // Each scheduled alarm is cancelled through its own PendingIntent, so the app's stored
        // profile state is untouched and only the system's alarms are lost.
        AlarmManager am = (AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            am.cancel(a.operation);
        }
    }

    String dialogText() {
        return ((TextView) phone.find("message")).getText().toString();
    }

    void ok() {
        phone.find("button1").performClick();
        phone.settle();
    }

    Map<Integer, Long> alarms() {
        // Map from request code to trigger time. If two alarms share a code, the later one in the
        // list wins.
        Map<Integer, Long> out = new HashMap<>();
        ShadowAlarmManager am = shadowOf((AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : am.getScheduledAlarms()) {
            out.put(shadowOf(a.operation).getRequestCode(), a.getTriggerAtMs());
        }
        return out;
    }

    Profile stored(int id) {
        return db.getProfileTable().getProfileById(id);
    }

    /** The shown tab. */
    ProfileFragment fragment() {
        // The tab with the true user-visible hint is taken as the shown one; if no ProfileFragment
        // has it, the helper throws rather than returning null.
        for (android.support.v4.app.Fragment f : ((SetProfile) phone.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileFragment && f.getUserVisibleHint()) {
                return (ProfileFragment) f;
            }
        }
        throw new IllegalStateException("no tab shown");
    }

    /** The profile's row menu item (long press on the row, then the item). */
    void rowMenu(int row, int itemId) {
        ProfileFragment fragment = fragment();
        View rowView = list().getChildAt(row);
        // This is the row info a long press would attach: the row's view, its position and the
        // adapter's item id. The anonymous RoboMenuItem returns it from getMenuInfo, so
        // onContextItemSelected can tell which row is meant.
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(rowView, row, list().getItemIdAtPosition(row));
        fragment.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        phone.settle();
    }

    @Test
    public void switchingOnAsksForPermissionsThenArmsTheStartAndStopForLater() {
        int id = profile("9:0", "17:0", 1, 2, 3, 4, 5);
        shadowOf(phone.app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        openProfiles();
        // With READ_CALL_LOG denied, the flip only requests it and the profile stays inactive, so
        // the next flip again starts from false.
        flip(0, false);
        assertEquals(Manifest.permission.READ_CALL_LOG, shadowOf(phone.current()).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(stored(id).isActive());

        shadowOf(phone.app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        flip(0, false);
        assertTrue(dialogText().endsWith("Starts in 1:00."));
        assertTrue(stored(id).isActive());
        assertEquals(Long.valueOf(at(8, 9, 0)), alarms().get(1000 + id));
        assertEquals(Long.valueOf(at(8, 17, 0)), alarms().get(2000 + id));
    }

    @Test
    public void aSendingRowsBarScrolledToAnotherRowShowsThatRowsProgress() {
        // AsyncTasks run inline, so each progress query finishes within settle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Status reminder = new Status("Reminder");
        reminder.setType(2);
        reminder.setBlockList(new ArrayList<>());
        for (int list = 1; list <= 3; list++) {
            reminder.setContactList(list, new ArrayList<>());
        }
        reminder.setMessage(new Message(-1, 1, "Meeting at 10", -1));
        // The status is stored with an empty block list, empty contact lists 1 to 3, and one
        // message.
        db.addStatus(reminder, true);
        // eight scheduled sendings run now, each with a message on its way; the first has sent another
        SendingMessagesTable sending = db.getSendingMessagesTable();
        // Eight working profiles each get one pending message; the first also gets a second
        // message moved to status 2, so its bar's maximum is 2.
        for (int i = 0; i < 8; i++) {
            int id = profile(2, "7:0", "12:0");
            db.getProfileTable().setWorkingNow(id, true);
            sending.insertSentMessage(id, 1, 2, "Reminder", null, 0, "+1555010" + i, 1);
            if (i == 0) {
                sending.updateStatus((int) sending.insertSentMessage(id, 1, 2, "Reminder", null, 0, "+15550110", 1), 2, 0);
            }
        }
        openProfiles();
        ((View) phone.find(phone.app.getString(StringResources.sender_profile)).getParent()).performClick();
        // The click on the sender tab's title shows that tab, and settling loads its rows.
        phone.settle();
        assertEquals(2, bar(0).getMax());

        phone.passTime(Duration.ofSeconds(2));
        // Scrolling 320 pixels recycles the first row's views for rows further down, including its
        // bar.
        list().scrollListBy(320); // the first row's bar goes to a row further down
        phone.settle();
        phone.passTime(Duration.ofSeconds(4)); // the first row's next update is due
        // Every visible bar must show its own row's scale, which the test expects to be 100, and
        // not the first row's 2 carried over by the recycled view.
        for (int row = 0; row < list().getChildCount(); row++) {
            assertEquals("1 of 100: none sent yet", 100, bar(row).getMax());
        }
    }

    ProgressBar bar(int row) {
        return (ProgressBar) list().getChildAt(row).findViewById(ViewIds.sending_progress);
    }

    @Test
    public void aProfileForNowRunsAtOnce() {
        // The window from 7:00 to 12:00 holds 8:00, so the profile runs at once: it is stored as
        // working, the ringer goes to 0, and only the 12:00 stop alarm is checked.
        int id = profile("7:0", "12:0");
        openProfiles();
        flip(0, false);
        assertEquals(phone.app.getString(StringResources.status_activated_and_run).replace("%s", "Driving"), dialogText());
        assertTrue(stored(id).isWorkingNow());
        assertEquals(0, audio().getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(Long.valueOf(at(8, 12, 0)), alarms().get(2000 + id));
    }

    @Test
    public void theBatteryNoticeOpensItsSettingAndBackFromThereGoesOnSwitchingOn() {
        int id = profile("9:0", "17:0", 1, 2, 3, 4, 5);
        PowerManager power = (PowerManager) phone.app.getSystemService(Context.POWER_SERVICE);
        // With the app not exempt, the flip shows the battery notice first.
        shadowOf(power).setIgnoringBatteryOptimizations(phone.app.getPackageName(), false);
        openProfiles();
        flip(0, false);
        // Earlier events are dropped, so only the OK's effect is compared: the battery settings
        // screen opened with no data.
        phone.takeEvents();
        ok();
        assertEquals("[activity started: " + android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS + " null]",
                phone.takeEvents().toString());
        shadowOf(power).setIgnoringBatteryOptimizations(phone.app.getPackageName(), true); // the user turns it off there
        // Coming back from settings resumes the switch-on, which ends in the usual "Starts in
        // 1:00" dialog.
        assertTrue(phone.back());
        assertTrue(dialogText().endsWith("Starts in 1:00."));
        assertTrue(stored(id).isActive());
    }

    @Test
    public void theAlarmsRunItMutingThenRestoringTheRingerAndArmTheNextWeekday() {
        int id = profile("9:0", "17:0", 1, 2, 3, 4, 5);
        openProfiles();
        flip(0, false);
        ok();
        // 61 minutes from 8:00 is 9:01, just past the start alarm.
        phone.passTime(Duration.ofMinutes(61));
        assertTrue(stored(id).isWorkingNow());
        assertEquals(0, audio().getStreamVolume(AudioManager.STREAM_RING));

        // Eight more hours reach 17:01, past the stop alarm; the ringer goes back to 5 and the
        // next start is Tuesday the 9th at 9:00.
        phone.passTime(Duration.ofHours(8));
        assertFalse(stored(id).isWorkingNow());
        assertTrue(stored(id).isActive());
        assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(Long.valueOf(at(9, 9, 0)), alarms().get(1000 + id));
    }

    @Test
    public void afterFridayTheNextRunIsMonday() {
        // 8:00 on Friday the 12th. After 10 hours, at 18:00, both of Friday's alarms have fired
        // and the next pair falls on Monday the 15th.
        SystemClock.setCurrentTimeMillis(at(12, 8, 0));
        int id = profile("9:0", "17:0", 1, 2, 3, 4, 5);
        openProfiles();
        flip(0, false);
        ok();
        phone.passTime(Duration.ofHours(10));
        assertEquals(Long.valueOf(at(15, 9, 0)), alarms().get(1000 + id));
        assertEquals(Long.valueOf(at(15, 17, 0)), alarms().get(2000 + id));
    }

    @Test
    public void switchingOffStopsItAndItsAlarms() {
        int id = profile("9:0", "17:0", 1, 2, 3, 4, 5);
        openProfiles();
        flip(0, false);
        ok();
        // Switching off after the activation dialog is dismissed removes both alarms and marks the
        // profile inactive.
        flip(0, true);
        assertEquals(phone.app.getString(StringResources.status_deactivated).replace("%s", "Driving"), dialogText());
        assertFalse(stored(id).isActive());
        assertNull(alarms().get(1000 + id));
        assertNull(alarms().get(2000 + id));
    }

    @Test
    public void aRebootOrAnUpdateArmsTheAlarmsAgain() {
        int id = profile("9:0", "17:0", 1, 2, 3, 4, 5);
        openProfiles();
        flip(0, false);
        ok();
        reboot();
        assertNull(alarms().get(1000 + id));
        // After a boot broadcast, the still-active profile gets its 9:00 start alarm again.
        phone.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(Long.valueOf(at(8, 9, 0)), alarms().get(1000 + id));

        reboot();
        // After the package-replaced action, the alarms come back as well; here the 17:00 stop
        // alarm is checked.
        phone.broadcast(new Intent("com.zalneren.intent.action.ACTION_PACKAGE_REPLACED"));
        assertEquals(Long.valueOf(at(8, 17, 0)), alarms().get(2000 + id));
    }

    @Test
    public void vibrateWhenRingingTheUserTurnsOffAfterAProfileStaysOffOverAReboot() {
        SettingsHandler.getInstance(phone.app).saveBoolean("has_keywords", false, true);
        // WRITE_SETTINGS lets the app change the system's vibrate-when-ringing value.
        shadowOf(phone.app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        Settings.System.putInt(phone.app.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 1);
        SettingsHandler.Data rules = db.getSettingsHolder().getData(-10L);
        rules.needVibrateOff = true; // the settings' vibration-off box
        db.getSettingsHolder().save(-10, rules);
        profile("7:0", "12:0");
        openProfiles();
        flip(0, false);
        ok();
        // Activation turns vibration off and deactivation turns it back to 1. After the user sets
        // 0 themselves, the boot broadcast must not bring back the 1.
        assertEquals(0, vibrateWhenRinging());
        flip(0, true);
        assertEquals(1, vibrateWhenRinging());
        Settings.System.putInt(phone.app.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0); // the user's choice
        phone.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(0, vibrateWhenRinging());
    }

    int vibrateWhenRinging() {
        // -1 stands for an unset value, so a missing setting fails the 0 and 1 checks.
        return Settings.System.getInt(phone.app.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, -1);
    }

    @Test
    public void theAlarmDialogShowsAtTheEndOfAResponderThatAsksForIt() {
        AppConfig.applySetting(phone.app, "alarm", true); // the add-on bought
        // The responder is set up from the main screen: the set-time entry, its first list choice,
        // the alarm option and save. Each OK dismisses the dialog that follows, and the flip
        // switches it on.
        phone.launch();
        phone.find("set_time_layout").performClick();
        ((AdapterView<?>) phone.find("select_dialog_listview")).performItemClick(null, 0, 0);
        ok();
        phone.find("set_alarm").performClick();
        phone.find("btn_save").performClick();
        phone.settle();
        ok();
        flip(0, false);
        ok();
        phone.takeEvents();
        phone.passTime(Duration.ofSeconds(2 * 3600 + 10)); // its end: two hours after it was set
        // Reaching the end starts the AlarmDialog activity; closing it returns to the profiles
        // screen.
        assertTrue(phone.takeEvents().contains("activity started: .screen.AlarmDialog"));
        assertEquals("AlarmDialog", phone.current().getClass().getSimpleName());
        phone.current().findViewById(ViewIds.btn_close).performClick();
        phone.settle();
        assertTrue(phone.current() instanceof SetProfile);
    }

    @Test
    public void aProfileIsDeletedFromItsMenu() {
        int id = profile("9:0", "17:0", 1, 2, 3, 4, 5);
        openProfiles();
        // The profile is removed from both the table and the shown list.
        rowMenu(0, ViewIds.deleteProfile);
        assertNull(stored(id));
        assertEquals(0, list().getCount());
    }

    @Test
    public void theDefaultProfileIsChosenFromTheMenuAndSwitchedOnAtOnce() {
        AppConfig.applySetting(phone.app, "default.status", true); // the add-on bought
        profile("9:0", "17:0", 1, 2, 3, 4, 5);
        openProfiles();
        // the default row comes first; the profile's row offers "use as default"
        rowMenu(1, ViewIds.useAsDefault);
        int defaultId = db.getProfileTable().getDefaultProfileId();
        assertEquals(db.getStatusTable().getFirstStatus(1).getStatusId(), stored(defaultId).getStatusId());
        flip(0, false);
        assertTrue(stored(defaultId).isWorkingNow());
        assertEquals(0, audio().getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void theProfileListCanBeTheHomeScreen() {
        SettingsHandler.getInstance(phone.app).saveBoolean("has_keywords", false, true);
        openProfiles();
        // Checking the box stores use_profiles_list_as_home as true.
        phone.find("use_as_home_cb").performClick();
        assertTrue(SettingsHandler.getInstance(phone.app).getBoolean("use_profiles_list_as_home", false));
        android.view.ViewGroup toolbar = (android.view.ViewGroup) phone.find("toolbar");
        // Every ImageButton in the toolbar is clicked; with no activity left, current() is null.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick(); // the exit icon
            }
        }
        phone.settle();
        assertNull(phone.current());
    }
}
