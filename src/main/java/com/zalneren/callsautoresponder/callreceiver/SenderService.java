/*
 * Runs message-sending work as a foreground IntentService, so intents are handled one at a time on
 * a worker thread. The static helpers build an intent with an action and ids and start the
 * service, using startForegroundService on Android O and later. A send request loads the profile,
 * its status and its message, records the pending sends in the database and hands them to
 * ResponseHandler. The two resend requests reset stored send state, refresh the sent list screen
 * and send again.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalneren.callsautoresponder.data.Message;
import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.screen.SentList;
import com.zalneren.logging.Logger;

public class SenderService extends IntentService {

    private Context appContext;
    private DbHandler database;
    private NotificationHandler notificationHelper;

    public SenderService() {
        super("SenderService");
    }

    public SenderService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    /**
     * Runs in onCreate so the foreground notification is posted before any intent is handled; on
     * Android O and later, a service started with startForegroundService must call startForeground
     * shortly after it starts.
     */
    private void init() {
        appContext = getApplicationContext();
        database = DbHandler.getInstance(appContext);
        notificationHelper = NotificationHandler.getInstance(appContext);
        ForegroundNotification foregroundNotification = notificationHelper.showSendingNotification();
        if (foregroundNotification != null) {
            startForeground(foregroundNotification.getId(), foregroundNotification.getNotification());
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();

        if (Logger.DEBUG) Logger.debug("SenderService", "onHandleIntent : " + action);

        // The action strings match the constants below, which are set only by the static helpers.
        if (ACTION_SEND.equals(action)) {
            // Read as an int, with -1 when absent; startSending stores this key as an int, while
            // the resend helpers store and read the same key as a long.
            int profileId = intent.getIntExtra(ARG_ID, -1);
            if (Logger.DEBUG) Logger.debug("SenderService", "profileId profileId=" + profileId);
            Profile profile = database.getProfile(profileId, false);
            if (profile == null) return;
            Status status = profile.getStatus();
            if (status == null) return;
            Message msg = status.getMessage();
            // When the status carries no message object, the message is loaded from the message
            // table by the status's message id; without a message, nothing is sent.
            if (msg == null) {
                msg = database.getMessageTable().getMessage(status.getMessageId());
            }
            if (msg == null) return;

            // The sending records are written before ResponseHandler is asked to send pending
            // responses of this message type, and the sender notification is shown last.
            database.createSendingMessages(profile.getProfileId(), profile.getRunId(), status.getStatusId(), status.getType(),
                    status.getName(), msg.getId(), msg.getType());
            ResponseHandler.sendPendingResponses(appContext, msg.getType());
            notificationHelper.showSenderNotification(status.getName());
        } else if (ACTION_RESEND_ERRORS.equals(action)) {
            long profileId = intent.getLongExtra(ARG_ID, -1);
            int runId = intent.getIntExtra(ARG_RUN_ID, -1);

            // The stored send status for this profile and run is updated before the list is
            // refreshed and the messages are resent.
            database.updateSendingStatus(profileId, runId);

            SentList.refreshScreen();
            ResponseHandler.resendProfileMessages(appContext, profileId, runId);
        } else if (ACTION_RESEND_ONE.equals(action)) {
            int sentId = intent.getIntExtra(ARG_SENT_ID, -1);
            // A single record follows the same order: clear its stored send state, refresh the
            // list, then send it again.
            database.clearSendingMessages(sentId);
            SentList.refreshScreen();
            ResponseHandler.sendStoredMessage(appContext, sentId);
        }

    }

	private static final String ACTION_SEND = "send";
	private static final String ACTION_RESEND_ERRORS = "resend";
	private static final String ACTION_RESEND_ONE = "resend_one";

	private static final String ARG_ID = "profile_id";
	private static final String ARG_RUN_ID = "run_id";
	private static final String ARG_SENT_ID = "sent_id";
	private static final String ARG_TIME = "time";

    public static void startSending(Context context, int profileId, long time) {
        if (Logger.DEBUG) Logger.debug("SenderService", "startSending profileId=" + profileId);
        Intent intent = new Intent(context, SenderService.class);
        intent.setAction(ACTION_SEND);
        intent.putExtra(ARG_ID, profileId);
        intent.putExtra(ARG_TIME, time);

        startIt(context, intent);
    }

    public static void resendErrorMessages(Context context, long profileId, int runId) {
        if (Logger.DEBUG) Logger.debug("SenderService", "resendErrorMessages profile " + profileId);
        Intent intent = new Intent(context, SenderService.class);
        intent.setAction(ACTION_RESEND_ERRORS);
        intent.putExtra(ARG_ID, profileId);
        intent.putExtra(ARG_RUN_ID, runId);

        startIt(context, intent);
    }

    public static void resendOneMessage(Context context, int sentId) {
        if (Logger.DEBUG) Logger.debug("SenderService", "resendErrorMessages sentId " + sentId);
        Intent intent = new Intent(context, SenderService.class);
        intent.setAction(ACTION_RESEND_ONE);
        intent.putExtra(ARG_SENT_ID, sentId);

        startIt(context, intent);
    }

    /**
     * Public entry used by all three helpers; it chooses the start call by SDK level.
     */
    public static void startIt(Context context, Intent intent) {
        Logger.info("SenderService", "#### SendSmsService.startIt");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

}
