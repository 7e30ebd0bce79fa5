/*
 * Drives the schedule screens from the main screen with clicks and picker dialogs, then reads the
 * saved profile back from the profile table. Other tests call ScheduleUtils.getProfileNextRunTimes
 * directly with hand-built profiles and fixed instants. Every test resets the install before and
 * after, fixes the clock at MONDAY_8AM, saves two settings and launches the main screen. Each
 * helper action calls settle() so queued UI work finishes before the next step.
 */
package com.zalneren.callsautoresponder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.files.ScheduleUtils;
import com.zalneren.callsautoresponder.screen.SetProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A status's schedule, set on the schedule screens reached from the main screen's
 * "Set status", saved as a profile; and the schedule rules of ScheduleUtils the profiles rest on.
 * The app's package is instrumented so that its clock is Robolectric's (Monday 8 Jan 2024, 8:00).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.RecordingJobScheduler.class, instrumentedPackages = {"com.zalneren"})
public class ScheduleTest {

    // Computed once in the default time zone; clear() in at() makes seconds and milliseconds zero,
    // and months are Calendar's zero-based constants.
    static final long MONDAY_8AM = at(2024, Calendar.JANUARY, 8, 8, 0);

    Phone phone;
    DbHandler db;

    static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        c.clear();
        c.set(year, month, day, hour, minute);
        return c.getTimeInMillis();
    }

    @After
    public void uninstall() {
        Phone.freshInstall();
    }

    @Before
    public void startOnMainScreen() {
        Phone.freshInstall(); // a query of the last test's screen may have taken its database again
        // The clock is fixed before the app starts, so durations shown on screen are counted from
        // 8:00.
        SystemClock.setCurrentTimeMillis(MONDAY_8AM);
        phone = new Phone();
        SettingsHandler settings = SettingsHandler.getInstance(phone.app);
        settings.saveInt("run_status", 4, true);
        settings.saveBoolean("low_level_dialog_shown", true, true);
        db = DbHandler.getInstance(phone.app);
        phone.launch();
    }

    /** Main screen, "Set status", the type chosen by its place in the chooser. */
    void openSchedule(int typeIndex) {
        phone.find("set_time_layout").performClick();
        // typeIndex serves as both position and id. The tests show 0 saving a status of type 1, 1
        // saving type 3, and 2 saving type 2.
        AdapterView<?> types = (AdapterView<?>) phone.find("select_dialog_listview");
        types.performItemClick(null, typeIndex, typeIndex);
        phone.find("button1").performClick();
        phone.settle();
    }

    void tap(String id) {
        phone.find(id).performClick();
        phone.settle();
    }

    void pickTime(String button, int hour, int minute) {
        tap(button);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker value is set and the positive button clicked, so the screen receives it
        // through its own dialog listener.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle();
    }

    void pickDate(String button, int year, int month, int day) {
        tap(button);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle();
    }

    Profile lastProfile() {
        ArrayList<Profile> all = db.getProfileTable().getAllProfilesOrdered();
        Profile last = null;
        for (Profile p : all) {
            // The saved profile is the non-default one with the highest id; the result is null
            // when no non-default profile exists.
            if (!p.isDefault() && (last == null || p.getProfileId() > last.getProfileId())) {
                last = p;
            }
        }
        return last;
    }

    @Test
    public void responderOnWeekdaysNineToFiveIsSavedAndOpensTheProfiles() {
        openSchedule(0);
        tap("choose_run_by_weekdays");
        for (String day : new String[] {"w1_monday", "w2_tuesday", "w3_wednesday", "w4_thursday", "w5_friday"}) {
            tap(day);
        }
        pickTime("from_time", 9, 0);
        pickTime("to_time", 17, 0);
        // The start at 9:00 minus the 8:00 clock gives "Starts in 1:00."
        assertEquals("Starts in 1:00.", ((TextView) phone.find("start_time_description")).getText().toString());
        tap("btn_save");

        Profile p = lastProfile();
        assertEquals(1, p.getStatusType());
        // Times are stored as hour and minute without zero padding, so 9:00 is "9:0".
        assertEquals("9:0", p.getStartTime());
        assertEquals("17:0", p.getEndTime());
        assertEquals(2, p.getSenderType());
        for (int day = 0; day < 7; day++) {
            // Day indices run from 0; the five taps set exactly days 1 to 5, leaving 0 and 6
            // unset.
            assertEquals(day >= 1 && day <= 5, p.isRepeatDay(day));
        }
        // Saving a schedule does not switch the profile on, and the app moves on to SetProfile.
        assertFalse(p.isActive());
        assertTrue(phone.current() instanceof SetProfile);
    }

    /** A status with its message, as the edit screen stores one. */
    int status(String name, int type, String text) {
        int id = (int) db.getStatusTable().createStatusOfType(name, type);
        db.getStatusTable().assignMessage(id, db.getMessageTable().insertMessage(1, text, id));
        return id;
    }

    int senderStatus() {
        return status("Reminder", 2, "The meeting is at 11.");
    }

    @Test
    public void senderOnADateWithTwoNumbersRepeatsMonthly() {
        int status = senderStatus();
        // Type 3 entries form the send list that a sender profile needs before it can be saved.
        db.getContactListTable().insertContact(status, 3, "+15550001111", "Ann", null);
        db.getContactListTable().insertContact(status, 3, "+15550002222", "Bob", null);
        openSchedule(2);
        tap("choose_run_by_date");
        pickDate("sender_date", 2024, Calendar.FEBRUARY, 14);
        pickTime("sender_time", 10, 30);
        tap("repeat_monthly");
        assertTrue(((RadioButton) phone.find("repeat_monthly")).isChecked());
        tap("btn_save");

        Profile p = lastProfile();
        assertEquals(2, p.getStatusType());
        assertEquals(1, p.getSenderType());
        // The date is stored as day:month:year with a zero-based month, so 14 February is
        // "14:1:2024".
        assertEquals("14:1:2024", p.getStartDate());
        assertEquals("10:30", p.getStartTime());
        assertTrue(p.isRepeatMonthly());
        // The start instant combines the stored date and time in the default zone.
        assertEquals(at(2024, Calendar.FEBRUARY, 14, 10, 30), p.getStartMillis());
        assertTrue(phone.current() instanceof SetProfile);
    }

    @Test
    public void keywordStatusRunsManually() {
        status("Opening hours", 3, "We are open 9 to 5.");
        openSchedule(1);
        tap("choose_run_manual");
        tap("btn_save");

        Profile p = lastProfile();
        assertEquals(3, p.getStatusType());
        assertTrue(p.isSenderTypeThree());
        assertTrue(phone.current() instanceof SetProfile);
    }

    @Test
    public void noStatusToChooseOffersToAddOne() {
        // No type 2 status exists yet, so tapping statuses shows the error dialog, and its
        // positive button opens the sender-status editor.
        openSchedule(2); // no sender status yet
        tap("statuses");
        assertEquals(phone.app.getString(com.zalneren.resources.StringResources.no_status_error_msg),
                ((TextView) phone.find("message")).getText().toString());
        tap("button1");
        assertTrue(phone.current() instanceof com.zalneren.callsautoresponder.screen.EditSenderStatus);
    }

    @Test
    public void senderWithAnEmptySendListIsNotSaved() {
        senderStatus();
        int before = db.getProfileTable().getAllProfilesOrdered().size();
        openSchedule(2);
        // The status has no send-list entries, so saving shows the empty-list message, adds no
        // profile and stays off SetProfile.
        tap("btn_save");

        assertEquals(phone.app.getString(com.zalneren.resources.StringResources.empty_send_list_message),
                ((TextView) phone.find("message")).getText().toString());
        assertEquals(before, db.getProfileTable().getAllProfilesOrdered().size());
        assertFalse(phone.current() instanceof SetProfile);
    }

    /** A schedule switched on on Monday 8 January 2024 (its start day, as activation stores it). */
    static Profile schedule(String start, String end, int... days) {
        Profile p = new Profile();
        // "8:0:2024" is 8 January in the same zero-based day:month:year format. With no days
        // passed, the profile repeats every day, as the daily test relies on.
        p.setStartDate("8:0:2024");
        p.setStatusType(1);
        p.setSenderType(2);
        p.setStartTime(start);
        p.setEndTime(end);
        for (int day : days) {
            p.setDaySelected(day, true);
        }
        return p;
    }

    @Test
    public void aRangeOverMidnightEndsTheNextDay() {
        // The end time 6:00 comes before the start time 22:00, so the run ends at 6:00 on the next
        // day.
        long[] run = ScheduleUtils.getProfileNextRunTimes(schedule("22:0", "6:0"), MONDAY_8AM);
        assertArrayEquals(new long[] {at(2024, Calendar.JANUARY, 8, 22, 0), at(2024, Calendar.JANUARY, 9, 6, 0)}, run);
    }

    @Test
    public void aSaturdayNightRangeIsStillRunningEarlyOnSunday() {
        // 14 January 2024 is a Sunday. The Saturday-only run that began at 22:00 on the 13th is
        // still under way at 2:00, so it is returned rather than the next Saturday's run.
        long sunday2am = at(2024, Calendar.JANUARY, 14, 2, 0);
        long[] run = ScheduleUtils.getProfileNextRunTimes(schedule("22:0", "6:0", 6), sunday2am);
        assertArrayEquals(new long[] {at(2024, Calendar.JANUARY, 13, 22, 0), at(2024, Calendar.JANUARY, 14, 6, 0)}, run);
    }

    @Test
    public void weekdayRepeatSkipsTheWeekend() {
        // 12 January is a Friday and 18:00 is past that day's end. Saturday and Sunday are not
        // selected, so the next run is Monday 15 January.
        long friday6pm = at(2024, Calendar.JANUARY, 12, 18, 0);
        long[] run = ScheduleUtils.getProfileNextRunTimes(schedule("9:0", "17:0", 1, 2, 3, 4, 5), friday6pm);
        assertArrayEquals(new long[] {at(2024, Calendar.JANUARY, 15, 9, 0), at(2024, Calendar.JANUARY, 15, 17, 0)}, run);
    }

    @Test
    public void theNextRunIsTheOneUnderWayOrTheNextStart() {
        Profile daily = schedule("9:0", "17:0");
        long noon = at(2024, Calendar.JANUARY, 8, 12, 0);
        // At noon the run under way is returned with its start at 9:00, already past; at 18:00 the
        // next day's run is returned.
        assertArrayEquals(new long[] {at(2024, Calendar.JANUARY, 8, 9, 0), at(2024, Calendar.JANUARY, 8, 17, 0)},
                ScheduleUtils.getProfileNextRunTimes(daily, noon));
        long evening = at(2024, Calendar.JANUARY, 8, 18, 0);
        assertArrayEquals(new long[] {at(2024, Calendar.JANUARY, 9, 9, 0), at(2024, Calendar.JANUARY, 9, 17, 0)},
                ScheduleUtils.getProfileNextRunTimes(daily, evening));
    }
}
