/*
 * Drives the autoresponder end to end under Robolectric. Each test starts from a fresh install and
 * sets up profiles, statuses, contacts and settings directly through DbHandler's tables. It then
 * switches a profile on through StatusHandlerUtils, feeds calls, SMS, MMS pushes and clock
 * advances into Phone, and checks the outgoing messages Phone recorded. sms() drains the recorded
 * events and keeps only the sent SMS and MMS lines, so each assertion sees only what went out
 * since the previous drain. on() drains too, so nothing from activation reaches an assertion.
 * rules() edits the shared settings row in place, and later calls are checked against the changed
 * rules.
 */
package com.zalneren.callsautoresponder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.format.Time;

import com.zalneren.callsautoresponder.callreceiver.RingerVolumeControl;
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.callreceiver.WapPushReceivedBroadcastReceiver;
import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.data.SendingMmsMessage;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.files.ScheduleUtils;
import com.zalneren.callsautoresponder.response.SendSmsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Replies to calls and messages and the scheduled sending, through the phone's own events: the
 * profiles are made in the app's tables as its screens make them and switched on as the profile
 * list does; the rules are set in the settings row the Settings screen saves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.RecordingJobScheduler.class, instrumentedPackages = "com.zalneren")
@LazyApplication(LazyLoad.ON)
public class ReplyTest {

    static final String CALLER = "+15551230001";
    static final String OTHER = "+15551230002";
    /**
     * The reply text the assertions expect from the default profile's status.
     */
    static final String DRIVING = "I am driving and will call you back later.";

    Phone phone;
    DbHandler db;

    @Before
    public void setUp() throws Exception {
        // The install is reset before Phone and the database handler are built, so no profile,
        // setting or sending from an earlier test is seen here.
        Phone.freshInstall();
        phone = new Phone();
        db = DbHandler.getInstance(phone.app);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void missedCallGetsTheReply() {
        responderOn();
        // The second argument false means the call is not answered, which is the case the reply is
        // meant for.
        phone.call(CALLER, false);
        assertEquals(Collections.singletonList(sent(CALLER, DRIVING)), sms());
    }

    @Test
    public void answeredCallGetsTheReplyOnlyWithEvenAnswered() {
        responderOn();
        // With default rules an answered call gets nothing; the second half turns on evenAnswered
        // and calls again from another number.
        phone.call(CALLER, true);
        assertEquals(Collections.emptyList(), sms());
        rules(d -> d.evenAnswered = true);
        phone.call(OTHER, true);
        assertEquals(Collections.singletonList(sent(OTHER, DRIVING)), sms());
    }

    @Test
    public void incomingSmsGetsTheReply() {
        responderOn();
        phone.sms(CALLER, "are you there?");
        assertEquals(Collections.singletonList(sent(CALLER, DRIVING)), sms());
    }

    @Test
    public void keywordSmsGetsTheKeywordReply() {
        on(profile(3, "Prices", "Lunch is 10 dollars.", "price,menu", false));
        phone.sms(CALLER, "hello");
        assertEquals(Collections.emptyList(), sms());
        // "Menu" matches the keyword "menu" although the case differs, while "hello" matches
        // neither keyword and got no reply.
        phone.sms(OTHER, "Menu");
        assertEquals(Collections.singletonList(sent(OTHER, "Lunch is 10 dollars.")), sms());
    }

    @Test
    public void incomingMmsIsAnsweredAsAnSms() {
        responderOn();
        // A WAP push of MMS type is addressed straight to the app's receiver, carrying the
        // notification PDU in the "data" extra; the reply still goes out as a plain SMS.
        Intent push = new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED");
        push.setType("application/vnd.wap.mms-message");
        push.setClass(phone.app, WapPushReceivedBroadcastReceiver.class);
        push.putExtra("data", notificationInd(CALLER));
        phone.broadcast(push);
        assertEquals(Collections.singletonList(sent(CALLER, DRIVING)), sms());
    }

    @Test
    public void mmsReplyRefusedByTheCarrierStaysFailed() throws Exception {
        Status driving = db.getProfile(db.getProfileTable().getDefaultProfileId(), false).getStatus();
        // Message type 2 makes the reply a picture message, so the sender records an "MMS sent"
        // event instead of an SMS one.
        db.getMessageTable().updateMessage(driving.getMessageId(), 2, DRIVING); // a picture message, as the status screen saves it
        responderOn();
        phone.call(CALLER, false);
        assertTrue(sms().get(0).startsWith("MMS sent"));
        // the carrier's M-Send.conf for the first sending: error-permanent-failure
        byte[] conf = {(byte) 0x8C, (byte) 0x81, (byte) 0x98, 'T', '1', 0, (byte) 0x8D, (byte) 0x90, (byte) 0x92, (byte) 0xE0};
        // FLAG_NO_CREATE returns the sent-result PendingIntent with request code 1 only if the app
        // registered it for the first sending; otherwise the chained send throws. RESULT_OK is
        // delivered together with the carrier's response PDU, so the stored status must come from
        // the PDU, not from the result code.
        PendingIntent.getBroadcast(phone.app, 1, new Intent("com.zalneren.action.MMS_SENT"), PendingIntent.FLAG_NO_CREATE)
                .send(phone.app, android.app.Activity.RESULT_OK, new Intent().putExtra(SmsManager.EXTRA_MMS_DATA, conf));
        phone.settle();
        // 3 is the status a sending keeps when it failed, the same value the resend test checks
        // after the network refuses a number.
        assertEquals(3, db.getSendingMessagesTable().getSending(1).getStatus());
    }

    @Test
    public void senderProfileSendsToItsListWhenItsTimeComesAndFailedOnesAreResent() throws Exception {
        phone.contacts();
        // A sender status with a schedule starting two minutes after the phone's current time, so
        // switching it on sends nothing yet.
        int id = profile(2, "Party", "Party at eight!", null, true);
        int status = db.getProfile(id, false).getStatusId();
        // Contact type 3 puts the number on the status's send list.
        db.getContactListTable().insertContact(status, 3, phone.addContact("Ann Lee", CALLER), "Ann Lee", null);
        db.getContactListTable().insertContact(status, 3, phone.addContact("Bob Ray", OTHER), "Bob Ray", null);
        on(id);
        assertEquals(Collections.emptyList(), sms());
        phone.noService.add(OTHER); // the network refuses the second one
        // Three minutes carry the clock past the start at +2 minutes, so both listed numbers are
        // sent to in one run.
        phone.passTime(Duration.ofMinutes(3));
        assertEquals(Arrays.asList(sent(CALLER, "Party at eight!"), sent(OTHER, "Party at eight!")), sms());

        // the sent list resends the failed ones of the run
        SendingMmsMessage second = db.getSendingMessagesTable().getSending(2);
        assertEquals(OTHER, second.getPhoneNumber());
        assertEquals(3, db.getSendingMessagesTable().getSending(second.getId()).getStatus());
        phone.noService.clear();
        // The resend is keyed by profile and run id, so only that run's failed sendings go out
        // again. After a minute, only the number that failed is sent to.
        StatusHandlerUtils.startResend(false, phone.app, id, second.getRunId());
        phone.passTime(Duration.ofMinutes(1));
        assertEquals(Collections.singletonList(sent(OTHER, "Party at eight!")), sms());
    }

    @Test
    public void emergencyContactRingsThroughWhileMuted() {
        phone.ringtone();
        phone.contacts();
        int status = db.getProfile(db.getProfileTable().getDefaultProfileId(), false).getStatusId();
        // Contact type 1 marks the number as an emergency contact of the default status.
        db.getContactListTable().insertContact(status, 1, phone.addContact("Mom", CALLER), "Mom", null);
        android.media.AudioManager audio = (android.media.AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE);
        responderOn(); // mutes the ringer (silent mode is on by default)
        assertEquals(0, audio.getStreamVolume(android.media.AudioManager.STREAM_RING));
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        // RingerVolumeControl plays the ringtone for the emergency caller even though the ring
        // stream was turned down to 0.
        assertTrue(RingerVolumeControl.getInstance(phone.app).isPlaying());
    }

    @Test
    public void emergencyRingThroughLeavesTheRingerModeAsTheUserSetIt() {
        phone.ringtone();
        phone.contacts();
        int status = db.getProfile(db.getProfileTable().getDefaultProfileId(), false).getStatusId();
        db.getContactListTable().insertContact(status, 1, phone.addContact("Mom", CALLER), "Mom", null);
        android.media.AudioManager audio = (android.media.AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
        responderOn();
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        // The ringer log is the assertion message, so a failure shows what the ringer did.
        assertTrue(phone.ringer(), phone.ringer().endsWith("ringtone plays"));
        ring(TelephonyManager.EXTRA_STATE_IDLE);
        // After the call ends, the ringer mode is the silent mode the user set before activation,
        // not one the app put back.
        assertEquals(android.media.AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        phone.passTime(Duration.ofMinutes(1));
        audio.setRingerMode(android.media.AudioManager.RINGER_MODE_NORMAL); // the user turns the sound back on
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(phone.ringer(), phone.ringer().endsWith("ringtone plays"));
        ring(TelephonyManager.EXTRA_STATE_IDLE);
        // The user switched to normal mode between calls; after the second emergency call the mode
        // must stay normal rather than return to the silent mode seen earlier.
        assertEquals(phone.ringer(), android.media.AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    // ------------------------------------------------------------------ rules of respond()

    @Test
    public void blockedNumberAndBlockedRangeGetNoReply() {
        int id = responderOn();
        int status = db.getProfile(id, false).getStatusId();
        db.getBlockTable().addBlockNumber(status, CALLER);
        // The range covers +15551239000 to +15551239999, so +15551239500 below is blocked as well
        // as the single blocked number.
        db.getBlockTable().addBlockRange(status, "+15551239000", "+15551239999");
        phone.call(CALLER, false);
        phone.call("+15551239500", false);
        phone.call(OTHER, false);
        assertEquals(Collections.singletonList(sent(OTHER, DRIVING)), sms());
    }

    @Test
    public void notAgainWithinTheMinutesSet() {
        rules(d -> d.maxDigits = 10);
        responderOn();
        // With maxDigits at 10, the repeat call at 9 minutes gets no reply. Two more minutes make
        // 11, and the third call is answered.
        phone.call(CALLER, false);
        phone.passTime(Duration.ofMinutes(9));
        phone.call(CALLER, false);
        assertEquals(1, sms().size());
        phone.passTime(Duration.ofMinutes(2));
        phone.call(CALLER, false);
        assertEquals(Collections.singletonList(sent(CALLER, DRIVING)), sms());
    }

    @Test
    public void oncePerNumber() {
        rules(d -> d.onlyOnce = true);
        responderOn();
        phone.call(CALLER, false);
        phone.passTime(Duration.ofMinutes(30));
        // With onlyOnce, the same number gets nothing again even 30 minutes later and by SMS
        // instead of a call; a new number still gets its one reply.
        phone.sms(CALLER, "hello?");
        phone.call(OTHER, false);
        phone.passTime(Duration.ofMinutes(1));
        assertEquals(Arrays.asList(sent(CALLER, DRIVING), sent(OTHER, DRIVING)), sms());
    }

    @Test
    public void callsOnlyAndSmsOnly() {
        rules(d -> d.callsOnly = true);
        responderOn();
        // callsOnly ignores the SMS and answers only the call; the second half flips to smsOnly,
        // where only the SMS gets a reply.
        phone.sms(CALLER, "hi");
        phone.call(OTHER, false);
        assertEquals(Collections.singletonList(sent(OTHER, DRIVING)), sms());
        phone.passTime(Duration.ofMinutes(1));
        rules(d -> {
            d.callsOnly = false;
            d.smsOnly = true;
        });
        phone.call(CALLER, false);
        phone.sms(CALLER, "hi again");
        assertEquals(Collections.singletonList(sent(CALLER, DRIVING)), sms());
    }

    @Test
    public void numbersShorterOrLongerThanTheLimitsGetNoReply() {
        // "+15551230001" counts 12 characters
        rules(d -> {
            d.shorterDigits = 13;
            d.longerDigits = 0;
        });
        responderOn();
        // Each number has 12 characters. With shorterDigits 13 this one counts as too short, with
        // longerDigits 11 the next counts as too long, and with longerDigits 12 the third is
        // within the limit and gets the only reply.
        phone.call(CALLER, false);
        rules(d -> {
            d.shorterDigits = 0;
            d.longerDigits = 11;
        });
        phone.call(OTHER, false);
        rules(d -> d.longerDigits = 12);
        phone.call("+15551230003", false);
        assertEquals(Collections.singletonList(sent("+15551230003", DRIVING)), sms());
    }

    @Test
    public void contactsOnlyAndNonContactsOnly() {
        phone.contacts();
        phone.addContact("Ann Lee", CALLER);
        rules(d -> d.onlyContacts = true);
        responderOn();
        // onlyContacts answers only the number in the address book; the second half, with
        // onlyNonContacts, answers only the number that is not.
        phone.call(CALLER, false);
        phone.call(OTHER, false);
        assertEquals(Collections.singletonList(sent(CALLER, DRIVING)), sms());
        rules(d -> {
            d.onlyContacts = false;
            d.onlyNonContacts = true;
        });
        phone.passTime(Duration.ofMinutes(10));
        phone.call(CALLER, false);
        phone.call(OTHER, false);
        assertEquals(Collections.singletonList(sent(OTHER, DRIVING)), sms());
    }

    @Test
    public void onlyPersonalizedAndNotToEmergencyContacts() {
        phone.contacts();
        int id = responderOn();
        int status = db.getProfile(id, false).getStatusId();
        // Contact type 2 with its own text makes a personalized reply for this number; the
        // emergency contact below gets type 1.
        db.getContactListTable().insertContact(status, 2, phone.addContact("Ann Lee", CALLER), "Ann Lee", "Hi Ann, later!");
        db.getContactListTable().insertContact(status, 1, phone.addContact("Mom", OTHER), "Mom", null);
        rules(d -> {
            d.onlyPersonalized = true;
            d.notReplayEmergency = true;
        });
        on(id);
        phone.call(OTHER, false);
        phone.call("+15551230003", false);
        phone.call(CALLER, false);
        // onlyPersonalized leaves the unknown number unanswered, notReplayEmergency leaves the
        // emergency contact unanswered, and the personalized contact gets its own text instead of
        // DRIVING.
        assertEquals(Collections.singletonList(sent(CALLER, "Hi Ann, later!")), sms());
    }

    // ------------------------------------------------------------------ helpers

    /** The default responder profile ("Driving"), switched on as the profile list does it. */
    int responderOn() {
        return on(db.getProfileTable().getDefaultProfileId());
    }

    int on(int profileId) {
        // The active flag is set in the table first, then activation runs; settle() lets the
        // queued work finish.
        db.getProfileTable().setProfileActive(profileId, true);
        StatusHandlerUtils.startActivateProfile(false, phone.app, profileId);
        phone.settle();
        // Events produced by activation are discarded, so the next sms() holds only replies.
        phone.takeEvents();
        return profileId;
    }

    /** A status of this type with its message, and a profile for it, as the edit screens save them. */
    int profile(int type, String name, String text, String keywords, boolean scheduled) {
        Status status = new Status(name);
        status.setType(type);
        status.setKeyWords(keywords);
        // The status row comes first, because the message row and the profile both refer to its
        // id.
        long statusId = db.getStatusTable().createStatus(status);
        // Message type 1 is a text message, unlike type 2, which the MMS test uses for a picture
        // message.
        long messageId = db.getMessageTable().insertMessage(1, text, (int) statusId);
        db.getStatusTable().assignMessage(statusId, messageId);
        Profile profile = Profile.createProfile((int) statusId, type);
        if (scheduled) {
            Time start = ScheduleUtils.getCurrentTime(); // the phone's clock, as the time pickers start
            // Adding 2 can take minute past 59, for example 8:59 becomes 8:61. normalize(true)
            // carries that into the hour as 9:01, ignoring the daylight-saving flag.
            start.minute += 2;
            start.normalize(true);
            profile.setStartFromTime(start);
            // Only scheduled profiles are marked non-default; the unscheduled keyword profile
            // keeps whatever createProfile gives it.
            profile.setDefault(false);
        }
        return (int) db.getProfileTable().createProfile(profile);
    }

    /** Changes the general settings row (profile -10), as Settings saves it. */
    void rules(java.util.function.Consumer<SettingsHandler.Data> change) {
        // The row is read, changed and saved back whole, so fields the caller does not touch keep
        // their saved values.
        SettingsHandler.Data data = db.getSettingsHolder().getData(-10L);
        change.accept(data);
        db.getSettingsHolder().save(-10, data);
    }

    /** The caller's line changes state; the media service's player threads run what it started or stopped. */
    void ring(String state) {
        phone.callState(state, CALLER);
        // Only loopers of threads named "MediaService" are idled, which runs the player start and
        // stop work the call state queued; other loopers are left as they are.
        for (android.os.Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
            if ("MediaService".equals(looper.getThread().getName())) {
                org.robolectric.Shadows.shadowOf(looper).idle();
            }
        }
    }

    List<String> sms() {
        List<String> out = new ArrayList<>();
        for (String e : phone.takeEvents()) {
            // Every other recorded event is dropped, though takeEvents has already removed it.
            if (e.startsWith("SMS sent") || e.startsWith("MMS sent")) {
                out.add(e);
            }
        }
        return out;
    }

    /** The WAP push of an MMS notification (M-Notification.ind) from this number, as the network sends it. */
    static byte[] notificationInd(String from) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(0x8C); pdu.write(0x82); // message type: m-notification-ind
        pdu.write(0x98); pdu.writeBytes("T1\0".getBytes()); // transaction id
        pdu.write(0x8D); pdu.write(0x90); // MMS version 1.0
        byte[] address = (from + "\0").getBytes();
        // The length byte covers the 0x80 written before the address plus the address with its
        // terminating zero; for a 12-character number that is 13 + 1 = 14.
        pdu.write(0x89); pdu.write(address.length + 1); pdu.write(0x80); pdu.writeBytes(address); // from
        pdu.write(0x8A); pdu.write(0x80); // message class: personal
        pdu.write(0x8E); pdu.write(0x01); pdu.write(0x40); // message size
        pdu.write(0x88); pdu.write(0x04); pdu.write(0x81); pdu.write(0x02); pdu.write(0x0E); pdu.write(0x10); // expiry
        pdu.write(0x83); pdu.writeBytes("http://mmsc/1\0".getBytes()); // content location
        return pdu.toByteArray();
    }

    static String sent(String number, String text) {
        // The text must match Phone's recorded event exactly, since the assertions compare whole
        // strings.
        return "SMS sent to " + number + ": " + text;
    }
}
