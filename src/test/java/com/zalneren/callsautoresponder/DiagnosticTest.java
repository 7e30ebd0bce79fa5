/*
 * Drives the app's diagnostic screen on Robolectric, through phone, after a fresh install and with
 * the screen opened from the drawer. Each test presses the start button and moves the paused main
 * looper forward in 100 ms slices. It then reads each step's result from the tick or cross on that
 * step's progress button. Fixes are exercised by clicking the fix button, confirming its dialogs,
 * answering the permission request or the started activity, and waiting for the re-check.
 * AsyncTask background work is stored in background instead of being run, so the test SMS wait can
 * be run by hand on a thread of its own. The job scheduler shadow records enqueued work, and the
 * report test reads that record to see what would go to the server.
 */
package com.zalneren.callsautoresponder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.zalneren.callsautoresponder.screen.Diagnostic;
import com.zalneren.callsautoresponder.screen.DiagnosticReport;
import com.zalneren.callsautoresponder.service.ServerRequestService;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The six diagnostic steps, their fixes, the test SMS and the report. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.RecordingJobScheduler.class)
@LazyApplication(LazyLoad.ON)
public class DiagnosticTest {

    /**
     * The permissions that step 1's fix must request. assertArrayEquals compares element by
     * element, so the order of the request is part of the check. The same array is granted up
     * front wherever step 1 has to pass.
     */
    private static final String[] STEP_1 = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_SMS};

    private Phone phone;
    /** The background part of the app's AsyncTasks (the 40 s wait for the test SMS), held here. */
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void openDiagnosticFromTheDrawer() throws Exception {
        Phone.freshInstall();
        phone = new Phone();
        // From here on, every AsyncTask's background runnable is appended to background instead of
        // executed. After sendTestSmsTo, the only entry is therefore the SMS wait, which
        // noTestSmsWithinTheWaitFailsStepSix asserts and then runs itself.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // The drawer is opened from the main screen. If launch lands anywhere else, one skip and a
        // second launch are expected to reach MainAdsActivity.
        if (!(phone.launch() instanceof MainAdsActivity)) { // the first-run restore, then the help
            phone.find("btn_skip").performClick();
            phone.settle();
            phone.launch();
        }
        phone.drawer("Diagnostic");
    }

    @Test
    public void deniedPermissionFailsStepOneAndFixAsksForIt() {
        // Nothing is granted in this test, so step 1 must show the cross.
        run();
        assertTrue(failed(1));

        phone.find("fix_btn").performClick();
        // The fix asks first in a dialog, and only its OK leads to the permission request checked
        // below.
        okInDialog();
        assertArrayEquals(STEP_1, shadowOf(phone.current()).getLastRequestedPermission().requestedPermissions);

        phone.answerPermissions(true);
        // Three seconds of looper time covers the re-check, since each step runs 1.2 s after the
        // one before.
        waitSeconds(3);
        assertTrue(passed(1));
    }

    @Test
    public void fixesOpenTheBatteryAndBackgroundDataSettings() {
        // Step 1 passes because its permissions are granted. The background data restriction makes
        // step 4 fail. With no battery exemption set, step 3 fails as well.
        shadowOf(phone.app).grantPermissions(STEP_1);
        shadowOf((ConnectivityManager) phone.app.getSystemService(ConnectivityManager.class))
                .setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        run();
        ((AlertDialog) Phone.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // no test SMS
        // Declining the test SMS dialog lets the run end without step 6 waiting on a message.
        phone.settle();
        assertTrue(failed(3));
        assertTrue(failed(4));

        // As the asserts show, the fix button deals with step 3 first and moves on to step 4 only
        // after step 3 passes. Each of them opens with its own dialog.
        phone.find("fix_btn").performClick();
        waitSeconds(3);
        // Drains the recorded events so that last() below sees only what the dialog's OK started.
        phone.takeEvents();
        okInDialog();
        // The battery settings are started with no data URI, which is why the string ends in "
        // null". The background data settings below carry a package: URI instead.
        assertEquals("activity started: " + Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS + " null", last(phone.takeEvents()));
        // The exemption is set before the activity result comes back, so the re-check sees it. The
        // result is RESULT_CANCELED, yet the step passes, so the re-check reads the setting rather
        // than the result code.
        shadowOf((PowerManager) phone.app.getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations(phone.app.getPackageName(), true);
        phone.answer(Activity.RESULT_CANCELED, null);
        waitSeconds(3);
        assertTrue(passed(3));

        phone.takeEvents();
        okInDialog();
        assertEquals("activity started: " + Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS
                + " package:" + phone.app.getPackageName(), last(phone.takeEvents()));
        // Whitelisting the app lifts the restriction as far as step 4's check is concerned.
        shadowOf((ConnectivityManager) phone.app.getSystemService(ConnectivityManager.class))
                .setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED);
        phone.answer(Activity.RESULT_CANCELED, null);
        waitSeconds(3);
        assertTrue(passed(4));
    }

    @Test
    public void testSmsThatComesBackPassesStepSix() {
        // The helper sends the test SMS to this number and leaves the screen waiting for it to
        // come back.
        sendTestSmsTo("5551234");
        assertTrue(phone.takeEvents().contains("SMS sent to 5551234: " + phone.app.getString(StringResources.diagnostic_test_message)));

        // The same text arriving from the same number is what ends the wait with step 6 passed.
        phone.sms("5551234", phone.app.getString(StringResources.diagnostic_test_message));
        waitSeconds(1);
        assertTrue(passed(6));
    }

    @Test
    public void theTestTextArrivingWhenNoTestSmsWasSentLeavesTheScreenOpen() {
        // The checks were never started here, so this text must neither close nor replace the
        // diagnostic screen.
        phone.sms("5551234", phone.app.getString(StringResources.diagnostic_test_message));
        waitSeconds(1);
        assertTrue(phone.current() instanceof Diagnostic);
    }

    @Test
    public void noTestSmsWithinTheWaitFailsStepSix() throws Exception {
        sendTestSmsTo("5551234");
        // Exactly one captured task: the wait for the test SMS.
        assertEquals(1, background.size());

        // Forty seconds pass without the SMS. The wait sleeps for real, so it is run on a thread of
        // its own and woken, which ends it through the same stopWait as the end of its time.
        Thread wait = new Thread(background.remove(0));
        wait.start();
        // Gives the thread time to start and reach its sleep before it is interrupted.
        Thread.sleep(200);
        wait.interrupt();
        wait.join();
        // The end of the wait reaches the screen through the main looper, which this second of
        // looper time runs.
        waitSeconds(1);
        assertTrue(failed(6));
        // A failed step makes the report button visible.
        assertEquals(View.VISIBLE, phone.find("report_btn").getVisibility());
    }

    @Test
    public void reportSendsTheFailedStepsToTheServer() {
        // With no permissions granted, step 1 fails, which gives the report a failed step to
        // include.
        run();
        phone.find("report_btn").performClick();
        phone.settle();
        assertTrue(phone.current() instanceof DiagnosticReport);

        ((EditText) phone.find("user_msg")).setText("Replies do not go out");
        // Cleared so that index 0 below is the work enqueued by the Send button.
        Phone.RecordingJobScheduler.work.clear();
        phone.find("btn_send").performClick();

        // Each recorded work entry holds the enqueued Intent as its second element.
        Intent sent = (Intent) Phone.RecordingJobScheduler.work.get(0)[1];
        assertEquals(ServerRequestService.class.getName(), sent.getComponent().getClassName());
        assertEquals("diagnostic_report", sent.getStringExtra("type"));
        assertTrue(sent.getStringExtra("text").startsWith("Replies do not go out"));
        // stepTitles[0] is step 1's title, and step 1 is the step that failed in this run.
        assertTrue(sent.getStringExtra("text").contains(Diagnostic.stepTitles[0]));
    }

    /** Starts the checks and lets them run to the end (each step follows the last after 1.2 s). */
    private void run() {
        phone.find("action_btn").performClick();
        // Six steps at 1.2 s each take 7.2 s, so 15 s leaves room for every check to finish.
        waitSeconds(15);
    }

    /**
     * The battery exemption set and the permissions granted as step 1's fix asks for them: the fix
     * goes on to step 6, whose test SMS asks for a number.
     */
    private void sendTestSmsTo(String number) {
        // The exemption is set first so that step 3 passes, and the fix then moves from step 1 on
        // to step 6.
        shadowOf((PowerManager) phone.app.getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations(phone.app.getPackageName(), true);
        run();
        phone.find("fix_btn").performClick();
        okInDialog();
        phone.answerPermissions(true);
        waitSeconds(3);
        okInDialog(); // step 6's fix: the test SMS
        waitSeconds(2);
        // The dialog that asks for the destination number.
        AlertDialog numberDialog = (AlertDialog) Phone.dialog();
        List<View> views = new ArrayList<>();
        // The number field is found by its type among the dialog's views. Every EditText in the
        // dialog gets the number.
        Phone.collect(numberDialog.getWindow().getDecorView(), views);
        for (View v : views) {
            if (v instanceof EditText) {
                ((EditText) v).setText(number);
            }
        }
        // OK sends the test SMS, and the wait for it starts as a captured background task.
        numberDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle();
    }

    private static String last(List<String> events) {
        // Returns null on an empty list, so an assertEquals against it fails as a mismatch and
        // does not throw.
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    private void okInDialog() {
        AlertDialog dialog = (AlertDialog) Phone.dialog();
        // Fails with an assertion, not a NullPointerException, when no dialog is showing.
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle();
    }

    private void waitSeconds(int seconds) {
        // seconds * 10 slices of 100 ms each, so waitSeconds(3) idles the main looper 30 times and
        // moves its clock 3 s.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        phone.settle();
    }

    /** The step's progress button shows the tick (passed) or the cross (failed). */
    private boolean passed(int step) {
        // ok_button is the tick. It and error_button can both be hidden while a step has not been
        // checked yet.
        return stepButton(step).findViewById(ViewIds.ok_button).getVisibility() == View.VISIBLE;
    }

    private boolean failed(int step) {
        return stepButton(step).findViewById(ViewIds.error_button).getVisibility() == View.VISIBLE;
    }

    private View stepButton(int step) {
        // Looks the view id up by its resource name, step_N_progress_button, so step counts from 1
        // as the screen's ids do.
        return phone.current().findViewById(phone.app.getResources().getIdentifier(
                "step_" + step + "_progress_button", "id", phone.app.getPackageName()));
    }
}
