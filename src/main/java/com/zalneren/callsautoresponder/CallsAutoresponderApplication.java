/*
 * Keeps the process-wide application instance and context in static fields set at the start of
 * onCreate, so the static helpers here and in other classes need no context passed in. onCreate
 * then starts logging, the database and the notification channels in that order, and hands over to
 * onAppReady. The static isFreeVersion flag, set by an edition before super.onCreate, steers every
 * screen getter between plain and ad-wrapping activities. The remaining helpers hold no state and
 * answer from the API level, the SIM country, the installed packages and the enabled status types.
 */
package com.zalneren.callsautoresponder;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.mms.pdu.PduParser;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.zalneren.callsautoresponder.callreceiver.LegacyVibrationControl;
import com.zalneren.callsautoresponder.callreceiver.NotificationHandler;
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.callreceiver.VibrationControl;
import com.zalneren.callsautoresponder.callreceiver.VibrationControl26Api;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.screen.EditKeywordRespStatus;
import com.zalneren.callsautoresponder.screen.EditResponderStatus;
import com.zalneren.callsautoresponder.screen.EditSenderStatus;
import com.zalneren.callsautoresponder.screen.EditSubscriptionMsgStatus;
import com.zalneren.callsautoresponder.screen.MainActivity;
import com.zalneren.callsautoresponder.screen.SetKeywordResponderStatus;
import com.zalneren.callsautoresponder.screen.SetProfile;
import com.zalneren.callsautoresponder.screen.SetResponderStatus;
import com.zalneren.callsautoresponder.screen.SetSenderStatus;
import com.zalneren.callsautoresponder.screen.SetSubscriptionMessage;
import com.zalneren.logging.Logger;
import com.zalneren.resources.ArrayResources;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The app's core: the process-wide context, version and device facts, phone number formatting,
 * the screen each place opens (the free edition's ad-wrapping activities when isFreeVersion is
 * set), the permission kind the API level needs, and the app state actions the screens call.
 * Editions extend it and do their own start in onAppReady.
 */
public class CallsAutoresponderApplication extends Application {

    /**
     * Set once in onCreate and never cleared; it is null until then, so getInstance, getTtsHelper
     * and MmsUtils.getDirPath must not run earlier.
     */
    private static CallsAutoresponderApplication instance;

    /**
     * The application context, set at the start of onCreate.
     */
    protected static Context context;

    /**
     * Set by the free edition before super.onCreate(); the screen getters then return the
     * ad-wrapping activities of the root package.
     */
    protected static boolean isFreeVersion = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both statics are set before anything else, so code reached from the calls below can
        // already use getInstance and getAppContext.
        instance = this;
        context = getApplicationContext();

        // Debug flags first, so the start below logs as the settings say.
        Logger.init(context);
        // Opens (and on N+ moves) the database and loads the app properties.
        DbHandler.getInstance(context);
        // Registers the notification channels.
        NotificationHandler.getInstance(context);

        // Runs last, once the database and channels exist; an edition that overrides it without
        // calling super loses only the version log line below.
        onAppReady();
    }

    /**
     * Called at the end of onCreate, when the database and channels are ready.
     */
    protected void onAppReady() {
        // getVersionName may return null, which the concatenation prints as the text null.
        Logger.log("CallsAutoresponderApplication", "onAppReady version=" + getVersionName(context));
    }

    public static CallsAutoresponderApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * Preferences and the database live in device protected storage from Android N on, so they
     * can be read before the user unlocks the device (the boot receiver).
     */
    public static Context getStorageContext(Context ctx) {
        // Falls back to ctx itself when it has no application context, so the storage context is
        // still built from something usable.
        Context appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return appContext.createDeviceProtectedStorageContext();
        }
        return appContext;
    }

    public static String getDatabaseFilePath(Context ctx) {
        // Goes through getStorageContext, so on API 24 and up the path lies in device protected
        // storage rather than the usual database folder.
        return getStorageContext(ctx).getDatabasePath("autoresponses.db").getPath();
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAppPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    /**
     * Returns null when the package info can't be read.
     */
    public static String getVersionName(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // versionName itself can be null for a package that declares none, so a null result
            // does not always mean a lookup failure.
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("CallsAutoresponderApplication", "getVersionName " + e.getMessage());
            return null;
        }
    }

    /**
     * Written at the head of a serialized backup. 0 when the package info can't be read.
     */
    public static int getVersionCode() {
        try {
            // This uses the static context, so calling it before onCreate throws a
            // NullPointerException instead of returning 0.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("CallsAutoresponderApplication", "getVersionCode " + e.getMessage());
            return 0;
        }
    }

    public static String getDeviceInfo(Context ctx) {
        // appVersion becomes the text null when the version name can't be read; the other values
        // come straight from Build.
        return "manufacturer=" + Build.MANUFACTURER + " model=" + Build.MODEL
                + " android=" + Build.VERSION.RELEASE + " api=" + Build.VERSION.SDK_INT
                + " appVersion=" + getVersionName(ctx);
    }

    /**
     * The store page of this package.
     */
    public static String getAppUrl(Context ctx) {
        return "market://details?id=" + ctx.getPackageName();
    }

    /**
     * The app's folder on external storage, named after the edition's Application class. Before
     * DB version 12 every edition used "CallsAutoresponderFreeApplication/", which
     * AutoresponderDbHelper.upgradeTo12 moves here when the names differ.
     */
    public static String getAppDirName(Context ctx) {
        // Uses the runtime class of the application object, so an edition subclass gets its own
        // name; for this class itself the result is CallsAutoresponderApplication/.
        return ctx.getApplicationContext().getClass().getSimpleName() + "/";
    }

    /**
     * Parses the number in the SIM's country (else the locale's) and formats it. A number that
     * can't be parsed, or an empty one, is returned as given. The international form is kept as
     * '+' and digits only (E.164): the reply rules parse block ranges as numbers and count the
     * characters of a number against the digit limits.
     */
    public static String formatPhoneNumber(String number, PhoneNumberFormat format) {
        // Null and empty input are returned unchanged, before any SIM or locale lookup.
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        String region = null;
        // The static context is null before onCreate; then the SIM lookup is skipped and only the
        // locale's country is used.
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                region = tm.getSimCountryIso();
            }
        }
        // getSimCountryIso gives an empty string when there is no SIM, hence the fallback to the
        // default locale's country.
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            // The region is upper-cased for libphonenumber, and INTERNATIONAL is swapped for E164.
            // Example: (202) 555-0123 with SIM region us parses as a US number and comes back as
            // +12025550123, while NATIONAL and the other formats pass through as asked.
            return util.format(util.parse(number, region.toUpperCase(Locale.US)),
                    format == PhoneNumberFormat.INTERNATIONAL ? PhoneNumberFormat.E164 : format);
        } catch (NumberParseException e) {
            // An unparseable number is returned as it was given, so callers always get a string
            // back and never the exception.
            if (Logger.enabled) Logger.debug("CallsAutoresponderApplication", "formatPhoneNumber " + number + " " + e.getMessage());
            return number;
        }
    }

    /**
     * Content-Disposition headers of the parts are parsed too.
     */
    public static PduParser createPduParser(byte[] pduData) {
        return new PduParser(pduData, true);
    }

    public static Class<?> getMainActivityClass(Context ctx) {
        // Every screen getter ignores ctx and decides on isFreeVersion alone.
        return isFreeVersion ? MainAdsActivity.class : MainActivity.class;
    }

    /**
     * The profile list, where profiles are turned on and off.
     */
    public static Class<?> getStatusActivityClass(Context ctx) {
        return isFreeVersion ? SetProfileActivity.class : SetProfile.class;
    }

    public static Class<?> getResponderProfileClass(Context ctx) {
        return isFreeVersion ? SetResponderStatusActivity.class : SetResponderStatus.class;
    }

    public static Class<?> getSenderProfileClass(Context ctx) {
        return isFreeVersion ? SetSenderStatusActivity.class : SetSenderStatus.class;
    }

    public static Class<?> getSmsResponderProfileClass(Context ctx) {
        return isFreeVersion ? SetKeywordResponderStatusActivity.class : SetKeywordResponderStatus.class;
    }

    public static Class<?> getSignatureProfileClass(Context ctx) {
        return isFreeVersion ? SetSubscriptionMessageActivity.class : SetSubscriptionMessage.class;
    }

    /**
     * The schedule screen of status type 1 to 4; null for any other type.
     */
    public static Class<?> getSetTimeActivityClass(Context ctx, int statusType) {
        // The cases go through the getters above, so the free edition gets its ad-wrapping
        // schedule screens; the edit screens below are the same in every edition.
        switch (statusType) {
            case 1:
                return getResponderProfileClass(ctx);
            case 2:
                return getSenderProfileClass(ctx);
            case 3:
                return getSmsResponderProfileClass(ctx);
            case 4:
                return getSignatureProfileClass(ctx);
        }
        return null;
    }

    /**
     * The screen that creates and edits statuses of type 1 to 4; null for any other type.
     */
    public static Class<?> getEditStatusActivityClass(int statusType) {
        switch (statusType) {
            case 1:
                return EditResponderStatus.class;
            case 2:
                return EditSenderStatus.class;
            case 3:
                return EditKeywordRespStatus.class;
            case 4:
                return EditSubscriptionMsgStatus.class;
        }
        return null;
    }

    /**
     * True when exactly one status type is turned on, so no type has to be chosen.
     */
    public static boolean hasDefaultStatusType(Context ctx) {
        // -1 covers both none and several enabled, so with no type turned on this is false as
        // well.
        return getDefaultStatusType(ctx) != -1;
    }

    /**
     * The only status type turned on (1 responder, 3 keywords, 2 sender, 4 subscription), or -1
     * when none or several are on.
     */
    public static int getDefaultStatusType(Context ctx) {
        // Each enabled type increments count and overwrites type, so type means something only
        // when count ends at 1. Example: only sender on gives count 1 and the result 2; responder
        // and keywords both on give count 2 and the result -1.
        int count = 0;
        int type = -1;
        if (AppConfig.isResponder(ctx)) { count++; type = 1; }
        if (AppConfig.hasKeywords(ctx)) { count++; type = 3; }
        if (AppConfig.isSender(ctx)) { count++; type = 2; }
        if (AppConfig.hasSubscription(ctx)) { count++; type = 4; }
        return count == 1 ? type : -1;
    }

    /**
     * The system access that turning vibration and sound off needs: 12 = WRITE_SETTINGS from
     * Android O (VibrationControl26Api writes VIBRATE_WHEN_RINGING), 11 = Do Not Disturb access on
     * Android N (ringer mode changes), 0 = none before N.
     */
    public static int getRequiredSettingsAccess() {
        // Checked from the newest level down, so an API 26+ device gets 12 even though it also
        // meets the N condition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return 12;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return 11;
        }
        return 0;
    }

    public static VibrationControl getVibrationControl(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return VibrationControl26Api.getInstance(ctx);
        }
        return LegacyVibrationControl.getInstance(ctx);
    }

    /**
     * The language speech is tested and spoken in: the device's.
     */
    public static Locale getTtsLocale() {
        return Locale.getDefault();
    }

    /**
     * Returns the same object as getInstance, so createTts always runs on the application
     * instance.
     */
    public static CallsAutoresponderApplication getTtsHelper() {
        return instance;
    }

    /**
     * Null when the device has no text-to-speech engine.
     */
    public TextToSpeech createTts(Context ctx, TextToSpeech.OnInitListener listener) {
        // Asks the package manager for services that handle the TTS engine action; an empty list
        // means no engine is installed, no TextToSpeech is created, and callers must handle the
        // null.
        Intent engineIntent = new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        if (ctx.getPackageManager().queryIntentServices(engineIntent, 0).isEmpty()) {
            return null;
        }
        return new TextToSpeech(ctx, listener);
    }

    /**
     * Indexes into hamper_app_pkgs (and hamper_app_msgs) of the listed apps that are installed.
     */
    public static ArrayList<Integer> getHamperAppIds(Context ctx) {
        ArrayList<Integer> result = new ArrayList<>();
        String[] pkgs = ctx.getResources().getStringArray(ArrayResources.hamper_app_pkgs);
        PackageManager pm = ctx.getPackageManager();
        // Each package name is probed with getPackageInfo, and the exception means not installed.
        // Example: with three listed names of which only the second is installed, the result is
        // [1].
        for (int i = 0; i < pkgs.length; i++) {
            try {
                pm.getPackageInfo(pkgs[i], 0);
                result.add(i);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return result;
    }

    /**
     * Opens the profile list as a new task, in place of the screen that calls this.
     */
    public static void resetStatus(Context ctx, boolean showActivateDialog) {
        Intent intent = new Intent(ctx, getStatusActivityClass(ctx));
        intent.putExtra("show_activate_dialog", showActivateDialog);
        // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK removes the
        // screens already in the task, so back does not return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ctx.startActivity(intent);
    }

    /**
     * With no profile on there is no status to show: the profile list opens instead.
     */
    public static void handleNoCurrentStatus(Context ctx) {
        // false keeps the activation dialog from opening on the profile list.
        resetStatus(ctx, false);
    }

    /**
     * Turns off every active profile, each through StatusHandlerUtils like a single turn-off.
     */
    public static void stopAllStatuses(Context ctx, boolean appInBackground) {
        // Profiles are visited in the table's order and inactive ones are skipped; appInBackground
        // is passed unchanged to each removal.
        ArrayList<Profile> profiles = DbHandler.getInstance(ctx).getProfileTable().getAllProfilesOrdered();
        for (Profile profile : profiles) {
            if (profile.isActive()) {
                StatusHandlerUtils.startRemoveProfile(appInBackground, ctx, profile.getProfileId());
            }
        }
    }

    /**
     * Brings the app back to its start: the main screen opens as a new task.
     */
    public static void resetAppState(Context ctx) {
        Intent intent = new Intent(ctx, getMainActivityClass(ctx));
        // Same flags as resetStatus: the old task is cleared, so the main screen becomes its only
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Records that the first-start tutorial was gone through.
     */
    public static void onHelpFinished(Context ctx) {
        // isTutorialShown reads this key back and defaults to false until it has been saved once.
        SettingsHandler.getInstance(ctx).saveBoolean("tutorial_shown", true, true);
    }

    public boolean isTutorialShown() {
        return SettingsHandler.getInstance(this).getBoolean("tutorial_shown", false);
    }

    /**
     * Re-reads the debug flags from the settings.
     */
    public static void updateDebugState(Context ctx) {
        Logger.init(ctx);
    }

    /**
     * Turns server and database logging off, then re-reads the debug flags.
     */
    public static void stopDebugMode(Context ctx, SettingsHandler settings) {
        // Both flags are saved before Logger.init, so the re-read already sees logging off;
        // calling init first would keep the old state.
        settings.saveBoolean("send_server_log", false, false);
        settings.saveBoolean("db_server_log", false, true);
        Logger.init(ctx);
    }
}
