/*
 * Builds and posts the app's status-bar notifications through the system NotificationManager, with
 * one path for Android O and later and another for older versions. One shared instance, made by
 * getInstance, reads its texts from resources and the responder, sender and keyword flags from
 * AppConfig once. On O and later it then creates a channel for each enabled feature plus the
 * low-level and Firebase channels. O-and-later posts pass through showNotificationOnChannel,
 * showAppNotification and showNotificationWithTitle to buildAndShowNotification, each step filling
 * in a default. Older versions use per-kind methods that build with NotificationCompat and a
 * TaskStackBuilder back stack. Refresh, sending, media and debug notifications are built once and
 * cached, and the three log-upload methods share one builder.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.screen.About;
import com.zalneren.callsautoresponder.screen.BuyKeywords;
import com.zalneren.callsautoresponder.screen.MainActivity;
import com.zalneren.callsautoresponder.screen.SentList;
import com.zalneren.callsautoresponder.screen.SetProfile;
import com.zalneren.logging.Logger;
import com.zalneren.resources.R;

/**
 * Each notification kind has a fixed id, so posting a kind again replaces the one already shown
 * instead of adding a second.
 */
public class NotificationHandler {

    /**
     * Channel ids; the trailing numbers list the notification ids posted on each channel.
     */
    private static final String DEBUG_CHANNEL = "debug_channel";//5
    public static final String LOW_LEVEL_CHANNEL = "low_level_channel";//7, 8, 9
    private static final String SENDER_CHANNEL = "sender_channel";//2
    private static final String RESPONDER_CHANNEL = "responder_channel";//1
    private static final String KEYWORD_CHANNEL = "keyword_channel";//3, 4, 12, 13
    public static final String FIREBASE_MESSAGES_CHANNEL = "firebase_messages_channel";//11

    /**
     * Notification ids, also used as PendingIntent request codes on O and later, so each kind gets
     * its own PendingIntent.
     */
    private static final int DEBUG_NOTIFICATION = 5;
    private static final int REFRESHING_NOTIFICATION = 8;
    private static final int SENDING_NOTIFICATION = 7;
    private static final int MEDIA_NOTIFICATION = 9;
    private static final int RESPONDER_NOTIFICATION = 1;
    private static final int FIREBASE_MESSAGES_NOTIFICATION = 11;
    private static final int SENDER_NOTIFICATION = 2;
    private static final int WARNING_KEYWORD_NOTIFICATION = 3;
    private static final int KEYWORD_TURN_OFF_NOTIFICATION = 4;
    private static final int KEYWORD_SALE_INTRO_NOTIFICATION = 13;
    private static final int KEYWORD_SALE_EXPIRATION_TOMORROW = 12;
    /**
     * Shares the value 5 with DEBUG_NOTIFICATION, so the log-upload and debug notifications use
     * the same slot and each post replaces the other.
     */
    private static final int LOG_UPLOAD_NOTIFICATION = 5;

    /**
     * Created lazily by getInstance and kept for the life of the process; the Context passed on
     * the first call is the one used from then on.
     */
    private static NotificationHandler instance;

    private NotificationManager notificationManager;
    private Context context;

    /**
     * Texts read from resources in the constructor; every %s in responderText and senderText is
     * replaced by a status name when posted.
     */
    String responderText = null;
    String senderText = null;
    String appName = null;
    String refreshingText = null;
    String spareText = null;
    /**
     * Feature flags read once from AppConfig in the constructor, so later changes in AppConfig do
     * not change which channels exist or where the refresh notification leads.
     */
    private boolean responderEnabled;
    private boolean senderEnabled;
    private boolean keywordEnabled;
    /**
     * Builder shared by showLogUploadNotification, updateLogUploadProgress and
     * showLogUploadFinished; the later two dereference it, so they must run after the first has
     * set it.
     */
    private NotificationCompat.Builder currentNotificationBuilder;
    /**
     * Cached on first show and returned unchanged by later calls; nothing in this class sets them
     * back to null, so the text and tap target chosen the first time stay.
     */
    private ForegroundNotification refreshNotification;
    private ForegroundNotification sendingNotification;
    private ForegroundNotification mediaNotification;
    private ForegroundNotification debugNotification;

    private NotificationHandler(Context context) {
        Logger.log("NotificationHandler", "Ctor " + this);
        this.context = context;
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        senderText = context.getString(R.string.sender_notification);
        appName = context.getString(R.string.app_label);
        responderText = context.getString(R.string.notification);
        refreshingText = context.getString(R.string.refreshing_notification_text);
        responderEnabled = AppConfig.isResponder(this.context);
        senderEnabled = AppConfig.isSender(this.context);
        keywordEnabled = AppConfig.hasKeywords(this.context);
        // Channels are made here so they exist before any O-and-later post, which names its
        // channel by id.
        createNotificationChannels();
    }

    /**
     * Runs only on O and later. The responder, sender and keyword channels are created only if
     * their flag was true at construction. For example, with keywords off no KEYWORD_CHANNEL is
     * made. The low-level and Firebase channels are made in every case.
     */
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.log("NotificationHandler", "createNotificationChannels");
            if (this.responderEnabled) {
                createChannel(RESPONDER_CHANNEL, R.string.responder_notification_channel, NotificationManager.IMPORTANCE_HIGH);
            }
            if (this.senderEnabled) {
                createChannel(SENDER_CHANNEL, R.string.sender_notification_channel, NotificationManager.IMPORTANCE_HIGH);
            }
            if (this.keywordEnabled) {
                createChannel(KEYWORD_CHANNEL, R.string.keyword_notification_channel, NotificationManager.IMPORTANCE_HIGH);
            }

            createChannel(LOW_LEVEL_CHANNEL, R.string.low_level_notification_channel, NotificationManager.IMPORTANCE_LOW);
            // The Firebase channel's visible name is read from the default_notification_channel_id
            // string resource.
            createChannel(FIREBASE_MESSAGES_CHANNEL, R.string.default_notification_channel_id, NotificationManager.IMPORTANCE_HIGH);
        }
    }

    /**
     * Debug and log-upload posts call this first because removeDebugNotification deletes
     * DEBUG_CHANNEL, so the channel may be gone when they run.
     */
    public void createDebugNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.log("NotificationHandler", "createDebugNotificationChannel");
            createChannel(DEBUG_CHANNEL, R.string.debug_notification_channel, NotificationManager.IMPORTANCE_LOW);
        }
    }

    /**
     * Starts the log-upload notification on DEBUG_CHANNEL with a progress bar and keeps the
     * builder in currentNotificationBuilder so the update and finish calls can re-post it.
     */
    public void showLogUploadNotification(int maxProgress) {
        String title = context.getResources().getString(R.string.log_upload_title);
        String text = context.getResources().getString(R.string.log_upload_text);
        createDebugNotificationChannel();
        // VISIBILITY_SECRET keeps it off the lock screen, and setOnlyAlertOnce lets repeated
        // notify calls under the same id move the bar without alerting again.
        currentNotificationBuilder = new NotificationCompat.Builder(context, DEBUG_CHANNEL)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.notification_icon)
                .setVisibility(Notification.VISIBILITY_SECRET)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_LOW)
                .setOnlyAlertOnce(true)
        ;
        // Determinate bar starting at 1; for example, maxProgress 10 shows one tenth filled.
        currentNotificationBuilder.setProgress(maxProgress, 1, false);
        Notification notification = currentNotificationBuilder.build();
        notificationManager.notify(LOG_UPLOAD_NOTIFICATION, notification);
    }

    /**
     * Re-posts the shared builder under the same id; progress 4 with maxProgress 10 shows the bar
     * 40% full.
     */
    public void updateLogUploadProgress(int progress, int maxProgress) {
        currentNotificationBuilder.setProgress(maxProgress, progress, false);
        Notification notification = currentNotificationBuilder.build();
        notificationManager.notify(LOG_UPLOAD_NOTIFICATION, notification);
    }

    public void showLogUploadFinished() {
        String text = context.getResources().getString(R.string.log_upload_finished_text);
        // A max of 0 and a progress of 0, not indeterminate, removes the bar and leaves only the
        // finished text.
        currentNotificationBuilder.setContentText(text).setProgress(0, 0, false);
        Notification notification = currentNotificationBuilder.build();
        notificationManager.notify(LOG_UPLOAD_NOTIFICATION, notification);
    }

    /**
     * Every channel gets a blue light and public lock-screen visibility; the importance is given
     * to the constructor and set once more.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(String channelId, int channelNameRes, int importance) {
        String channelName = context.getString(channelNameRes);
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setImportance(importance);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Forwards to showAppNotification with the channel and id swapped in order; that method
     * supplies appName as the title.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private ForegroundNotification showNotificationOnChannel(int notificationId, String channel,
                                                             String messageText, PendingIntent intent,
                                                             boolean isAutoCancel) {
        return showAppNotification(channel, notificationId, messageText, intent,
                isAutoCancel);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private ForegroundNotification showAppNotification(String channel, int notificationId,
                                                       String messageText, PendingIntent intent,
                                                       boolean isAutoCancel) {
        return showNotificationWithTitle(channel, notificationId, messageText, appName, intent,
                isAutoCancel);
    }

    /**
     * Supplies the standard small icon and 0 for the large icon, which buildAndShowNotification
     * reads as no large icon. The path ends in the O-only Notification.Builder, so its caller
     * reaches it only inside an O-and-later check.
     */
    private ForegroundNotification showNotificationWithTitle(String channel, int notificationId,
                                                             String messageText, String title,
                                                             PendingIntent intent, boolean isAutoCancel) {
        return buildAndShowNotification(channel, notificationId, messageText, title,
                intent, isAutoCancel, R.drawable.notification_icon, 0);
    }

    /**
     * Builds with the platform Notification.Builder(context, channel), which needs O or later. It
     * posts under notificationId and returns the id and built notification wrapped together. A
     * null intent leaves the notification with no tap action.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private ForegroundNotification buildAndShowNotification(String channel, int notificationId,
                                                            String messageText, String title,
                                                            PendingIntent intent, boolean isAutoCancel,
                                                            int icon, int iconLarge) {
        Logger.log("NotificationHandler",
                "showNotificationForOandMoreByBuilder channelId=" + channel + " id=" + notificationId + " body=" + messageText + " isAutoCancel=" + isAutoCancel);
        Notification.Builder builder = new Notification.Builder(context, channel);
        if (intent != null) {
            builder.setContentIntent(intent);
        }
        builder
                .setContentTitle(title)
                .setContentText(messageText)
                .setSmallIcon(icon)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setDefaults(Notification.DEFAULT_ALL)
        ;
        // Only a positive resource id is decoded into a large-icon bitmap; 0 skips it.
        if (iconLarge > 0) {
            Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), iconLarge);
            builder.setLargeIcon(iconBitmap);
        }
        // Auto-cancel removes the notification when it is tapped; it is set on the builder here
        // and again on the built flags below.
        if (isAutoCancel) {
            builder.setAutoCancel(true);
        }
        Notification notification = builder.build();

        if (isAutoCancel) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
        Logger.log("NotificationHandler", "create currentNotificationBuilder");
        // Posting with an id that is already showing replaces that notification.
        notificationManager.notify(notificationId, notification);
        return new ForegroundNotification(notificationId, notification);
    }

    /**
     * Synchronized so that concurrent first calls create just one instance.
     */
    public static synchronized NotificationHandler getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHandler(context);
        }
        return instance;
    }

    public ForegroundNotification showDebugNotification() {
        return createDebugNotification(R.string.debug_notification);
    }

    /**
     * Returns null before O. On O and later it returns the cached debug notification if there is
     * one. Otherwise it recreates DEBUG_CHANNEL, posts the textRes text under DEBUG_NOTIFICATION
     * with a tap that opens About, then caches and returns it.
     */
    @Nullable
    private ForegroundNotification createDebugNotification(int textRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (debugNotification != null) {
                return debugNotification;
            }
            createDebugNotificationChannel();
            Intent intent = new Intent(context, About.class);
            PendingIntent pIntent = PendingIntent.getActivity(context, DEBUG_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            debugNotification =
                    showNotificationOnChannel(DEBUG_NOTIFICATION, DEBUG_CHANNEL, context.getString(textRes), pIntent, true);
            return debugNotification;
        }
        return null;
    }

    /**
     * Before O it returns null and posts nothing. The tap target depends on the flags: the
     * application's main activity class if the responder is on, else SetProfile if keywords are
     * on, else SentList. For example, responder off and keywords on gives SetProfile.
     */
    public ForegroundNotification showRefreshNotification() {
        Logger.log("NotificationHandler", "showRefreshNotification refreshNotification=" + refreshNotification);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (refreshNotification != null) {
                return refreshNotification;
            }
            Intent intent;
            if (this.responderEnabled) {
                intent = createMainIntent();
            } else {
                if (this.keywordEnabled) {
                    intent = createSetProfileIntent();
                } else {
                    intent = createSentListIntent();
                }
            }
            // FLAG_UPDATE_CURRENT lets an existing matching PendingIntent with this request code
            // take the new intent's extras rather than keep stale ones.
            PendingIntent pIntent = PendingIntent.getActivity(context, REFRESHING_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            refreshNotification = showNotificationOnChannel(REFRESHING_NOTIFICATION, LOW_LEVEL_CHANNEL, refreshingText, pIntent, true);
            return refreshNotification;
        }
        return null;
    }

    /**
     * On O and later it calls createDebugNotification with the turned-off text, which posts only
     * when no debug notification is cached. It then cancels DEBUG_NOTIFICATION and deletes
     * DEBUG_CHANNEL.
     */
    public void removeDebugNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.log("NotificationHandler", "removeDebugNotification");
            createDebugNotification(R.string.debug_turned_off);
            notificationManager.cancel(DEBUG_NOTIFICATION);
            notificationManager.deleteNotificationChannel(DEBUG_CHANNEL);
        }
    }

    /**
     * statusName must not be null, since String.replace throws on a null replacement. If the
     * resource read "Mode: %s", the status "Busy" gives "Mode: Busy". On O and later the post is
     * not auto-cancelled, so it stays after a tap until removeResponderNotification cancels it.
     */
    public void showResponderNotification(String statusName) {
        Logger.log("NotificationHandler", "showResponderNotification statusName=" + statusName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String messageText = responderText.replace("%s", statusName);
            Intent intent = createMainIntent();
            PendingIntent pIntent = PendingIntent.getActivity(context, RESPONDER_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            showNotificationOnChannel(RESPONDER_NOTIFICATION, RESPONDER_CHANNEL, messageText, pIntent, false);
        } else {
            showResponderNotificationBeforeO(statusName);
        }
    }

    /**
     * setOngoing keeps the notification from being swiped away; only removeResponderNotification
     * cancels it. The back stack puts the main activity's declared parent activities under the
     * main intent.
     */
    private void showResponderNotificationBeforeO(String statusName) {
        String messageText = responderText.replace("%s", statusName);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setOngoing(true)
                .setSmallIcon(R.drawable.notification_icon).setContentTitle(appName).setContentText(messageText)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        Intent intent = createMainIntent();

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(CallsAutoresponderApplication.getMainActivityClass(context));
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        notificationManager.notify(RESPONDER_NOTIFICATION, builder.build());
    }

    /**
     * NEW_TASK together with CLEAR_TASK starts the main activity in a fresh task, clearing any
     * activities already in that task.
     */
    private Intent createMainIntent() {
        Intent intent = new Intent(context, CallsAutoresponderApplication.getMainActivityClass(context));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public void removeResponderNotification() {
        Logger.log("NotificationHandler", "removeResponderNotification");
        notificationManager.cancel(RESPONDER_NOTIFICATION);
    }

    /**
     * FLAG_ONE_SHOT lets the PendingIntent fire only once, and CLEAR_TOP brings an existing main
     * activity forward by closing the activities above it. On O and later the given title is used
     * and the notification auto-cancels.
     */
    public void showFirebaseMessageNotification(String title, String alterText) {
        Logger.log("NotificationHandler", "showFirebaseMessageNotification");
        Intent intent = new Intent(context, CallsAutoresponderApplication.getMainActivityClass(context));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(
                context, FIREBASE_MESSAGES_NOTIFICATION, intent, PendingIntent.FLAG_ONE_SHOT
        );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showNotificationWithTitle(FIREBASE_MESSAGES_CHANNEL, FIREBASE_MESSAGES_NOTIFICATION, alterText, title, notifyPendingIntent, true);
        } else {
            showFirebaseMessageNotificationBeforeO(title, alterText, intent, notifyPendingIntent);
        }
    }

    /**
     * Posts under SENDER_NOTIFICATION, so on these versions a Firebase message and a sender
     * notification replace each other. The tap uses the one-shot PendingIntent passed in.
     */
    private void showFirebaseMessageNotificationBeforeO(String title, String alternativeText, Intent intent,
                                                        PendingIntent notifyPendingIntent) {
        Logger.log("NotificationHandler", "showFirebaseMessagesNotificationBeforeO title=" + title + " body=" + alternativeText);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon).setContentTitle(title).setContentText(alternativeText)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        Notification notification = notificationBuilder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationBuilder.setAutoCancel(true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SentList.class);
        stackBuilder.addNextIntent(intent);

        notificationBuilder.setContentIntent(notifyPendingIntent);
        notificationManager.notify(SENDER_NOTIFICATION, notificationBuilder.build());
    }

    /**
     * Auto-cancelled and opening SentList; statusName must be non-null for the same reason as in
     * showResponderNotification.
     */
    public void showSenderNotification(String statusName) {
        Logger.log("NotificationHandler", "showSenderNotification : statusName=" + statusName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String messageText = buildSenderText(statusName);
            Intent intent = createSentListIntent();
            PendingIntent pIntent = PendingIntent.getActivity(context, SENDER_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            showNotificationOnChannel(SENDER_NOTIFICATION, SENDER_CHANNEL, messageText, pIntent, true);
        } else {
            showSenderNotificationBeforeO(statusName);
        }
    }

    /**
     * Before O it returns null. On O and later it builds the notification once on the low-level
     * channel, with a tap that opens the main activity without task flags, and returns the cached
     * object on every later call.
     */
    public ForegroundNotification showSendingNotification() {
        Logger.log("NotificationHandler", "showSendingNotification sendingNotification="+sendingNotification);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (sendingNotification != null) return sendingNotification;
            String messageText = context.getString(R.string.sending_notification_text);
            Intent intent = createFirebaseIntent();
            PendingIntent pIntent = PendingIntent.getActivity(context, SENDING_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            sendingNotification = showNotificationOnChannel(SENDING_NOTIFICATION, LOW_LEVEL_CHANNEL, messageText, pIntent, true);

            return sendingNotification;
        }
        return null;
    }

    /**
     * Follows the same caching and version rule as showSendingNotification, but under
     * MEDIA_NOTIFICATION with its own text.
     */
    public ForegroundNotification showMediaNotification() {
        Logger.log("NotificationHandler", "showMediaNotification mediaNotification=" + mediaNotification);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mediaNotification != null) return mediaNotification;
            String messageText = context.getString(R.string.media_notification_text);
            Intent intent = createFirebaseIntent();
            PendingIntent pIntent = PendingIntent.getActivity(context, MEDIA_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mediaNotification = showNotificationOnChannel(MEDIA_NOTIFICATION, LOW_LEVEL_CHANNEL, messageText, pIntent, true);

            return mediaNotification;
        }
        return null;
    }

    /**
     * The back stack is SentList's declared parent activities with SentList on top.
     */
    private void showSenderNotificationBeforeO(String statusName) {
        Logger.log("NotificationHandler", "showSenderNotificationBeforeO statusName=" + statusName);
        String messageText = buildSenderText(statusName);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon).setContentTitle(appName).setContentText(messageText)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        Notification notification = builder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        builder.setAutoCancel(true);
        Intent intent = createSentListIntent();

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SentList.class);
        stackBuilder.addNextIntent(intent);
        // Request code 0 is shared by most BeforeO stacks. PendingIntents with different target
        // activities stay separate.
        PendingIntent pIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        notificationManager.notify(SENDER_NOTIFICATION, builder.build());
    }

    private Intent createSentListIntent() {
        return new Intent(this.context, SentList.class);
    }

    /**
     * Unlike createMainIntent, this intent sets no task flags.
     */
    private Intent createFirebaseIntent() {
        return new Intent(this.context, CallsAutoresponderApplication.getMainActivityClass(this.context));
    }

    private String buildSenderText(String statusName) {
        return senderText.replace("%s", statusName);
    }

    /**
     * On O and later it posts to KEYWORD_CHANNEL with the letter_k small icon and the launcher
     * icon as the large icon. The tap opens MainActivity directly rather than the class chosen by
     * the application. KEYWORD_CHANNEL exists only if keywords were enabled at construction.
     */
    public void showKeywordStartSaleNotification() {
        Logger.log("NotificationHandler", "showKeywordStartSaleNotification");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String messageText = context.getString(R.string.supersale_notification_desc);
            String title = context.getString(R.string.sub_unlimited_intro_title);
            Intent intent = new Intent(context, MainActivity.class);
            PendingIntent pIntent = PendingIntent.getActivity(context, KEYWORD_SALE_INTRO_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            buildAndShowNotification(KEYWORD_CHANNEL, KEYWORD_SALE_INTRO_NOTIFICATION, messageText, title,
                    pIntent, true, R.drawable.letter_k, R.drawable.ic_launcher);
        } else {
            showKeywordStartSaleNotificationBeforeO();
        }
    }

    /**
     * The tap opens MainActivity with BuyKeywords' declared parent activities beneath it, through
     * a stack PendingIntent with request code 0.
     */
    private void showKeywordStartSaleNotificationBeforeO() {
        Logger.log("NotificationHandler", "showKeywordWarningNotificationBeforeO");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.letter_k)
                .setContentTitle(appName)
                .setContentTitle(context.getString(R.string.supersale_notification_desc))
                .setContentText(context.getString(R.string.supersale_notification_desc))
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        Notification notification = builder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        builder.setAutoCancel(true);
        Intent intent = new Intent(context, MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(BuyKeywords.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent pIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        notificationManager.notify(KEYWORD_SALE_INTRO_NOTIFICATION, builder.build());
    }


    /**
     * On O and later the body is keyword_warning_msg and the title
     * keyword_sale_expired_tomorrow_title, and a tap opens BuyKeywords.
     */
    public void showKeywordWarningNotification() {
        Logger.log("NotificationHandler", "showKeywordWarningNotification");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = createKeywordWarningIntent();
            PendingIntent pIntent = PendingIntent.getActivity(context, WARNING_KEYWORD_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            buildAndShowNotification(KEYWORD_CHANNEL, WARNING_KEYWORD_NOTIFICATION,
                    context.getString(R.string.keyword_warning_msg), context.getString(R.string.keyword_sale_expired_tomorrow_title),
                    pIntent, true, R.drawable.letter_k, R.drawable.ic_launcher);
        } else {
            showKeywordWarningNotificationBeforeO();
        }
    }

    /**
     * Uses the same body and title as the O-and-later path, with BuyKeywords on top of its parent
     * activities.
     */
    private void showKeywordWarningNotificationBeforeO() {
        Logger.log("NotificationHandler", "showKeywordWarningNotificationBeforeO");
        String messageText = buildKeywordWarningText();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.letter_k)
                .setContentTitle(context.getString(R.string.keyword_sale_expired_tomorrow_title))
                .setContentText(messageText)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        Notification notification = builder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        builder.setAutoCancel(true);
        Intent intent = createKeywordWarningIntent();
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(BuyKeywords.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent pIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        notificationManager.notify(WARNING_KEYWORD_NOTIFICATION, builder.build());
    }

    private String buildKeywordWarningText() {
        return context.getString(R.string.keyword_warning_msg);
    }

    private Intent createKeywordWarningIntent() {
        return new Intent(this.context, BuyKeywords.class);
    }

    private Intent createSetProfileIntent() {
        return new Intent(this.context, SetProfile.class);
    }

    /**
     * Cancels only WARNING_KEYWORD_NOTIFICATION; the turn-off, sale-intro and expiration
     * notifications keep their own ids.
     */
    public void removeKeywordWarningNotification() {
        Logger.log("NotificationHandler", "removeKeywordWarningNotification");
        notificationManager.cancel(WARNING_KEYWORD_NOTIFICATION);
    }

    /**
     * Goes through showNotificationOnChannel, so it gets the default icon and appName as its
     * title, unlike the keyword posts that pass letter_k.
     */
    public void showKeywordTurnOffNotification() {
        if (Logger.enabled) {
            Logger.log("NotificationHandler", "showKeywordTurnOffNotification");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String messageText = buildKeywordTurnOffText();
            Intent intent = createBuyKeywordsIntent();
            PendingIntent pIntent = PendingIntent.getActivity(context, KEYWORD_TURN_OFF_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            showNotificationOnChannel(KEYWORD_TURN_OFF_NOTIFICATION, KEYWORD_CHANNEL, messageText, pIntent, true);
        } else {
            showKeywordTurnOffNotificationBeforeO();
        }
    }

    /**
     * On O and later the tap opens BuyKeywords carrying the showSpecialDialog extra, and the title
     * is shared with the keyword warning.
     */
    public void showKeywordSaleExpirationNotification() {
        if (Logger.enabled) {
            Logger.log("NotificationHandler", "showKeywordSaleExpirationNotification");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String messageText = buildKeywordSaleExpirationText();
            Intent intent = createKeywordSaleExpirationIntent();
            PendingIntent pIntent = PendingIntent.getActivity(context, KEYWORD_SALE_EXPIRATION_TOMORROW, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            buildAndShowNotification(KEYWORD_CHANNEL, KEYWORD_SALE_EXPIRATION_TOMORROW,
                    context.getString(R.string.keyword_sale_expiration_msg),
                    context.getString(R.string.keyword_sale_expired_tomorrow_title),
                    pIntent, true, R.drawable.letter_k, R.drawable.ic_launcher);
        } else {
            showKeywordSaleExpirationNotificationBeforeO();
        }
    }

    /**
     * Only this BuyKeywords intent carries the boolean extra showSpecialDialog=true; the plain
     * BuyKeywords intents carry no extras.
     */
    private Intent createKeywordSaleExpirationIntent() {
        Intent i = new Intent(context, BuyKeywords.class);
        i.putExtra("showSpecialDialog", true);
        return i;
    }

    private void showKeywordTurnOffNotificationBeforeO() {
        Logger.log("NotificationHandler", "showKeywordTurnOffNotificationBeforeO");
        String messageText = buildKeywordTurnOffText();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon).setContentTitle(appName).setContentText(messageText)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        Notification notification = builder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        builder.setAutoCancel(true);
        Intent intent = createBuyKeywordsIntent();

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(BuyKeywords.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent pIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        notificationManager.notify(KEYWORD_TURN_OFF_NOTIFICATION, builder.build());
    }

    private void showKeywordSaleExpirationNotificationBeforeO() {
        Logger.log("NotificationHandler", "showKeywordTurnOffNotificationBeforeO");
        String messageText = buildKeywordSaleExpirationText();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon).setContentTitle(appName).setContentText(messageText)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        Notification notification = builder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        builder.setAutoCancel(true);
        Intent intent = createKeywordSaleExpirationIntent();

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.context);
        stackBuilder.addParentStack(BuyKeywords.class);
        stackBuilder.addNextIntent(intent);
        // Uses request code 12 rather than the shared 0 because PendingIntent matching ignores
        // extras. Under code 0 this stack would match the other BuyKeywords stacks, and
        // FLAG_UPDATE_CURRENT could move its showSpecialDialog extra onto them.
        PendingIntent pIntent = stackBuilder.getPendingIntent(KEYWORD_SALE_EXPIRATION_TOMORROW, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        notificationManager.notify(KEYWORD_SALE_EXPIRATION_TOMORROW, builder.build());
    }

    private String buildKeywordTurnOffText() {
        return context.getString(R.string.keyword_turn_off_msg);
    }

    private String buildKeywordSaleExpirationText() {
        return context.getString(R.string.keyword_sale_expiration_msg);
    }

    private Intent createBuyKeywordsIntent() {
        return new Intent(this.context, BuyKeywords.class);
    }
}
