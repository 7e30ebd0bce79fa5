/*
 * Checks what the app shows outside its own screens once a responder profile is on: the ongoing
 * notice and its channels, the home-screen widget's status and reply count, the short status
 * screen's off and stop buttons, push messages and token refresh, and a phone login and logout
 * from the drawer. Each test gets a new Phone with run_status 4, and tearDown wipes the singletons
 * afterwards. Most tests begin with activate, which marks the default profile active in the
 * database, starts the status handler on it and settles so that its services and jobs have run
 * before anything is read.
 */
package com.zalneren.callsautoresponder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zalneren.callsautoresponder.callreceiver.NotificationHandler;
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.screen.ShortStatus;
import com.zalneren.callsautoresponder.service.MyFirebaseInstanceIDService;
import com.zalneren.callsautoresponder.service.MyFirebaseMessagingService;
import com.zalneren.callsautoresponder.widget.CallsAutoresponderWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The recording shadow lets settle run the JobIntentService work that the activation enqueues.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.RecordingJobScheduler.class)
public class NotificationsTest {

    private Phone phone;
    private DbHandler db;
    /**
     * Set by activate; the widget test reads the profile's status name through it.
     */
    private int profileId;

    @Before
    public void setUp() {
        phone = new Phone();
        db = DbHandler.getInstance(phone.app);
        SettingsHandler.getInstance(phone.app).saveInt("run_status", 4, true);
    }

    @After
    public void tearDown() {
        Phone.freshInstall();
    }

    /** Turns the default responder profile on, as its switch does. */
    private void activate() {
        // The database flag is set first, then the status handler is started on the same id.
        profileId = db.getProfileTable().getDefaultProfileId();
        db.getProfileTable().setProfileActive(profileId, true);
        StatusHandlerUtils.startActivateProfile(false, phone.app, profileId);
        // The status handler's work runs on a worker thread inside settle, so the notices exist
        // once this returns.
        phone.settle();
    }

    /**
     * The first notice on a channel whose id starts with "responder", or null when none shows,
     * which the off test relies on.
     */
    private Notification responderNotice() {
        NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (n.getChannelId() != null && n.getChannelId().startsWith("responder")) {
                return n;
            }
        }
        return null;
    }

    private void tap(String key) {
        View v = phone.find(key);
        // A missing view fails with the whole screen described in the message.
        assertNotNull(key + "\n" + phone.describe(), v);
        v.performClick();
        // Unlike a bare click, this settles, so a screen the tap starts or finishes is pushed or
        // popped.
        phone.settle();
    }

    @Test
    public void activeProfileShowsAnOngoingNoticeThatOpensTheApp() throws Exception {
        activate();
        Notification notice = responderNotice();
        // The event list is the failure message, to show what the phone did instead.
        assertNotNull(phone.takeEvents().toString(), notice);
        // The auto-cancel bit is clear, so tapping the notice does not dismiss it.
        assertEquals(0, notice.flags & Notification.FLAG_AUTO_CANCEL);
        // The content intent starts an activity through the application; settle then pushes it
        // onto the phone's stack.
        notice.contentIntent.send();
        phone.settle();
        assertTrue(phone.current() instanceof MainAdsActivity);
    }

    @Test
    public void backgroundWorkNoticesStayQuietWhileTheResponderNoticeAlerts() {
        activate(); // the status handler's work shows its refreshing notice on the quiet channel
        NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The quiet channel is read through its constant and the responder's through its notice,
        // since only that id's prefix is known here.
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                nm.getNotificationChannel(NotificationHandler.LOW_LEVEL_CHANNEL).getImportance());
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                nm.getNotificationChannel(responderNotice().getChannelId()).getImportance());
    }

    @Test
    public void theWidgetShowsTheRunningStatus() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(phone.app);
        // The widget exists before activate, so the views read below are the ones the activation
        // left on it.
        int widget = shadowOf(widgets).createWidget(CallsAutoresponderWidget.class, R.layout.widget_calls_autoresponder);
        activate();
        TextView status = shadowOf(widgets).getViewFor(widget).findViewById(R.id.widget_status_text);
        String name = db.getProfile(profileId, false).getStatus().getName();
        // The expected text is the resource with %s replaced by the profile's status name; the
        // count shows 0 before any reply.
        assertEquals(phone.app.getString(R.string.widget_status).replace("%s", name), String.valueOf(status.getText()));
        TextView count = shadowOf(widgets).getViewFor(widget).findViewById(R.id.widget_count_text);
        assertEquals(phone.app.getString(R.string.sent_messages_count_txt).replace("%s", "0"), String.valueOf(count.getText()));
    }

    @Test
    public void aReplyCountsOnTheWidget() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(phone.app);
        int widget = shadowOf(widgets).createWidget(CallsAutoresponderWidget.class, R.layout.widget_calls_autoresponder);
        activate();
        // false makes it an unanswered call, ringing then idle, after which the app replies by
        // SMS.
        phone.call("+15551230001", false);
        // takeEvents also empties the list.
        assertTrue(phone.takeEvents().toString().contains("SMS sent to +15551230001"));
        TextView count = shadowOf(widgets).getViewFor(widget).findViewById(R.id.widget_count_text);
        assertEquals(phone.app.getString(R.string.sent_messages_count_txt).replace("%s", "1"), String.valueOf(count.getText()));
    }

    @Test
    public void phoneLoginAndLogoutThroughTheDrawer() throws Exception {
        // AppServerStandIn receives the login report checked below.
        Phone.serve();
        phone.launch();
        // The notice may not appear, so it is dismissed only when a dialog shows.
        if (Phone.dialog() != null) { // the notice about background-work notifications: later
            ((android.support.v7.app.AlertDialog) Phone.dialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
            phone.settle();
        }
        phone.drawer("Log in");
        // the phone login screen: the number, then OK
        assertTrue(phone.current() instanceof com.facebook.accountkit.AccountKitActivity);
        // The login form's first child is taken as the number field, which has no id name to find
        // it by.
        View form = ((android.view.ViewGroup) phone.current().findViewById(android.R.id.content)).getChildAt(0);
        ((android.widget.EditText) ((android.view.ViewGroup) form).getChildAt(0)).setText("+15551230009");
        // Found by its text, ignoring case, and followed by a settle.
        tap("OK");
        assertTrue(SettingsHandler.getInstance(phone.app).getBoolean("user_login", false));
        assertEquals("+15551230009", com.zalneren.server.AppServerStandIn.current().received("fblogin.php").get(0).get("clientid"));
        // A single fblogin.php request shows that the login was reported once.
        assertEquals(1, com.zalneren.server.AppServerStandIn.current().received("fblogin.php").size()); // reported once
        phone.drawer("Log out");
        assertFalse(SettingsHandler.getInstance(phone.app).getBoolean("user_login", false));
        // drawer throws when no item matches, so this line checks that the drawer offers login
        // again.
        phone.drawer("Log in");
    }

    @Test
    public void shortStatusTurnsTheStatusOff() {
        activate();
        // the widget's tap opens the short status
        phone.open(new Intent(phone.app, ShortStatus.class));
        tap("btn_off");
        // -1 means no profile is current any more.
        assertEquals(-1, StatusHandlerUtils.getCurrentProfileId(phone.app));
        // The responder notice goes with the status.
        assertNull(responderNotice());
    }

    @Test
    public void shortStatusStopsAll() {
        activate();
        phone.open(new Intent(phone.app, ShortStatus.class));
        tap("btn_app");
        assertEquals(-1, StatusHandlerUtils.getCurrentProfileId(phone.app));
        // The short status screen has been finished and popped by settle.
        assertFalse(phone.current() instanceof ShortStatus);
    }

    @Test
    public void pushedMessageBecomesANotification() {
        // Robolectric only records the start; settle runs the service with these extras.
        phone.app.startService(new Intent(phone.app, MyFirebaseMessagingService.class)
                .putExtra("from", "sender").putExtra("title", "New version").putExtra("body", "Try the new tags"));
        phone.settle();
        // The exact line record writes for a new notice: the title, " / ", then the text.
        assertTrue(phone.takeEvents().contains("notification: New version / Try the new tags"));
    }

    @Test
    public void refreshedPushTokenIsSaved() {
        phone.app.startService(new Intent(phone.app, MyFirebaseInstanceIDService.class));
        phone.settle();
        // The saved token is the one FirebaseInstanceId gives in this environment.
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                SettingsHandler.getInstance(phone.app).getString("refreshedToken", null));
    }
}
