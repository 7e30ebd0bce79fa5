/*
 * Runs the responder: it switches scheduled profiles on and off, silences and later restores
 * ringer, notification volume and vibration around them, and sends replies to missed calls, SMS,
 * MMS and keyword messages. The static start* and send* methods wrap each request in an intent
 * aimed at StatusHandler and pass it to dispatchIntent; an instance's handleIntent then routes the
 * action to the matching method. The working profile is held twice, in the currentProfile fields
 * and in the persisted "current_profile_id" setting, and activateStatusNow, removeCurrentProfile
 * and cleanCurrentStatus keep the two in step. Starts and ends that lie in the future are handed
 * to AlarmReceiver as alarms.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Time;

import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.BlockData;
import com.zalneren.callsautoresponder.data.ContactData;
import com.zalneren.callsautoresponder.data.Message;
import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.callsautoresponder.db.ContactsHandler;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.db.KeyToTimeTable;
import com.zalneren.callsautoresponder.files.ScheduleUtils;
import com.zalneren.callsautoresponder.screen.AlarmDialog;
import com.zalneren.callsautoresponder.screen.Diagnostic;
import com.zalneren.callsautoresponder.screen.SentList;
import com.zalneren.callsautoresponder.screen.SetProfile;
import com.zalneren.callsautoresponder.widget.CallsAutoresponderWidget;
import com.zalneren.callsautoresponder.widget.OneStatusWidget;
import com.zalneren.logging.Logger;
import com.zalneren.resources.StringResources;

import java.util.ArrayList;
import java.util.Date;

/**
 * Each instance caches one loaded settings snapshot and the working profile, while the static
 * members (settingsHandler, concurrentLock, lastState, callback) are shared by every instance and
 * by the static helpers.
 */
public class StatusHandlerUtils {

    private static final String logTag = "StatusHandlerUtils";

    /**
     * Static, yet every constructor assigns it again. Instance code uses it for the persisted
     * current profile id, respond counter and end time, while the static helpers call
     * SettingsHandler.getInstance themselves.
     */
    static SettingsHandler settingsHandler;

    /**
     * Monitor that getConcurrentRingerNotifVolume waits on for up to 50000 ms. It is public so
     * code outside this class can notify it and end that wait early.
     */
    public static Object concurrentLock = new Object();

    private Context context;

    private NotificationHandler notificationHelper;
    private DbHandler profileRepository;
    private KeyToTimeTable responseHistory;
    private ContactsHandler contactRepository;
    private VibrationControl vibrationControl;
    private RingerVolumeControl ringerVolumeControl;

    /**
     * A value of -1 means nothing is forced. activateStatusNow passes these three to
     * setRingerAndVibrationByProfile, which uses any value above 0 instead of reading the device,
     * and resetRingerState then sets them back to -1.
     */
    int savedRingerVolume = -1;
    int savedNotifVolume = -1;
    int savedRingerMode = -1;

    /**
     * In-memory copy of the working profile. A null here together with -1 in currentProfileId
     * means none is working. loadCurrentProfile fills both from the persisted id, and
     * removeCurrentProfile and cleanCurrentStatus clear them.
     */
    private Profile currentProfile;
    private int currentProfileId;
    /**
     * Settings for the current profile. Once loadSettingsData has run this is never null, because
     * it falls back to the -10 entry and then to a new SettingsHandler.Data.
     */
    private SettingsHandler.Data settings;

    public StatusHandlerUtils(Context context) {
        initDependencies(context);
    }

    /**
     * responseHistory is taken from profileRepository, so it must be assigned after it.
     * loadCurrentProfile must run before loadSettingsData because the latter reads the
     * currentProfileId that the former sets.
     */
    private void initDependencies(Context context) {
        this.context = context;
        profileRepository = DbHandler.getInstance(this.context);
        contactRepository = ContactsHandler.getInstance(this.context);
        notificationHelper = NotificationHandler.getInstance(this.context);
        vibrationControl = CallsAutoresponderApplication.getVibrationControl(context);
        ringerVolumeControl = RingerVolumeControl.getInstance(this.context);
        settingsHandler = SettingsHandler.getInstance(this.context);
        responseHistory = profileRepository.getKeyToTimeTable();

        loadCurrentProfile();
        loadSettingsData(currentProfileId);
    }

    /**
     * Made of two separate if-chains. The first handles profile control actions and the second
     * handles call, message and settings events. An action matches in at most one chain, and
     * phone_number is read for every intent even where no branch uses it. A null intent is
     * ignored, and a return inside the first chain also skips the second.
     */
    public void handleIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();

        // A single timestamp is taken so that every activation below compares against the same
        // instant.
        long now = System.currentTimeMillis();
        if (Logger.DEBUG) Logger.debug(logTag, "StatusHandlerService onStartCommand action=" + action);
        if ("com.zalneren.callsautoresponder.ACTION_DEFAULT_ON".equals(action)) {
            // The default profile is marked active in the table before activateProfileById loads
            // it and checks whether it may start.
            int defaultId = profileRepository.getProfileTable().getDefaultProfileId();
            profileRepository.getProfileTable().setProfileActive(defaultId, true);
            activateProfileById(defaultId, now);
            showStatusMessage(defaultId, StringResources.status_activated_and_run);
        } else if ("com.zalneren.callsautoresponder.ACTION_ON".equals(action)) {
            // A missing extra gives -1, the same value used throughout for "no profile".
            int profileId = intent.getIntExtra("profile_id", -1);
            activateProfileById(profileId, now);
            SetProfile.refreshScreen();
        }else if ("com.zalneren.callsautoresponder.ACTION_RESEND".equals(action)) {
            // profile_id is read as a long here, matching the long that startResend puts in, while
            // ACTION_ON and ACTION_REFRESH use int extras.
            long profileId = intent.getLongExtra("profile_id", -1);
            int runId = intent.getIntExtra("run_id", -1);
            resendProfile(profileId, runId);
        } else if ("com.zalneren.callsautoresponder.ACTION_RESEND_ONE".equals(action)) {
            int sentId = intent.getIntExtra("sent_id", -1);
            long profileId = intent.getLongExtra("profile_id", -1);
            resendSentMessage(sentId, profileId);
        } else if ("com.zalneren.callsautoresponder.ACTION_REFRESH_ALL".equals(action)) {
            // Every active profile is refreshed, sender profiles included, and none is excluded.
            boolean started = refreshAllProfiles(now, false, -1);
            // When no responder started, the behaviour depends on keywords. With keywords enabled,
            // the concurrent volumes are queried and SMS notifications are silenced. Without
            // keywords, the saved ringer and vibration are restored using the current settings
            // flags.
            if (!started) {
                if (settings == null) {
                    loadSettingsData(currentProfileId);
                }

                if (AppConfig.hasKeywords(context)) {
                    getConcurrentRingerNotifVolume(context);
                    setSmsSilent(savedNotifVolume);
                } else {
                    restoreRingerAndVibration(context, settings.needVibrateOff, settings.needSilent);
                }
            }
            SetProfile.refreshScreen();
        } else if ("com.zalneren.callsautoresponder.ACTION_REFRESH".equals(action)) {
            int profileId = intent.getIntExtra("profile_id", -1);
            // If this profile did not start, the stop broadcast is sent. The notification volume
            // is restored only when keywords are enabled and no type 3 profile is still working,
            // since a working one still needs it silenced.
            boolean started = refreshProfile(profileId, now);
            if (!started) {
                sendStopProfileWorking(context);
                boolean hasKewords = AppConfig.hasKeywords(context);
                if (hasKewords && !profileRepository.getProfileTable().hasWorkingNow(3)) {
                    restoreSmsNotification(context, settings.needSilentKeyword);
                }
            }
            SetProfile.refreshScreen();
        } else if ("com.zalneren.callsautoresponder.ACTION_STOP_WORKING_NOT_RING_ACT".equals(action)) {
            // With no current profile there is nothing to stop, and returning here also skips the
            // second chain.
            if (currentProfileId < 0) {
                if (Logger.DEBUG) Logger.debug(logTag, "NO Working profile. Return.");
                return;
            }
            removeCurrentProfile();
            SetProfile.refreshScreen();
        } else if ("com.zalneren.callsautoresponder.ACTION_DEFAULT_OFF".equals(action)) {
            int defaultId = profileRepository.getProfileTable().getDefaultProfileId();
            // Turns the default profile off the same way ACTION_OFF does, then reports it through
            // the callback.
            turnOffProfile(defaultId, now);
            showStatusMessage(defaultId, StringResources.status_deactivated);
        } else if ("com.zalneren.callsautoresponder.ACTION_OFF".equals(action)) {
            int profileId = intent.getIntExtra("profile_id", -1);
            turnOffProfile(profileId, now);
            SetProfile.refreshScreen();
        } else if ("com.zalneren.callsautoresponder.ACTION_FINISHED".equals(action)) {
            int profileId = intent.getIntExtra("profile_id", -1);
            int profileType = intent.getIntExtra("status_type", -1);
            if (Logger.DEBUG) Logger.debug(logTag, "ACTION_FINISHED profileId=" + profileId + " profileType=" + profileType);
            // runProfileRepeat schedules the next occurrence when the profile repeats. A false
            // result means there is no repeat or no next time, so the profile is switched off and
            // its alarms are cancelled.
            boolean isStartNow = runProfileRepeat(profileId);
            if (!isStartNow) {
                deactivateProfile(profileId, true);
            } else if (currentProfileId == profileId) {
                removeCurrentProfile();
            } else if (profileType == 2) {
                profileRepository.getProfileTable().setWorkingNow(profileId, false);
            }

            // The profile is loaded after the state changes above. The alarm screen opens only
            // when AppConfig.canSetAlarm allows it and the profile has an alarm.
            Profile profileStatus = profileRepository.getProfile(profileId, false);
            if (profileStatus != null) {
                if (AppConfig.canSetAlarm(context) && profileStatus.hasAlarm()) {
                    if (Logger.DEBUG) Logger.debug(logTag, "need show Alarm");
                    Intent alarmIntent = new Intent(context, AlarmDialog.class);
                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context
                    // that is not an activity.
                    alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(alarmIntent);
                }
            }

            // For type 1, the other active responders are refreshed with this profile excluded. If
            // none of them starts, ringer and vibration are restored and the stop broadcast is
            // sent.
            if (profileType == 1) {
                boolean started = refreshAllProfiles(now, true, profileId);
                if (!started) {
                    restoreRingerAndVibration(context, settings.needVibrateOff, settings.needSilent);
                    sendStopProfileWorking(context);
                }
            }

            SetProfile.refreshScreen();
            SentList.refreshScreen();
        }

        // Read once for all the event actions below, and it may be null.
        String number = intent.getStringExtra("phone_number");
        if ("com.zalneren.callsautoresponder.ACTION_ON_RING".equals(action)) {
            onRingAction(number);
        } else if ("com.zalneren.callsautoresponder.ACTION_ON_MISSED_CALL".equals(action)) {
            onMissedCall(number);
        } else if ("com.zalneren.callsautoresponder.ACTION_ON_INCOMING_CALL_ENDED".equals(action)) {
            onIncomingCallEnded(number);
        } else if ("com.zalneren.callsautoresponder.ACTION_ON_STOP_CALL".equals(action)) {
            onStopCall();
        } else if ("com.zalneren.callsautoresponder.ACTION_ON_KEYWORD_SMS".equals(action)) {
            String message = intent.getStringExtra("message_text");
            // The notification sound plays only when three things hold: a type 3 profile is
            // working, no keyword reply went out, and silent-keyword mode is set. onKeywordSms is
            // only called when the first check passes.
            if (profileRepository.getProfileTable().hasWorkingNow(3) && !onKeywordSms(number, message) && settings.needSilentKeyword) {
                MediaService.startMediaPlayer(context, AudioManager.STREAM_NOTIFICATION, 2, false);
            }
        } else if ("com.zalneren.callsautoresponder.ACTION_ON_SMS".equals(action)) {
            String message = intent.getStringExtra("message_text");
            // The message is spoken first and then answered through the normal responder path.
            speechSms(number, message);
            onSms(number);
        } else if ("com.zalneren.callsautoresponder.ACTION_ON_MMS".equals(action)) {
            // An MMS carries no text here, so only its sender is spoken.
            speechMms(number);
            onSms(number);
        } else if ("com.zalneren.callsautoresponder.ACTION_UPDATE_SETTINGS".equals(action)) {
            // These extras hold the flags that were in force before the change, so the old
            // silencing can be undone before the new settings are applied. The key
            // "need_vibtare_off" must match the one startUpdateSettings writes.
            boolean oldNeedSilent = intent.getBooleanExtra("need_silent", false);
            boolean oldNeedVibrateOff = intent.getBooleanExtra("need_vibtare_off", false);
            updateSettings(oldNeedSilent, oldNeedVibrateOff);
        } else if ("com.zalneren.callsautoresponder.ACTION_UPDATE_KEYWORD_SETTINGS".equals(action)) {
            boolean oldNeedSilent = intent.getBooleanExtra("need_silent", false);
            updateKeywordSettings(oldNeedSilent);
        } else if ("com.zalneren.callsautoresponder.ACTION_UPDATE_PROFILE".equals(action)) {
            int profileId = intent.getIntExtra("profile_id", -1);
            // Only a cached current profile with this id is reloaded from the database.
            if (profileId != -1) {
                if (currentProfile.getProfileId() == profileId) {
                    currentProfile = profileRepository.getProfile(profileId, false);
                }
            }
        } else if ("com.zalneren.callsautoresponder.ACTION_UPDATE_PROFILE_BY_STATUS".equals(action)) {
            int statusId = intent.getIntExtra("status_id", -1);
            updateProfileByStatus(statusId);
        } else if ("com.zalneren.callsautoresponder.ACTION_INCREMENT_WIDGET".equals(action)) {
            // The id is a long here and is passed unchanged to incrementAndUpdateWidget.
            long sendingId = intent.getLongExtra("sending_msg_id", -1);
            incrementAndUpdateWidget(context, sendingId);
        } else if ("com.zalneren.callsautoresponder.ACTION_SEND_TEST".equals(action)) {
            int testStatusId = intent.getIntExtra("status_id", -1);
            sendTestSms(testStatusId, number);
        }
    }

    /**
     * Replaces every literal "%s" in the resource string with the status name and passes the text
     * to the static callback. With no callback registered the text is dropped. Precondition: the
     * profile and its status exist.
     */
    private void showStatusMessage(int profileId, int stringResId) {
        Profile profile = profileRepository.getProfile(profileId, false);
        String statusName = profile.getStatus().getName();
        String profileName = context.getString(stringResId);
        String message = profileName.replace("%s", statusName);
        if (callback != null) {
            callback.deliver(message);
        }
    }

    /**
     * The local currentProfile shadows the field of the same name and holds the requested profile,
     * loaded with the true flag. A profile that is neither isActiveNow nor already current is
     * skipped. One that is already current falls through to the final else and is left as it is.
     */
    private void activateProfileById(int profileId, long now) {
        Profile currentProfile = profileRepository.getProfile(profileId, true);
        boolean notCurrent = true;
        if (currentProfile != null) {
            boolean isCurrentNow = currentProfile.isActiveNow();
            notCurrent = currentProfileId != profileId;
            if (!isCurrentNow && notCurrent) {
                if (Logger.DEBUG) Logger.debug(logTag, "Profile " + profileId + " not active. Don't start.");
                return;
            }
        }
        if (currentProfile != null && notCurrent) {
            // The run id in the table is incremented before any of the activation paths runs.
            profileRepository.getProfileTable().incrementRunId(currentProfile.getProfileId());
            // Type 2 takes the sender path. Default and sender-type-three profiles start at once
            // with no schedule check. All others go through activateResponseStatus, and a result
            // of -1 switches the profile off.
            if (currentProfile.getStatus().getType() == 2) {
                activateSenderStatus(currentProfile, now);
                SetProfile.refreshScreen();
            } else if (currentProfile != null && (currentProfile.isDefault() || currentProfile.isSenderTypeThree())) {
                activateStatusNow(currentProfile);
            } else {
                int result = activateResponseStatus(currentProfile, true);
                if (result == -1) {
                    deactivateProfile(profileId, true);
                }
            }
        } else {
            if (Logger.DEBUG) Logger.debug(logTag, "Profile " + profileId + " is null. Or this profile already run. Don't start.");
        }
    }

    /**
     * Whether the profile was current is read before deactivateProfile, because that call clears
     * currentProfileId. The profile row is also loaded first so its type can still be checked
     * after it is switched off.
     */
    private void turnOffProfile(int profileId, long now) {
        DbHandler dbHandler = profileRepository;
        boolean profileWasRunning = profileId == currentProfileId;
        Profile profileStatus = dbHandler.getProfile(profileId, false);
        if (Logger.DEBUG) Logger.debug(logTag, "ACTION_OFF profileId=" + profileId);
        deactivateProfile(profileId, true);
        if (profileWasRunning) {
            // Only when the current profile was the one stopped are the other responders
            // refreshed, with this one excluded. If none starts, ringer, vibration and the stop
            // broadcast follow.
            boolean started = refreshAllProfiles(now, true, profileId);
            if (!started) {
                restoreRingerAndVibration(context, settings.needVibrateOff, settings.needSilent);
                sendStopProfileWorking(context);
            }
        }
        if (profileStatus != null) {
            // For a type 2 profile, the queued messages of its current run id are cancelled.
            if (profileStatus.getStatusType() == 2) {
                profileRepository.getSendingMessagesTable().cancelRun(profileId, profileStatus.getRunId());
            }
        }

        // For type 3, the notification volume is restored only if no other profile of that type is
        // still working.
        boolean hasKeywords = profileStatus != null && profileStatus.getStatusType() == 3;
        if (hasKeywords) {
            if (!profileRepository.getProfileTable().hasWorkingNow(profileStatus.getStatusType())) {
                restoreSmsNotification(context, settings.needSilentKeyword);
            }
        }
    }

    /**
     * Sends one message to phoneNumber using the status's message. It creates a temporary profile
     * stamped with today's date, records a sending row for it and hands that row's id to
     * ResponseHandler. A missing status or message ends the method with only a log.
     */
    private void sendTestSms(int statusId, String phoneNumber) {
        if (Logger.DEBUG) Logger.debug(logTag, "sendTestSms statusId=" + statusId + " phoneNumber=" + phoneNumber);
        Status status = profileRepository.getStatus(statusId, false);
        if (status == null) {
            if (Logger.DEBUG) Logger.debug(logTag, "sendTestSms status null. return.");
            return;
        }
        if (status.getMessage() == null) {
            if (Logger.DEBUG) Logger.debug(logTag, "sendTestSms sentMsg null. return.");
            return;
        }

        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();
        Profile profileStatus = new Profile();
        profileStatus.setStatusType(status.getType());
        // The day, month and year fields of android.text.format.Time are passed unchanged; its
        // month runs from 0 to 11.
        profileStatus.setStartDate(ScheduleUtils.formatHourMinuteSecond(time.monthDay, time.month, time.year));
        profileStatus.setStatus(status);
        profileStatus.setTemporary(true);
        // createProfile returns a long id, which is cast to int for the sending row. The run id is
        // read from the in-memory profile.
        long profileId = profileRepository.getProfileTable().createProfile(profileStatus);

        long sentId = profileRepository.getSendingMessagesTable().insertSentMessage((int) profileId,
                profileStatus.getRunId(),
                status.getType(),
                status.getName(),
                null,
                1,
                phoneNumber,
                status.getMessageId());

        ResponseHandler.sendResponse(context, sentId);
    }

    /**
     * Delegates to SenderService, which receives the profile and run id so it can resend that
     * run's error messages.
     */
    private void resendProfile(long profileId, int runId) {
        if (Logger.DEBUG) Logger.debug(logTag, "resend profileId=" + profileId + " runId=" + runId);
        SenderService.resendErrorMessages(context, profileId, runId);
    }

    private void resendSentMessage(int sentId, long profileId) {
        if (Logger.DEBUG) Logger.debug(logTag, "resend sent_id=" + sentId);
        SenderService.resendOneMessage(context, sentId);
    }

    /**
     * The order matters. First the old flags restore what they silenced, then the settings are
     * reloaded, then all -1 values make setRingerAndVibrationByProfile read and save the current
     * device volumes before applying the new flags.
     */
    private void updateSettings(boolean oldNeedSilent, boolean oldNeedVibrateOff) {
        if (Logger.DEBUG) Logger.debug(logTag, "updateSettings oldNeedSilent=" + oldNeedSilent + " oldNeedVibrateOff=" + oldNeedVibrateOff);
        restoreRingerAndVibration(context, oldNeedVibrateOff, oldNeedSilent);
        loadSettingsData(currentProfileId);
        setRingerAndVibrationByProfile(-1, -1, -1);
    }

    /**
     * Does anything only while a type 3 profile is working. It restores under the old flag, then
     * silences again according to the new settings.
     */
    private void updateKeywordSettings(boolean oldNeedSilent) {
        if (Logger.DEBUG) Logger.debug(logTag, "updateKeywordSettings oldNeedSilent=" + oldNeedSilent);
        boolean hasKeywords = profileRepository.getProfileTable().hasWorkingNow(3);
        if (hasKeywords) {
            restoreSmsNotification(context, oldNeedSilent);
            // -10 is the key loadSettingsData falls back to for the default profile. Here it is
            // read directly and replaces whatever settings were loaded before.
            settings = profileRepository.getSettingsHolder().getData(-10L);
            getConcurrentRingerNotifVolume(context);
            setSmsSilent(savedNotifVolume);
        }
    }

    /**
     * Example: for profile 5 with no stored settings, the -10 entry is used; if that is also
     * missing, a default-constructed Data is used. A profileId of -1 is looked up as it is before
     * the fallback applies.
     */
    private void loadSettingsData(int profileId) {
        if (Logger.DEBUG) Logger.debug(logTag, "updateSettData profileId=" + profileId);
        settings = profileRepository.getSettingsHolder().getData(profileId);

        boolean isNull = settings == null;
        if (isNull) {
            settings = profileRepository.getSettingsHolder().getData(-10L);
            if (Logger.DEBUG) Logger.debug(logTag, "updateSettData for default profile.");
        }
        if (settings == null) {
            settings = new SettingsHandler.Data();
        }
        if (Logger.DEBUG) Logger.debug(logTag, "settData=" + settings);
    }

    /**
     * Reloads the cached current profile when its status is the one that changed. It does nothing
     * for -1 or when no profile is cached.
     */
    private void updateProfileByStatus(int statusId) {
        if (Logger.DEBUG) Logger.debug(logTag, "update profile by status data");
        boolean noData = statusId == -1;
        if (noData) return;
        boolean noProfile = currentProfile == null;
        if (noProfile) return;
        boolean isCurrentProfile = currentProfile.getStatusId() == statusId;
        if (isCurrentProfile) {
            currentProfile = profileRepository.getProfile(currentProfile.getProfileId(), false);
        }
    }

    //@return - true if a responder status started now
    private boolean refreshAllProfiles(long now, boolean onlyResponder, int excludeProfileId) {
        // ACTION_FINISHED and turnOffProfile call this with onlyResponder true and the finished
        // profile's id, so sender profiles are not restarted and the finishing profile is not
        // chosen again. ACTION_REFRESH_ALL passes false and -1.
        if (Logger.DEBUG) Logger.debug(logTag, "refreshAllProfiles responderOnly=" + onlyResponder + " excludeProfileId=" + excludeProfileId);
        boolean started = false;

        // The counter and current id are read before refreshing because switching profiles goes
        // through cleanCurrentStatus, which sets respond_counter to 0.
        int counterBefore = settingsHandler.getInt("respond_counter", 0);
        int profileIdBefore = settingsHandler.getInt("current_profile_id", -1);

        ArrayList<Profile> activeRespStatusList = profileRepository.getProfileTable().getActiveProfiles(excludeProfileId);
        for (Profile profile : activeRespStatusList) {

            if (Logger.DEBUG) Logger.debug(logTag, "next active profile=" + profile.describeProfile());
            // Each profile goes through refreshProfile. Only a started profile whose status type
            // is 1 marks this refresh as started.
            boolean status = refreshProfile(profile.getProfileId(), now);
            if (status && profile.getStatus().getType() == 1) {
                started = true;
            }
        }

        int profileIdAfter = settingsHandler.getInt("current_profile_id", -1);

        // When the persisted current id is the same before and after, respond_counter is written
        // back to its earlier value, so a reset made during the loop does not last. When the id
        // changed, the value left by the loop stays. Example: counter 4 on profile 3 with profile
        // 3 still current afterwards leaves the counter at 4.
        if (profileIdBefore == profileIdAfter) {
            settingsHandler.saveInt("respond_counter", counterBefore, true);
        }

        if (!onlyResponder) {
            // Sender profiles get their own fresh timestamp, taken after the responder loop has
            // finished.
            long nowSender = System.currentTimeMillis();
            ArrayList<Profile> activeSenderProfileList = profileRepository.getProfileTable().getActiveSenderProfiles();
            for (Profile profile : activeSenderProfileList) {
                if (Logger.DEBUG) Logger.debug(logTag, "next active sender profile=" + profile.describeProfile());
                activateSenderStatus(profile, nowSender);
            }
        }

        // currentProfile was set by activateStatusNow during the loop. The notification is removed
        // and shown again with that profile's status name.
        if (started) {
            notificationHelper.removeResponderNotification();
            notificationHelper.showResponderNotification(currentProfile.getStatus().getName());
        }
        if (Logger.DEBUG) Logger.debug(logTag, "refreshAllProfiles end started=" + started);
        return started;
    }

    //@return - true if status started now
    private boolean refreshProfile(int profileId, long now) {
        if (Logger.DEBUG) Logger.debug(logTag, "refreshProfile profileId=" + profileId);
        // Loaded with the true flag, as activateProfileById also does.
        Profile profile = profileRepository.getProfile(profileId, true);
        // A missing or inactive profile, or one without a status, returns false without touching
        // any alarms.
        if (profile == null || !profile.isActive() || profile.getStatus() == null) {
            if (Logger.DEBUG) Logger.debug(logTag, "Profile " + profileId + " not active or null. Don't refresh.");
            return false;
        } else if ((profile.isDefault() || profile.isSenderTypeThree()) && profile.isActive()) {
            activateStatusNow(profile);
            return true;
        }
        int result;
        // For type 2, result is set to 2 only so that the method returns false. It is not the
        // repeat code handled below.
        if (profile.getStatus().getType() == 2) {
            activateSenderStatus(profile, now);
            result = 2;
        } else {
            result = activateResponseStatus(profile, true);
            // A result of 2 means the window is already over, so the next repeat is tried and the
            // profile is switched off if there is none. A result of -1 switches it off directly.
            if (result == 2) {
                boolean isStarting = runProfileRepeat(profileId);
                if (!isStarting) {
                    deactivateProfile(profileId, true);
                }
            } else if (result == -1) {
                deactivateProfile(profileId, true);
            }
        }
        // Only 0 counts as started. A result of 1, scheduled for later, returns false.
        boolean statusStarted = result == 0;
        return statusStarted;
    }

    /**
     * Clears the active flag first. The current profile then goes through removeCurrentProfile,
     * which also clears the working flag, the persisted state and all response history. Any other
     * profile only has its working flag cleared and, when keywords are enabled, its own history
     * rows deleted.
     */
    private void deactivateProfile(int profileId, boolean needInterruptAlarm) {
        if (Logger.DEBUG) Logger.debug(logTag, "deactivateProfile profileId=" + profileId
                + " currentRespProfileId=" + currentProfileId
                + " interraptAlarm=" + needInterruptAlarm);

        profileRepository.getProfileTable().setProfileActive(profileId, false);
        if (currentProfileId == profileId) {
            this.removeCurrentProfile();
            if (Logger.DEBUG) Logger.debug(logTag, "currentRespProfileId == profileId");
        } else {
            profileRepository.getProfileTable().setWorkingNow(profileId, false);
            if (AppConfig.hasKeywords(context)) {
                responseHistory.deleteByProfileId(profileId);
            }
        }
        // Cancels both the on and off alarms that setAlarmManager keyed to this profile.
        if (needInterruptAlarm) {
            cancelAlarms(context, profileId);
        }
    }

    /**
     * A profile already marked working returns at once, so it is never started twice. Example:
     * start 09:05 with now 09:00 sets a type 2 alarm for 09:05; a start at 08:50, or one in the
     * same minute as now, marks the profile working and starts sending with the scheduled start
     * time.
     */
    public void activateSenderStatus(Profile profile, long now) {
        if (Logger.DEBUG) Logger.debug(logTag, "activateSenderStatusProcess id=" + profile.getProfileId() + " " + profile.getStatus().getName());
        if (profile.isWorkingNow()) {
            if (Logger.DEBUG) Logger.debug(logTag, "activateSenderStatusProcess for working profile. Return.");
            return;
        }

        long timeForActivate = profile.getStartMillis();
        if (Logger.DEBUG) Logger.debug(logTag, "activate time=" + new Date(timeForActivate).toString());
        boolean active = ScheduleUtils.isSameMinute(timeForActivate, now);
        if (active || timeForActivate < now) {
            profileRepository.getProfileTable().setWorkingNow(profile.getProfileId(), true);
            SenderService.startSending(context, profile.getProfileId(), timeForActivate);
        } else if (timeForActivate > now) {
            setAlarmManager(profile.getProfileId(), 2, true, timeForActivate);
        }
    }

    //@return - 0 - started now, 1 - start later, 2 - need start by repeat, -1 - error.
    public int activateResponseStatus(Profile profile, boolean needRefreshTime) {
        // Example results for now 10:00: a 09:00 to 11:00 window gives 0, a 10:30 to 11:00 window
        // gives 1, an 08:00 to 09:00 window gives 2, and no times at all give -1.
        if (profile == null) {
            if (Logger.DEBUG) Logger.debug(logTag, "activateResponseStatusProcess for NULL profile.");
            return -1;
        }
        if (Logger.DEBUG) Logger.debug(logTag, "activateStatusProcess " + profile.describeProfile() + " refreshTime=" + needRefreshTime);
        long now = System.currentTimeMillis();

        // The stored start and end are the default. With needRefreshTime, sender type 2 asks
        // ScheduleUtils for the next run from now, while sender type 1 and every other sender type
        // keep the stored pair.
        long[] startEndTimes = {profile.getStartMillis(), profile.getEndMillis()};
        if (needRefreshTime) {
            if (profile.getSenderType() == 2) {
                startEndTimes = ScheduleUtils.getProfileNextRunTimes(profile, now);
            } else if (profile.getSenderType() == 1) {
                startEndTimes = new long[]{profile.getStartMillis(), profile.getEndMillis()};
            }
        }
        if (Logger.DEBUG) Logger.debug(logTag, "activateStatusProcess after fixed time " + profile.describeProfile());
        if (Logger.DEBUG) Logger.debug(logTag, "activateStatusProcess startEndTimes: start=" + startEndTimes[0] + " end=" + startEndTimes[1]);

        int result = -1;
        Status status = profile.getStatus();

        if (status == null) {
            Logger.error(logTag, "Cannot activateprofile with NULL status");
            return -1;
        }

        int type = status.getType();

        // -1 is returned when no times were found, or when start equals end for types 1 and 3,
        // which would leave an empty window.
        if ((startEndTimes[0] <= 0 && startEndTimes[1] <= 0) || (startEndTimes[0] == startEndTimes[1] && (type == 1 || type == 3))) {
            if (Logger.DEBUG) Logger.debug(logTag, "No found next run time.");
        } else if (startEndTimes[0] < now && startEndTimes[1] < now) {
            result = 2;
        } else {
            result = 0;
            // The window has started, or starts in this minute. Types 1 and 3 activate through
            // activateStatusNow, types 2 and 4 through activateSenderStatus, and the result stays
            // 0.
            if (startEndTimes[0] < now || ScheduleUtils.isSameMinute(startEndTimes[0], now)) {
                if (type == 1 || type == 3) {
                    activateStatusNow(profile);
                } else if (profile.getStatus().getType() == 2 || profile.getStatus().getType() == 4) {
                    activateSenderStatus(profile, now);
                }
            } else {
                // The start lies ahead. If the profile is still marked working it is stopped
                // first; when it is the current one, ringer and vibration are restored with the
                // current settings. Type 3 also loses its working flag. A turn-on alarm is then
                // set for the start and the result is 1.
                if (profile.isWorkingNow()) {
                    int currentId = currentProfileId;
                    if (currentId == profile.getProfileId()) {
                        removeCurrentProfile();
                        restoreRingerAndVibration(context, settings.needVibrateOff, settings.needSilent);
                    }
                    if (type == 3) {
                        profileRepository.getProfileTable().setWorkingNow(profile.getProfileId(), false);
                    }
                }
                setAlarmManager(profile.getProfileId(), profile.getStatus().getType(), true, startEndTimes[0]);
                result = 1;
            }

            // The turn-off alarm at the end time is set in both branches, but only for types 1 and
            // 3.
            if (type == 1 || type == 3) {
                setAlarmManager(profile.getProfileId(), type, false, startEndTimes[1]);
            }
        }
        if (Logger.DEBUG) Logger.debug(logTag, "activateStatusProcess result=" + result);
        return result;
    }

    /**
     * Returns false when the profile is missing, has no repeat of either kind, or ScheduleUtils
     * finds no next time. Otherwise it activates the next occurrence.
     */
    public boolean runProfileRepeat(int profileId) {
        if (Logger.DEBUG) Logger.debug(logTag, "runProfileRepeat profileId=" + profileId);
        Profile profile = profileRepository.getProfile(profileId, false);

        if (profile == null || (!profile.hasRepeat() && !profile.hasRepeatByDays())) {
            if (Logger.DEBUG) Logger.debug(logTag, "No repeat profile profileId=" + profileId);
            return false;
        } else {

            long now = System.currentTimeMillis();

            if (Logger.DEBUG) Logger.debug(logTag, "runProfileRepeat " + profile.describeProfile());
            if (Logger.DEBUG) Logger.debug(logTag, "NOW=" + new Date(now).toString());

            // The search for the next run starts 60000 ms, one minute, after now.
            long[] startEndTimes = ScheduleUtils.getProfileNextRunTimes(profile, now + 60000);
            if (startEndTimes[0] <= 0 && startEndTimes[1] <= 0) {
                if (Logger.DEBUG) Logger.debug(logTag, "runProfileRepeat not found. startEndTimes <= 0");
                return false;
            }

            // The found times are written into the in-memory profile. Only type 2 also saves the
            // start time to the table.
            ScheduleUtils.setStartEndDaysToProfile(profile, startEndTimes);
            if (profile.getStatusType() == 2) {
                profileRepository.getProfileTable().updateStartTime(profileId, startEndTimes[0]);
            }
            // Passing false skips recomputing, so the times just set are used. Any result except
            // -1 counts as success, including 2 for a window already past.
            int result = activateResponseStatus(profile, false);

            boolean resultStatus = true;
            if (result == -1) {
                resultStatus = false;
            }
            return resultStatus;
        }

    }

    /**
     * Makes a profile work immediately. Type 3 with keywords enabled is only marked working
     * alongside others. Type 1 replaces any current profile and applies ringer and vibration
     * settings. Other types only lead to the working broadcast.
     */
    public void activateStatusNow(Profile profile) {
        if (profile == null) {
            if (Logger.DEBUG) Logger.debug(logTag, "activateStatusNow profile NULL. return.");
            return;
        }
        if (Logger.DEBUG) Logger.debug(logTag, "activateStatusNow profile " + profile.describeProfile());
        boolean hasKeywords = AppConfig.hasKeywords(this.context);

        if (hasKeywords && profile.getStatus().getType() == 3) {
            if (Logger.DEBUG) Logger.debug(logTag, "Activate PROFILE with keywords.");

            // Read before this profile is marked working, so only the first keyword profile to
            // start reloads settings and silences notifications. This branch returns without
            // touching the current profile.
            boolean hasWorkingNowKeywordResponder = profileRepository.getProfileTable().hasWorkingNow(3);
            profileRepository.getProfileTable().setWorkingNow(profile.getProfileId(), true);

            if (Logger.DEBUG) Logger.debug(logTag, "hasWorkingNowKeywordResponder=" + hasWorkingNowKeywordResponder);
            if (!hasWorkingNowKeywordResponder) {
                loadSettingsData(profile.getProfileId());
                if (settings.needSilentKeyword) {
                    getConcurrentRingerNotifVolume(context);
                    setSmsSilent(savedNotifVolume);
                }
            }

            SetProfile.refreshScreen();

            return;
        }

        // Activating the current profile again does nothing. Switching from another profile
        // removes it and restores ringer and vibration with the settings still loaded for it,
        // before the new settings are read. With no current profile, a concurrent volume query is
        // sent first.
        if (currentProfileId == profile.getProfileId()) {
            if (Logger.DEBUG) Logger.debug(logTag, "activateStatusNow of current profile. Return.");
            return;
        } else if (currentProfileId != -1) {
            this.removeCurrentProfile();
            this.restoreRingerAndVibration(context, settings.needVibrateOff, settings.needSilent);
        } else {
            getConcurrentRingerNotifVolume(context);
        }
        if (Logger.DEBUG) Logger.debug(logTag, "PROFILE TURN ON id=" + profile.getProfileId());
        // Only type 1 becomes the current profile; every other type goes straight to the working
        // broadcast.
        if (profile.getStatus().getType() == 1) {
            // The id is saved before the settings load, so that getCurrentProfileId readers
            // already see the new profile.
            settingsHandler.saveInt("current_profile_id", profile.getProfileId(), true);

            loadSettingsData(profile.getProfileId());

            if (Logger.DEBUG) Logger.debug(logTag, "---- settData.needSilent=" + settings.needSilent + " settData.needVibrateOff=" + settings.needVibrateOff);
            // Saved values above 0 are applied as forced values and then reset to -1, so the next
            // activation reads the device instead.
            setRingerAndVibrationByProfile(savedRingerVolume, savedNotifVolume, savedRingerMode);
            resetRingerState();
            this.currentProfile = profile;
            currentProfileId = this.currentProfile.getProfileId();
            // The profile is marked both active and working in the table, and the widgets and
            // notification are refreshed to show it.
            profileRepository.getProfileTable().setProfileActive(currentProfileId, true);
            profileRepository.getProfileTable().setWorkingNow(currentProfileId, true);
            CallsAutoresponderWidget.updateWidget(context);
            OneStatusWidget.updateWidget(context);
            notificationHelper.showResponderNotification(this.currentProfile.getStatus().getName());
        }
        sendProfileWorkingAction(context);
    }

    private void resetRingerState() {
        this.savedRingerVolume = -1;
        this.savedNotifVolume = -1;
        this.savedRingerMode = -1;
    }

    /**
     * A positive forced volume is saved as the value to restore later; otherwise the current
     * notification volume is read and saved. Silencing happens only with needSilentKeyword, and
     * restoreSmsNotification undoes it under the same flag.
     */
    private void setSmsSilent(int forseNotifVolume) {
        if (Logger.DEBUG) Logger.debug(logTag, "setSmsSilent forseNotifVolume=" + forseNotifVolume);
        int notifVolume;
        if (forseNotifVolume > 0) {
            notifVolume = forseNotifVolume;
            ringerVolumeControl.saveVolume(context, AudioManager.STREAM_NOTIFICATION, notifVolume);
        } else {
            notifVolume = ringerVolumeControl.getVolumeAndSave(context, AudioManager.STREAM_NOTIFICATION);
        }

        if (Logger.DEBUG) Logger.debug(logTag, "setSmsSilent notifVolume=" + notifVolume + " needSilentKeyword=" + settings.needSilentKeyword);
        if (settings.needSilentKeyword) {
            ringerVolumeControl.setSilenceVolume(context, AudioManager.STREAM_NOTIFICATION, notifVolume);
        }
    }

    /**
     * Saves the volumes and ringer mode to restore later, then applies the current settings.
     * Example: with (-1, -1, -1) the ring and notification volumes are read from the device and
     * saved; with needVibrateOff set, both streams are silenced and vibration is turned off.
     */
    private void setRingerAndVibrationByProfile(int forseRingerVolume, int forseNotifVolume, int forceRingerMode) {
        if (Logger.DEBUG) Logger.debug(logTag, "setRingerAndVibrationByProfile forseRingerVolume=" + forseRingerVolume + " forseNotifVolume=" + forseNotifVolume + " forceRingerMode=" + forceRingerMode);
        int ringerVolume;
        int notifVolume;
        // If any forced value is above 0, all three passed values are saved exactly as given, and
        // nothing is read from the device.
        if (forseRingerVolume > 0 || forseNotifVolume > 0 || forceRingerMode > 0) {
            ringerVolume = forseRingerVolume;
            notifVolume = forseNotifVolume;
            ringerVolumeControl.saveVolume(context, AudioManager.STREAM_RING, forseRingerVolume);
            ringerVolumeControl.saveVolume(context, AudioManager.STREAM_NOTIFICATION, forseNotifVolume);
            vibrationControl.saveForcedRingerMode(forceRingerMode);
        } else {
            ringerVolume = ringerVolumeControl.getVolumeAndSave(context, AudioManager.STREAM_RING);
            notifVolume = ringerVolumeControl.getVolumeAndSave(context, AudioManager.STREAM_NOTIFICATION);
            vibrationControl.saveRingerModeBeforeChanges();
        }

        if (Logger.DEBUG) Logger.debug(logTag, "---- before saving ringerVolume=" + ringerVolume + " notifVolume=" + notifVolume);

        // Silencing runs when either flag is set, the same test restoreRingerAndVibration uses to
        // undo it.
        if (eitherTrue(settings.needSilent, settings.needVibrateOff)) {
            ringerVolumeControl.setSilenceVolume(context, AudioManager.STREAM_RING, ringerVolume);
            ringerVolumeControl.setSilenceVolume(context, AudioManager.STREAM_NOTIFICATION, notifVolume);
        }

        if (settings.needVibrateOff) {
            vibrationControl.turnOffVibration(context);
        }
    }

    /**
     * The request code is a base plus the profile id: 5000 for type 2 in either direction, 1000
     * for other turn-on alarms and 2000 for turn-off. Example: profile 12, type 1, turning off
     * gives code 2012, and type 2 gives 5012.
     */
    private void setAlarmManager(int profile_id, int type, boolean turn_on, long time) {
        if (Logger.DEBUG) Logger.debug(logTag, "setAlarmManager profile_id=" + profile_id + " type=" + type + " turn_on=" + turn_on + " time=" + new Date(time).toString());
        // A negative time returns without scheduling; a time of 0 is still scheduled.
        if (time < 0) {
            if (Logger.DEBUG) Logger.debug(logTag, "setAlarmManager for time < 0. return.");
            return;
        }

        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.setAction(AlarmReceiver.startSendSmsAction);
        alarmIntent.putExtra("profile_id", profile_id);
        alarmIntent.putExtra("turn_on", turn_on);
        alarmIntent.putExtra("time", time);
        int code = 0;
        if (type == 2) {
            code = 5000;
        } else if (turn_on) {
            code = 1000;
        } else {
            code = 2000;
        }
        code += profile_id;

        if (Logger.DEBUG) Logger.debug(logTag, "setAlarmManager rqcode " + code);

        // FLAG_UPDATE_CURRENT reuses a PendingIntent with the same request code and updates its
        // extras, so the time and turn_on carried by the alarm are always the latest ones.
        PendingIntent alarmIntentPend = PendingIntent.getBroadcast(context, code, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Schedule the alarm.
        AlarmReceiver.scheduleAlarm(context, alarmIntentPend, time);
        // Only a type 1 turn-off alarm stores its time as responder_end_time, which
        // cleanCurrentStatus resets to -1.
        if (type == 1 && !turn_on) {
            settingsHandler.saveLong("responder_end_time", time, true);
        }

        if (Logger.DEBUG) Logger.debug(logTag, "setAlarmManager profileId=" + profile_id + " turn on is " + turn_on + " time is " + new Date(time).toString());
    }

    /**
     * Pauses for 100 ms, then broadcasts the concurrent action with this package name and type 20.
     * An interrupt during the pause is ignored and the broadcast is still sent.
     */
    public void sendStopProfileWorking(Context context) {
        if (Logger.DEBUG) Logger.debug(logTag, "sendStopProfileWorking");
        try { if (Logger.DEBUG) {Logger.debug(logTag, "sleep.......");} Thread.sleep(100); } catch (InterruptedException ex) {/* no action required */}
        Intent intent = new Intent("com.zalneren.responder.concurrent");
        intent.putExtra("concurrent_package", CallsAutoresponderApplication.getAppPackageName(context));
        intent.putExtra("concurrent_type", 20);
        context.sendBroadcast(intent);
    }

    /**
     * The same concurrent broadcast with type 10 and no pause; activateStatusNow sends it after
     * each non-keyword activation.
     */
    public void sendProfileWorkingAction(Context context) {
        if (Logger.DEBUG) Logger.debug(logTag, "sendProfileWorkingAction start.");
        Intent intent = new Intent("com.zalneren.responder.concurrent");
        intent.putExtra("concurrent_package", CallsAutoresponderApplication.getAppPackageName(context));
        intent.putExtra("concurrent_type", 10);
        context.sendBroadcast(intent);
    }

    /**
     * Blocks the calling thread until concurrentLock is notified or 50000 ms pass. Callers read
     * savedNotifVolume and the other saved values right after this returns. An interrupt ends the
     * wait early with only a log.
     */
    public void getConcurrentRingerNotifVolume(Context context) {
        if (Logger.DEBUG) Logger.debug(logTag, "getConcurrentRingerNotifVolume start.");
        Intent intent = new Intent("com.zalneren.responder.concurrent");
        intent.putExtra("concurrent_package", CallsAutoresponderApplication.getAppPackageName(context));
        intent.putExtra("concurrent_type", 30);

        // BroadcastThread receives this instance together with the type 30 intent and runs on its
        // own thread while this one waits.
        BroadcastThread broadcast = new BroadcastThread(this, context, intent);
        broadcast.start();

        // Wait until the broadcast thread notifies the lock or the timeout passes.
        synchronized (concurrentLock) {
            try {
                if (Logger.DEBUG) Logger.debug(logTag, "wait......");
                concurrentLock.wait(50000L);
            } catch (InterruptedException e) {
                if (Logger.DEBUG) Logger.error(logTag, "sendProfileWorkingAction.InterruptedException");
            }
        }
        if (Logger.DEBUG) Logger.debug(logTag, "getConcurrentRingerNotifVolume finish.");
    }

    /**
     * Builds PendingIntents with the class, action and request codes (1000 and 2000 plus the id)
     * that setAlarmManager used, so AlarmManager.cancel matches them. Extras play no part in this
     * match.
     */
    public static void cancelAlarms(Context context, int profileId) {
        if (Logger.DEBUG) Logger.debug(logTag, "interraptAlarmManager");
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(AlarmReceiver.startSendSmsAction); // the alarms' own action, or no PendingIntent matches
        PendingIntent turnOnIntent = PendingIntent.getBroadcast(context, profileId + 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent turnOffIntent = PendingIntent.getBroadcast(context, profileId + 2000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(turnOnIntent);
        am.cancel(turnOffIntent);
    }

    /**
     * Emergency numbers get sound and vibration played back through MediaService according to
     * needSilent and needVibrateOff. Other numbers get a ring played only when the profile turns
     * vibration off without silencing.
     */
    public void onRingAction(String phoneNumber) {
        if (Logger.DEBUG) Logger.debug(logTag, "---- onRingAction needSilent=" + settings.needSilent + " needVibrateOff=" + settings.needVibrateOff);
        if (isNumberInEmergencyList(phoneNumber)) {
            if (Logger.DEBUG) Logger.debug(logTag, "---- isNumberInEmergencyList TRUE");
            if (settings != null && settings.needSilent) {
                MediaService.startMediaPlayer(context, AudioManager.STREAM_RING, 1, true);
            }

            if (settings != null && settings.needVibrateOff) {
                MediaService.startVibrate(context, true);
            }
        } else {
            if (Logger.DEBUG) Logger.debug(logTag, "---- isNumberInEmergencyList FALSE");
            if (settings != null && !settings.needSilent && settings.needVibrateOff) {
                MediaService.startMediaPlayer(context, AudioManager.STREAM_RING, 1, true);
            }
        }
    }

    /**
     * Replies to answered calls only when evenAnswered is set. sendIncomingCallEnded may fill the
     * number from the last incoming number it saved.
     */
    public void onIncomingCallEnded(String phoneNumber) {
        if (Logger.DEBUG) Logger.debug(logTag, "onIncomingCallEndedAction phoneNumber=" + phoneNumber);
        if (settings != null && settings.evenAnswered) {
            respond(phoneNumber);
        }
    }

    /**
     * Stops any playing sound first. smsOnly without callsOnly suppresses the reply, while both
     * set or neither set lets it go through.
     */
    public void onMissedCall(String phoneNumber) {
        if (Logger.DEBUG) Logger.debug(logTag, "onMissedCallAction : " + phoneNumber);

        MediaService.stopMediaPlayer(context);

        if (settings == null) {
            loadSettingsData(currentProfileId);
            if (settings == null) {
                return;
            }
        }

        if (settings != null && settings.smsOnly && !settings.callsOnly) {
            if (Logger.DEBUG) Logger.debug(logTag, "Ignore Calls. NO repponse.");
        } else {
            respond(phoneNumber);
        }
    }

    public void onStopCall() {
        MediaService.stopMediaPlayer(context);
    }

    /**
     * Loads the current profile lazily, then sends a reply only when mustRespond allows it and the
     * status has a message. A personalized message replaces the status message's id and type.
     */
    private void respond(String phoneNumber) {
        if (Logger.DEBUG) Logger.debug(logTag, "respond phoneNumber=" + phoneNumber);
        if (currentProfile == null) {
            loadCurrentProfile();
            if (currentProfile == null) {
                if (Logger.DEBUG) Logger.debug(logTag, "respond : No working profile. Don't respond.");
                return;
            }
        }

        // The international format is used for the rule checks and the history key, while the raw
        // number goes into the sending row.
        String formattedNumber = CallsAutoresponderApplication.formatPhoneNumber(phoneNumber, PhoneNumberFormat.INTERNATIONAL);
        // Emptiness is checked on the raw number, not the formatted one.
        boolean isvalidPhone = !TextUtils.isEmpty(phoneNumber);

        if (!isvalidPhone) return;
        if (!mustRespond(formattedNumber)) return;
        {
            Status status = currentProfile.getStatus();

            if (status == null) return;

            Message message = status.getMessage();

            if (message == null) return;

            int messId = status.getMessageId();
            int messType  = message.getType();

            Message newMessage = getPersonalizedMessage(currentProfile, formattedNumber);
            if (newMessage != null) {
                messId = newMessage.getId();
                messType  = newMessage.getType();
            }

            // The row's id is what ResponseHandler.sendResponse works from, so it is inserted
            // first.
            long sendingId = profileRepository.getSendingMessagesTable().insertResponseMessage(currentProfile.getProfileId(),
                    currentProfile.getRunId(),
                    status.getType(),
                    status.getName(),
                    null,
                    messType,
                    phoneNumber,
                    messId);

            ResponseHandler.sendResponse(context, sendingId);

            // Recorded after sending, under the formatted number, which is the key mustRespond
            // checks for onlyOnce and for the minutes window. cleanCurrentStatus and
            // deactivateProfile delete these rows.
            responseHistory.insertTime(currentProfile.getProfileId(), formattedNumber, System.currentTimeMillis());
        }
    }

    /**
     * Searches contact list 2 of the status and returns a message built from the first contact
     * that has this number, with the text taken from that entry's getPhoto() value. It returns
     * null for an empty number or no match.
     */
    private Message getPersonalizedMessage(Profile currentProfile, String formattedNumber) {
        if (TextUtils.isEmpty(formattedNumber)) {
            if (Logger.DEBUG) Logger.debug(logTag, "PersonilizedText not found for empty phone number");
            return null;
        }
        Status status = currentProfile.getStatus();
        ArrayList<ContactData> personilisedContactDataList = status.getContactList(2);

        if (personilisedContactDataList != null) {
            for (ContactData next : personilisedContactDataList) {
                if (contactRepository.isContactHasNumber(next.getContactId(), formattedNumber)) {
                    String text = next.getPhoto();
                    if (Logger.DEBUG) Logger.debug(logTag, "getPersonilizedText : " + text);
                    return new Message(next.getKind(), status.getType(), text, status.getStatusId());
                }
            }
        }
        if (Logger.DEBUG) Logger.debug(logTag, "PersonilizedText not found.");
        return null;
    }

    /**
     * static synchronized makes the read, increment and write of respond_counter run one caller at
     * a time in this process. Only profiles whose status type is 1 are counted.
     */
    public static synchronized void incrementRespondCount(Context context, int profileId) {
        //increment counter responder only
        if (Logger.DEBUG) Logger.debug(logTag, "incrementRespondCount for profileId=" + profileId);

        Profile profile = DbHandler.getInstance(context).getProfile(profileId, false);

        if (Logger.DEBUG) Logger.debug(logTag, "profile=" + profile);
        if (profile != null && profile.getStatus().getType() == 1) {

            SettingsHandler settings = SettingsHandler.getInstance(context);

            int counter = settings.getInt("respond_counter", 0);
            counter++;

            settings.saveInt("respond_counter", counter, true);
        }
    }

    /**
     * Always returns false when keywords are disabled in AppConfig.
     */
    public boolean onKeywordSms(String phoneNumber, String text) {
        if (Logger.DEBUG) Logger.debug(logTag, "onKeywordSmsAction phoneNumber=" + phoneNumber + " text=" + text);
        boolean isKeywordProfileWork = false;
        if (AppConfig.hasKeywords(context)) {
            isKeywordProfileWork = onKeywordProfileSms(text, phoneNumber);
        }
        if (Logger.DEBUG)
            Logger.debug(logTag, "isKeywordProfileWork=" + isKeywordProfileWork);

        return isKeywordProfileWork;
    }

    /**
     * Replies once for each working keyword profile that matches the text, unless the once-only or
     * minute-window rules block it. Returns true if at least one reply was sent.
     */
    private boolean onKeywordProfileSms(String messText, String phoneNumber) {
        if (Logger.DEBUG) Logger.debug(logTag, "onKeywordProfileSmsAction text=" + messText);
        boolean isKeywordProfileWork = false;
        ArrayList<Profile> workingNowKeywordProfileList = profileRepository.getProfileTable().getWorkingKeywordProfiles(messText);
        if (workingNowKeywordProfileList == null || workingNowKeywordProfileList.isEmpty()) {
            if (Logger.DEBUG) Logger.debug(logTag, "onKeywordProfileSmsAction Working Profilers NOt found.");
            return false;
        }

        for (Profile next : workingNowKeywordProfileList) {
            Status status = next.getStatus();
            String keywords = status.getKeyWords();
            if (Logger.DEBUG) Logger.debug(logTag, "next keywords=" + keywords);

            // The history key joins number, profile id and lowercased keywords with no separator.
            // Example: number 12345, profile 7, keywords "Hi" give "123457hi".
            String key = phoneNumber + next.getProfileId() + keywords.toLowerCase();

            // With onlyOnce, any earlier reply under this key blocks the profile; the loop moves
            // on to the next one.
            if (settings.onlyOnce) {
                boolean containsKey = responseHistory.containsKey(key);
                if (containsKey) {
                    Logger.debug(logTag, "Phone=" + phoneNumber + " received answer on keyword=" + keywords + " before. Only once ON. Not need send.");
                    continue;//No response.
                }
            }

            // The settings value maxDigits is what gets passed as the minutes window for the
            // repeat check.
            if (responseHistory.respondedWithinMinutes(key, settings.maxDigits)) {
                Logger.debug(logTag, "Phone=" + phoneNumber + " received answer on keyword=" + keywords + " before. MinTimeDiff. Not need send.");
                continue;//No response.
            }

            // The message row supplies the type stored in the sending row.
            Message mess = profileRepository.getMessageTable().getMessage(status.getMessageId());

            long sendingId = profileRepository.getSendingMessagesTable().insertKeywordResponse(next.getProfileId(),
                    next.getRunId(),
                    status.getType(),
                    status.getName(),
                    null,
                    mess.getType(),
                    phoneNumber,
                    status.getMessageId(),
                    messText);

            ResponseHandler.sendResponse(context, sendingId);
            // The key is recorded only after sending, so the next message is checked against this
            // reply.
            responseHistory.insertTime(next.getProfileId(), key, System.currentTimeMillis());

            isKeywordProfileWork = true;
        }
        return isKeywordProfileWork;
    }

    /**
     * Ignores an empty number, or callsOnly set without smsOnly. Emergency senders also get sound
     * and vibration played back according to the profile's flags, before the normal reply runs.
     */
    public void onSms(String phoneNumber) {
        if (Logger.DEBUG) Logger.debug(logTag, "onSmsAction : phoneNumber=" + phoneNumber);
        boolean hasNumber = !TextUtils.isEmpty(phoneNumber);

        if (!hasNumber || (settings != null && settings.callsOnly && !settings.smsOnly)) {
            if (Logger.DEBUG) Logger.debug(logTag, "Ignore SMS. NO response.");
            return;
        }

        boolean emergency = isNumberInEmergencyList(phoneNumber);
        if (emergency) {
            if (settings.needSilent) {
                MediaService.startMediaPlayer(context, AudioManager.STREAM_NOTIFICATION, 2, false);
            }
            if (settings.needVibrateOff) {
                MediaService.startVibrate(context, false);
            }
        }

        respond(phoneNumber);
    }

    /**
     * Speaks the SMS as: received-from text, sender name or number, text-is text, a space, then
     * the message body, at the configured speech rate.
     */
    private void speechSms(String phoneNumber, String message) {
        if (isSpeechDisabled()) {
            if (Logger.DEBUG) Logger.debug(logTag, "settData=" + settings + " getReadSms=" + AppConfig.hasReadSms(context) + " return.");
            return;
        }
        if (Logger.DEBUG) Logger.debug(logTag, "speechSms : phoneNumber=" + phoneNumber + " message=" + message);
        String phone = resolveSpeechName(phoneNumber);

        StringBuffer speechText = new StringBuffer();
        speechText.append(context.getString(StringResources.received_sms_from)).append(phone).append(context.getString(StringResources.text_is)).append(" ").append(message);
        TextToSpeachService.startSpeaking(context, settings.speechRate, speechText.toString());
    }

    private void speechMms(String phoneNumber) {
        if (isSpeechDisabled()) {
            if (Logger.DEBUG) Logger.debug(logTag, "settData=" + settings + " getReadSms=" + AppConfig.hasReadSms(context) + " return.");
            return;
        }
        if (Logger.DEBUG) Logger.debug(logTag, "speechMms : phoneNumber=" + phoneNumber);
        String phone = resolveSpeechName(phoneNumber);

        StringBuffer speechText = new StringBuffer();
        speechText.append(context.getResources().getString(StringResources.mms_received_message)).append(phone);
        TextToSpeachService.startSpeaking(context, settings.speechRate, speechText.toString());

    }

    /**
     * True when settings are missing, text to speech is off, or AppConfig.hasReadSms is false.
     */
    private boolean isSpeechDisabled() {
        return settings == null || !settings.needTextToSpeech || !AppConfig.hasReadSms(context);
    }

    /**
     * Returns the unknown-number string for an empty number, otherwise the contact's display name
     * when one is found, otherwise the number unchanged.
     */
    private String resolveSpeechName(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = context.getString(StringResources.unknown_number);
        } else {
            String name = contactRepository.getContactDisplayNameByPhoneNumber(phoneNumber);
            if (name != null) {
                phoneNumber = name;
            }
        }
        return phoneNumber;
    }

    /**
     * Does nothing when a profile is already cached. A persisted id below 0 leaves currentProfile
     * null, while a valid id loads the profile.
     */
    private void loadCurrentProfile() {
        if (currentProfile == null) {
            currentProfileId = settingsHandler.getInt("current_profile_id", -1);
            if (currentProfileId < 0)
                return;
            currentProfile = profileRepository.getProfile(currentProfileId, false);
        }
    }

    /**
     * Checks the same contact list 2 that getPersonalizedMessage uses. Precondition:
     * currentProfile is not null.
     */
    private boolean isNumberInPersonalizedList(String formattedNumber) {
        if (Logger.DEBUG) Logger.debug(logTag, "numberInPersonilizedList phoneNumber=" + formattedNumber);
        if (!TextUtils.isEmpty(formattedNumber)) {
            Status status = currentProfile.getStatus();
            if (status != null) {
                ArrayList<ContactData> personilisedContactDataList = status.getContactList(2);
                if (personilisedContactDataList != null) {
                    for (ContactData next : personilisedContactDataList) {
                        if (contactRepository.isContactHasNumber(next.getContactId(), formattedNumber)) {
                            if (Logger.DEBUG) Logger.debug(logTag, "numberInPersonilizedList TRUE");
                            return true;
                        }
                    }
                }
            }
        }

        if (Logger.DEBUG) Logger.debug(logTag, "numberInPersonilizedList FALSE");
        return false;
    }

    /**
     * The rules are tried in order and the first one that matches decides; with no match the reply
     * goes ahead. Settings are reloaded first if they are missing.
     */
    private boolean mustRespond(String formattedNumber) {
        if (settings == null) {
            loadSettingsData(currentProfileId);
            if (settings == null) return false;
        }

        boolean replay = true;
        if (Logger.DEBUG) Logger.debug(logTag, "mustRespond settData.onlyOnce=" + settings.onlyOnce);
        if (TextUtils.isEmpty(formattedNumber)) {//no number to replay
            if (Logger.DEBUG) Logger.debug(logTag, "Phone number is empty. Do nothink.");
            replay = false;
        } else if (isNumberBlocked(formattedNumber)) {//this number blocked, Don't respond.
            if (Logger.DEBUG) Logger.debug(logTag, "This number is blocked. Do nothink.");
            replay = false;
        } else if (settings.onlyPersonalized && !isNumberInPersonalizedList(formattedNumber)) {//Only on personilised
            if (Logger.DEBUG) Logger.debug(logTag, "This number not in personilisez list. Respond Only on personilized. Do nothink.");
            replay = false;
        } else if (settings.notReplayEmergency && isNumberInEmergencyList(formattedNumber)) {//Don't respond on emergency numbers
            if (Logger.DEBUG) Logger.debug(logTag, "This number in emergency list. Don't respond on emergency numbers. Do nothink.");
            replay = false;
        } else if (settings.onlyOnce && responseHistory.containsKey(formattedNumber)) {//Once per one number
            if (Logger.DEBUG) Logger.debug(logTag, "This number was responded before. Do nothink.");
            replay = false;
        } else if (responseHistory.respondedWithinMinutes(formattedNumber, settings.maxDigits)) {//This number was responded with time difference < min
            if (Logger.DEBUG) Logger.debug(logTag, "This number was responded with time difference < min.");
            replay = false;
        } else if (settings.onlyContacts && !settings.onlyNonContacts && !contactRepository.isContactExistByPhone(formattedNumber)) {
            if (Logger.DEBUG) Logger.debug(logTag, "This number isn't in the contacts. REplay on Contacts only. Do nothink.");
            replay = false;
        } else if (settings.onlyNonContacts && !settings.onlyContacts && contactRepository.isContactExistByPhone(formattedNumber)) {
            if (Logger.DEBUG) Logger.debug(logTag, "This number in the contacts. Ignore all contacts. Do nothink.");
            replay = false;
        } else if (settings.shorterDigits > 0 && formattedNumber.length() < settings.shorterDigits) {
            if (Logger.DEBUG) Logger.debug(logTag, "This number too short. Do nothink. shorterDigits : " + settings.shorterDigits + " number digits : " + formattedNumber.length());
            replay = false;
        } else if (settings.longerDigits > 0 && formattedNumber.length() > settings.longerDigits) {
            if (Logger.DEBUG) Logger.debug(logTag, "This number too long. Do nothink. longerDigits : " + settings.longerDigits + " number digits : " + formattedNumber.length());
            replay = false;
        }

        if (Logger.DEBUG) Logger.debug(logTag, "mustRespond : " + replay);
        return replay;
    }

    /**
     * Type 1 entries block on exact equality with the formatted number. Type 2 entries block when
     * the number, parsed as a long, lies within the inclusive range. A parse failure is logged and
     * that entry is skipped.
     */
    private boolean isNumberBlocked(String formattedNumber) {
        if (Logger.DEBUG) Logger.debug(logTag, "numberIsBlocked for phoneNumber " + formattedNumber);
        if (currentProfile == null) {
            return false;
        }
        Status status = currentProfile.getStatus();
        if (status == null) {
            return false;
        }
        ArrayList<BlockData> blockDataList = status.getBlockList();
        if (blockDataList == null || blockDataList.isEmpty()) {
            if (Logger.DEBUG) Logger.debug(logTag, "Block list is empty. Not Blocked.");
            return false;
        } else if (TextUtils.isEmpty(formattedNumber)) {//empty number. Don't respond.
            if (Logger.DEBUG) Logger.debug(logTag, "Phone number is empty. Not blocked.");
            return false;
        }

        for (BlockData next : blockDataList) {
            int blockType = next.getType();
            if (Logger.DEBUG) Logger.debug(logTag, "Next Block list data: " + next + " type " + blockType);
            if (blockType == 1) {
                String blockNumber = next.getPhone();
                if (!TextUtils.isEmpty(blockNumber) && formattedNumber.equals(blockNumber)) {
                    if (Logger.DEBUG) Logger.debug(logTag, "This phone number blocked.");
                    return true;
                }
            } else if (blockType == 2) {
                String startRange = next.getStartRange();
                String endRange = next.getEndRange();
                if (!TextUtils.isEmpty(startRange) && !TextUtils.isEmpty(endRange)) {
                    try {
                        if (Logger.DEBUG) Logger.debug(logTag, "startRange " + startRange + " endRange " + endRange);
                        long start = Long.parseLong(startRange);
                        long end = Long.parseLong(endRange);

                        long phone = Long.parseLong(formattedNumber);
                        if (start <= phone && phone <= end) {
                            if (Logger.DEBUG) Logger.debug(logTag, "This phone in block range : " + startRange + " - " + endRange);
                            return true;
                        }
                    } catch (Exception e) {
                        if (Logger.DEBUG) Logger.error(logTag, "Error range integers : " + e.getMessage());
                    }
                } else if (Logger.DEBUG) {
                    Logger.debug(logTag, "Block range is corrapted. start:" + startRange + " end:" + endRange);
                }
            } else if (Logger.DEBUG) {
                Logger.debug(logTag, "Block data corrapted." + next);
            }
        }

        return false;
    }

    /**
     * Searches contact list 1 of the current status with the number as passed, which is raw from
     * onRingAction and onSms but formatted from mustRespond. It returns false with no current
     * profile or status.
     */
    private boolean isNumberInEmergencyList(String phoneNumber) {
        boolean result = false;
        if (TextUtils.isEmpty(phoneNumber) || currentProfile == null) {
            if (Logger.DEBUG) Logger.debug(logTag, "Return. phoneNumber=" + phoneNumber + " currentRespProfile=" + currentProfile);
        } else {
            Status status = currentProfile.getStatus();
            if (status == null) {
                if (Logger.DEBUG) Logger.debug(logTag, "isNumberInEmergencyList for status NULL");
                return false;
            } else {
                ArrayList<ContactData> emergencyNumbersList = status.getContactList(1);
                if (emergencyNumbersList != null) {
                    if (Logger.DEBUG) Logger.debug(logTag, "isNumberInEmergencyList List size=" + emergencyNumbersList.size());
                    search:
                    for (ContactData personalizedContact : emergencyNumbersList) {
                        if (Logger.DEBUG) Logger.debug(logTag, "isNumberInEmergencyList next " + personalizedContact.toDebugString());
                        if (contactRepository.isContactHasNumber(personalizedContact.getContactId(), phoneNumber)) {
                            result = true;
                            break search;
                        }
                    }
                } else if (Logger.DEBUG) Logger.debug(logTag, "isNumberInEmergencyList List is null");
            }
            if (Logger.DEBUG) Logger.debug(logTag, "isNumberInEmergencyList " + phoneNumber + " : " + result);
        }
        return result;
    }

    /**
     * Clears the working flag only when a profile is cached, but always resets the persisted
     * state, refreshes both widgets and removes the notification.
     */
    public void removeCurrentProfile() {
        if (Logger.DEBUG) Logger.debug(logTag, "removeCurrentProfile currentRespProfileId=" + currentProfileId);
        if (currentProfile != null) {
            Logger.debug(logTag, "removeCurrentProfile " + currentProfile.getProfileId());
            profileRepository.getProfileTable().setWorkingNow(currentProfileId, false);
            currentProfileId = -1;
            currentProfile = null;
        }
        cleanCurrentStatus(settingsHandler);

        CallsAutoresponderWidget.updateWidget(context);
        OneStatusWidget.updateWidget(context);
        notificationHelper.removeResponderNotification();
        if (Logger.DEBUG) Logger.debug(logTag, "removeCurrentStatus end.");
    }

    /**
     * The flags are passed in so callers can restore under old settings; updateSettings relies on
     * this.
     */
    private void restoreRingerAndVibration(Context context, boolean needVibrateOff, boolean needSilent) {
        if (Logger.DEBUG) Logger.debug(logTag, "restoreRingerAndVibration needSilent=" + needSilent + " needVibrateOff=" + needVibrateOff);

        if (needVibrateOff) {
            this.vibrationControl.restoreVibration(context);
        }

        if (eitherTrue(needSilent, needVibrateOff)) {
            this.ringerVolumeControl.restoreVolume(context, AudioManager.STREAM_RING);
            this.ringerVolumeControl.restoreVolume(context, AudioManager.STREAM_NOTIFICATION);
        }
    }

    /**
     * Restores only the notification stream, and only when the given flag says it was silenced.
     */
    private void restoreSmsNotification(Context context, boolean needSilentKeyword) {
        if (Logger.DEBUG) Logger.debug(logTag, "restoreSmsNotifitaction needSilentKeyword=" + needSilentKeyword);

        if (needSilentKeyword) {
            this.ringerVolumeControl.restoreVolume(context, AudioManager.STREAM_NOTIFICATION);
        }
    }

    /**
     * Resets the persisted current id, end time and respond counter, saves a fresh CallState, and
     * deletes every response history row, so once-only limits start over for the next profile.
     */
    public void cleanCurrentStatus(SettingsHandler settings) {
        if (Logger.DEBUG) Logger.debug(logTag, "cleanCurrentStatus");
        currentProfileId = -1;
        currentProfile = null;

        settings.saveInt("current_profile_id", -1, false);
        settings.saveLong("responder_end_time", -1L, false);
        settings.saveInt("respond_counter", 0, true);
        new CallState(context).save();
        responseHistory.deleteAll();
    }

    /**
     * Reads the persisted id rather than an instance field, so the static helpers can use it
     * without an instance.
     */
    public static int getCurrentProfileId(Context context) {
        int currentRespProfileId = SettingsHandler.getInstance(context).getInt("current_profile_id", -1);

        if (Logger.DEBUG) Logger.debug(logTag, "currentRespProfileId " + currentRespProfileId);

        return currentRespProfileId;
    }

    static public int getRespondCounter(Context context) {
        int counter = SettingsHandler.getInstance(context).getInt("respond_counter", 0);

        if (Logger.DEBUG) Logger.debug(logTag, "getRespondCounter " + counter);

        return counter;
    }

    //control action intents
    public static void startActivateProfile(boolean appInBackground, Context context, int profileId) {
        // Like the other start* helpers, it only builds the intent; StatusHandler's handleIntent
        // does the work.
        if (Logger.DEBUG) Logger.debug(logTag, "activateProfile profileId=" + profileId);
        Intent statusOnIntent = new Intent(context, StatusHandler.class);
        statusOnIntent.setAction("com.zalneren.callsautoresponder.ACTION_ON");
        statusOnIntent.putExtra("profile_id", profileId);
        dispatchIntent(appInBackground, context, statusOnIntent);
    }

    public static void startSendTest(boolean appInBackground, Context context, int statusId, String phone) {
        if (Logger.DEBUG) Logger.debug(logTag, "sentTest phoneNumber=" + phone);
        Intent sendTestIntent = new Intent(context, StatusHandler.class);
        sendTestIntent.setAction("com.zalneren.callsautoresponder.ACTION_SEND_TEST");
        sendTestIntent.putExtra("phone_number", phone);
        sendTestIntent.putExtra("status_id", statusId);
        dispatchIntent(appInBackground, context, sendTestIntent);
    }

    public static void startRefreshProfile(boolean appInBackground, Context context, int profileId) {
        Intent statusRefreshIntent = new Intent(context, StatusHandler.class);
        statusRefreshIntent.setAction("com.zalneren.callsautoresponder.ACTION_REFRESH");
        statusRefreshIntent.putExtra("profile_id", profileId);
        dispatchIntent(appInBackground, context, statusRefreshIntent);
    }

    public static void startRefreshAll(boolean appInBackground, Context context) {
        Logger.debug(logTag, "refreshAllProfiles appInBackground=" + appInBackground);
        Intent statusOnIntent = new Intent(context, StatusHandler.class);
        statusOnIntent.setAction("com.zalneren.callsautoresponder.ACTION_REFRESH_ALL");
        dispatchIntent(appInBackground, context, statusOnIntent);
    }

    public static void startStopWorking(boolean appInBackground, Context context) {
        Intent intent = new Intent(context, StatusHandler.class);
        intent.setAction("com.zalneren.callsautoresponder.ACTION_STOP_WORKING_NOT_RING_ACT");
        dispatchIntent(appInBackground, context, intent);
    }

    static public void startRemoveProfile(boolean appInBackground, Context context, int profileId) {
        if (Logger.DEBUG) Logger.debug(logTag, "remove Profile " + profileId);
        Intent statusOffIntent = new Intent(context, StatusHandler.class);
        statusOffIntent.setAction("com.zalneren.callsautoresponder.ACTION_OFF");
        statusOffIntent.putExtra("profile_id", profileId);
        dispatchIntent(appInBackground, context, statusOffIntent);
    }

    static public void startFinishProfile(boolean appInBackground, Context context, int profileId, int type) {
        if (Logger.DEBUG) Logger.debug(logTag, "finish working Profile id=" + profileId);
        Intent statusIntent = new Intent(context, StatusHandler.class);
        statusIntent.setAction("com.zalneren.callsautoresponder.ACTION_FINISHED");
        statusIntent.putExtra("profile_id", profileId);
        statusIntent.putExtra("status_type", type);
        dispatchIntent(appInBackground, context, statusIntent);
    }

    public static void startUpdateSettings(boolean appInBackground, Context context, boolean oldNeedSilent, boolean oldNeedVibrateOff) {
        if (Logger.DEBUG) Logger.debug(logTag, "updateSettings oldNeedSilent=" + oldNeedSilent + " oldNeedVibrateOff=" + oldNeedVibrateOff);
        // The update is dispatched only while a current profile is persisted.
        int profileId = getCurrentProfileId(context);
        if (profileId > -1) {
            Intent statusIntent = new Intent(context, StatusHandler.class);
            statusIntent.setAction("com.zalneren.callsautoresponder.ACTION_UPDATE_SETTINGS");
            statusIntent.putExtra("need_silent", oldNeedSilent);
            statusIntent.putExtra("need_vibtare_off", oldNeedVibrateOff);
            dispatchIntent(appInBackground, context, statusIntent);
        }
    }

    public static void startUpdateKeywordSettings(boolean appInBackground, Context context, boolean oldNeedSilent) {
        Intent statusIntent = new Intent(context, StatusHandler.class);
        statusIntent.setAction("com.zalneren.callsautoresponder.ACTION_UPDATE_KEYWORD_SETTINGS");
        statusIntent.putExtra("need_silent", oldNeedSilent);
        dispatchIntent(appInBackground, context, statusIntent);
    }

    public static void startUpdateStatusForProfile(boolean appInBackground, Context context, int statusId) {
        if (Logger.DEBUG) Logger.debug(logTag, "updateStatusForCurrentProfile statusId=" + statusId);
        // A null context falls back to the application context.
        if (context == null) context = CallsAutoresponderApplication.getAppContext();
        int profileId = getCurrentProfileId(context);
        if (profileId > -1) {
            Intent statusIntent = new Intent(context, StatusHandler.class);
            statusIntent.setAction("com.zalneren.callsautoresponder.ACTION_UPDATE_PROFILE_BY_STATUS");
            statusIntent.putExtra("status_id", statusId);
            dispatchIntent(appInBackground, context, statusIntent);
        }
    }

    //broadcast receiver actions
    synchronized public static void sendRingEvent(boolean appInBackground, Context context, String phoneNumber) {
        // Does nothing with no current profile. A non-empty number is dispatched unless it repeats
        // the last event, and it is saved so later events without a number can reuse it.
        if (Logger.DEBUG) Logger.debug(logTag, "ringAction=" + phoneNumber);

        int statusId = getCurrentProfileId(context);
        if (statusId == -1) {
            if (Logger.DEBUG) Logger.debug(logTag, "No active status. Return.");

            return;
        }

        if (!TextUtils.isEmpty(phoneNumber)) {
            if (!isDuplicateAction(context, "com.zalneren.callsautoresponder.ACTION_ON_RING", phoneNumber, null)) {
                Intent callStateIntent = buildActionIntent(context, "com.zalneren.callsautoresponder.ACTION_ON_RING", phoneNumber);
                dispatchIntent(appInBackground, context, callStateIntent);
            }
        }

        if (!TextUtils.isEmpty(phoneNumber)) {
            if (Logger.DEBUG) Logger.debug(logTag, "save LAST_INCOMING_CALL_NUMBER=" + phoneNumber);
            SettingsHandler.getInstance(context).saveString("last_incomming_call_number", phoneNumber, true);
        }
    }

    synchronized public static void sendIncomingCallEnded(boolean appInBackground, Context context, String phoneNumber) {
        if (Logger.DEBUG) Logger.debug(logTag, "incomingCallEnded phoneNumber=" + phoneNumber);

        int statusId = getCurrentProfileId(context);
        if (statusId == -1) {
            if (Logger.DEBUG) Logger.debug(logTag, "No active status. Return.");

            return;
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            // A missing number is taken from the one saved by sendRingEvent.
            phoneNumber = SettingsHandler.getInstance(context).getString("last_incomming_call_number", null);
            if (Logger.DEBUG) Logger.debug(logTag, "from settings formattedNumber=" + phoneNumber);

        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            if (!isDuplicateAction(context, "com.zalneren.callsautoresponder.ACTION_ON_INCOMING_CALL_ENDED", phoneNumber, null)) {
                if (Logger.DEBUG) Logger.debug(logTag, "send ACTION_ON_MISSED_CALL");
                Intent callStateIntent = buildActionIntent(context, "com.zalneren.callsautoresponder.ACTION_ON_INCOMING_CALL_ENDED", phoneNumber);
                dispatchIntent(appInBackground, context, callStateIntent);
            }
        }
    }

    synchronized public static void sendMissedCall(boolean appInBackground, Context context, String phoneNumber) {
        if (Logger.DEBUG) Logger.debug(logTag, "missedCallAction=" + phoneNumber);

        int statusId = getCurrentProfileId(context);
        if (statusId == -1) {
            if (Logger.DEBUG) Logger.debug(logTag, "No active status.");

            // With no current profile, a playing ringer message is still stopped through
            // ACTION_ON_STOP_CALL.
            boolean hasActiveRingerMessage = RingerVolumeControl.getInstance(context).isPlaying();
            if (hasActiveRingerMessage) {
                Intent callStateIntent = buildActionIntent(context, "com.zalneren.callsautoresponder.ACTION_ON_STOP_CALL", "");
                dispatchIntent(appInBackground, context, callStateIntent);
            }

            return;
        }

        if (Logger.DEBUG) Logger.debug(logTag, "formattedNumber=" + phoneNumber);

        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = SettingsHandler.getInstance(context).getString("last_incomming_call_number", null);
            if (Logger.DEBUG) Logger.debug(logTag, "from settings formattedNumber=" + phoneNumber);

        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            if (!isDuplicateAction(context, "com.zalneren.callsautoresponder.ACTION_ON_MISSED_CALL", phoneNumber, null)) {
                if (Logger.DEBUG) Logger.debug(logTag, "send ACTION_ON_MISSED_CALL");
                Intent callStateIntent = buildActionIntent(context, "com.zalneren.callsautoresponder.ACTION_ON_MISSED_CALL", phoneNumber);
                dispatchIntent(appInBackground, context, callStateIntent);
            }
        }

        if (Logger.DEBUG) Logger.debug(logTag, "clean LAST_INCOMING_CALL_NUMBER");
        // The saved number is emptied after a missed call, so it is not reused for a later call.
        SettingsHandler.getInstance(context).saveString("last_incomming_call_number", "", true);
    }

    synchronized public static void sendStopCall(boolean appInBackground, Context context) {

        if (Logger.DEBUG) Logger.debug(logTag, "stopCallingAction");

        int statusId = getCurrentProfileId(context);

        // Goes ahead when a profile is current or a ringer message is playing.
        if (statusId == -1 && !RingerVolumeControl.getInstance(context).isPlaying()) {
            if (Logger.DEBUG) Logger.debug(logTag, "No active status. No ringing. Return.");
            return;
        }

        Intent callStateIntent = buildActionIntent(context, "com.zalneren.callsautoresponder.ACTION_ON_STOP_CALL", "");
        dispatchIntent(appInBackground, context, callStateIntent);
    }

    synchronized public static void sendSmsEvent(boolean appInBackground, Context context, String phoneNumber, String message) {
        if (Logger.DEBUG) Logger.debug(logTag, "smsAction=" + phoneNumber + " smsMessage=" + message);
        // When Diagnostic.isInstanceActive() is true and the text is the diagnostic test
        // message, the SMS ends here and no action is dispatched.
        if (Diagnostic.isInstanceActive() && message != null && message.equals(context.getResources().getString(StringResources.diagnostic_test_message))) {
            Diagnostic.notifyTestMessageReceived();
            return;
        }

        // The duplicate check includes the message text. The responder intent is sent only while a
        // profile is current, and the keyword intent whenever keywords are enabled, so one SMS can
        // produce both.
        if (!isDuplicateAction(context, "com.zalneren.callsautoresponder.ACTION_ON_SMS", phoneNumber, message)) {
            int statusId = getCurrentProfileId(context);

            if (statusId > -1) {
                if (Logger.DEBUG) Logger.debug(logTag, "Responder active. Start SMS action.");
                Intent callStateIntent = buildActionIntent(context, "com.zalneren.callsautoresponder.ACTION_ON_SMS", phoneNumber);
                callStateIntent.putExtra("message_text", message);
                dispatchIntent(appInBackground, context, callStateIntent);
            }

            if (AppConfig.hasKeywords(context)) {
                if (Logger.DEBUG) Logger.debug(logTag, "Keywords active. Start Keywords SMS action.");
                Intent keywordsIntent = buildActionIntent(context, "com.zalneren.callsautoresponder.ACTION_ON_KEYWORD_SMS", phoneNumber);
                keywordsIntent.putExtra("message_text", message);
                dispatchIntent(appInBackground, context, keywordsIntent);
            }
        }
    }

    synchronized public static void sendMmsEvent(boolean appInBackground, Context context, String phoneNumber) {
        if (Logger.DEBUG) Logger.debug(logTag, "mmsAction=" + phoneNumber);

        int statusId = getCurrentProfileId(context);

        if (statusId == -1) {
            if (Logger.DEBUG) Logger.debug(logTag, "No active status. Return.");

            return;
        }
        // Deduplicated by number alone, since no text is passed.
        if (!isDuplicateAction(context, "com.zalneren.callsautoresponder.ACTION_ON_MMS", phoneNumber, null)) {
            Intent callStateIntent = buildActionIntent(context, "com.zalneren.callsautoresponder.ACTION_ON_MMS", phoneNumber);
            dispatchIntent(appInBackground, context, callStateIntent);
        }
    }

    /**
     * The last call or message event, shared by all the send* helpers and built on first use by
     * isDuplicateAction.
     */
    private static CallState lastState;

    /**
     * Saves the state each time it is replaced.
     */
    private static synchronized void setLastState(CallState state) {
        StatusHandlerUtils.lastState = state;
        StatusHandlerUtils.lastState.save();
    }

    /**
     * An event counts as a duplicate when it equals the last state, by CallState.equals, within
     * 20000 ms. A duplicate does not replace the last state, so the window runs from the first
     * event. Example: the same SMS at 0 s and 15 s is a duplicate, and one at 25 s is not.
     */
    synchronized private static boolean isDuplicateAction(Context context, String curAction, String curPhone, String curText) {
        if (Logger.DEBUG) Logger.debug(logTag, "isDuplicateAction for action=" + curAction + " phoneNumber=" + curPhone + " lastState=" + lastState + " text=" + curText);
        String curFormattedNumber = CallsAutoresponderApplication.formatPhoneNumber(curPhone, PhoneNumberFormat.INTERNATIONAL);

        if (lastState != null) {
            if (Logger.DEBUG) Logger.debug(logTag, "lastState.action=" + lastState.action + " lastState.phone=" + lastState.phone);
        }
        if (lastState == null) {
            lastState = new CallState(context);
            if (Logger.DEBUG) Logger.debug(logTag, "restore last state=" + lastState);
        }
        CallState curState = new CallState(context, curAction, curFormattedNumber, curText, System.currentTimeMillis());
        if (lastState != null && lastState.action != null && lastState.phone != null) {
            long time = System.currentTimeMillis();
            long timeDiff = time - lastState.time;
            if (Logger.DEBUG) Logger.debug(logTag, "timeDiff=" + timeDiff);

            if (lastState.equals(curState) && timeDiff < 20000L) {
                if (Logger.DEBUG) Logger.debug(logTag, "isDuplicateAction true -> no action");
                return true;
            } else {
                if (Logger.DEBUG) Logger.debug(logTag, "isDuplicateAction false");
                setLastState(curState);
            }
        } else {
            setLastState(curState);
        }
        return false;
    }

    /**
     * The value that getSentCount returns for the sending id is compared with the current profile
     * id. Only on a match are the respond counter and the main widget updated.
     */
    public static void incrementAndUpdateWidget(Context context, long sendingId) {
        if (Logger.DEBUG) Logger.debug(logTag, "incrementAndUpdateWidget sendingId=" + sendingId);

        int currentId = getCurrentProfileId(context);

        if (currentId > -1) {
            int sendingIdProfile = DbHandler.getInstance(context).getSentCount(sendingId);
            if (sendingIdProfile == currentId) {
                incrementRespondCount(context, sendingIdProfile);
                CallsAutoresponderWidget.updateWidget(context);
            }
        }
    }

    public static void startResendOne(boolean appInBackground, Context context, int sentId, long profileId) {
        Intent intent = new Intent(context, StatusHandler.class);
        intent.setAction("com.zalneren.callsautoresponder.ACTION_RESEND_ONE");
        intent.putExtra("sent_id", sentId);
        intent.putExtra("profile_id", profileId);
        dispatchIntent(appInBackground, context, intent);
    }

    public static void startResend(boolean appInBackground, Context context, long profileId, int runId) {
        Intent intent = new Intent(context, StatusHandler.class);
        intent.setAction("com.zalneren.callsautoresponder.ACTION_RESEND");
        intent.putExtra("profile_id", profileId);
        intent.putExtra("run_id", runId);
        dispatchIntent(appInBackground, context, intent);
    }

    /**
     * Every event intent carries its number under "phone_number", which handleIntent reads for all
     * actions.
     */
    private static Intent buildActionIntent(Context context, String action, String phoneNumber) {
        Intent intent = new Intent(context, StatusHandler.class);
        intent.setAction(action);
        intent.putExtra("phone_number", phoneNumber);
        return intent;
    }

    /**
     * When appInBackground is true, the intent goes to StatusHandler as a service. From Android 8.0,
     * starting it with startForegroundService obliges the service to call startForeground shortly
     * after. Otherwise the intent is queued through StatusHandlerJob.
     */
    private static void dispatchIntent(boolean appInBackground, Context context, Intent intent) {
        if (appInBackground) {
            intent.setClass(context, StatusHandler.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } else {
            StatusHandlerJob.enqueue(context, intent);
        }
    }

    /**
     * True when either flag is set, since the second clause reduces to needVibrateOff.
     */
    private boolean eitherTrue(boolean needSilent, boolean needVibrateOff) {
        if (needSilent || (!needSilent && needVibrateOff)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static receiver for the messages from showStatusMessage; it is set and cleared through the
     * two methods below.
     */
    private static StringCallback callback;

    public static void setCallback(StringCallback newCallback) {
        callback = newCallback;
    }

    public static void clearCallback() {
        callback = null;
    }
}
