/*
 * Wraps the app's "CallAR" shared preferences as a process-wide singleton; on Android N and later,
 * getInstance first moves the file to device protected storage. The typed save methods write
 * through one shared editor and apply only when asked, while the getters read the preferences
 * directly, so a value saved without needCommit is not seen by reads until some apply runs.
 * getSettingsData turns a few stored keys into a Data snapshot, and upgradeDefaultSettings stores
 * new defaults for keys not yet present.
 */
package com.zalneren.callsautoresponder.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.os.BuildCompat;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.logging.Logger;

import java.io.Serializable;
import java.util.Set;

public class SettingsHandler {
    private static SettingsHandler instance = null;
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;

    private SettingsHandler(Context contex) {
        // Migrates before the preferences are opened below, so they are read after the move.
        if (BuildCompat.isAtLeastN()) {
            migratePreferences(contex);
        }
        this.prefs = CallsAutoresponderApplication.getStorageContext(contex)
                .getSharedPreferences("CallAR", Context.MODE_PRIVATE);
        // One editor lives as long as the singleton: puts from every save method accumulate in it,
        // and any apply writes all of them.
        this.editor = prefs.edit();
    }


    /* Builds Settings Data from the stored preferences */
    public Data getSettingsData() {
        // Only seven keys are read. The text to speech, personalized, answered, emergency and
        // silent keyword fields are fixed here, and maxDigits, speechRate and replayFromNumber
        // keep their Data() defaults. The needSilent fallback is true regardless of what Data()
        // computed.
        Data data = new Data();

        data.onlyContacts = getBoolean("only_contacts", false);
        data.onlyNonContacts = getBoolean("only_non_contacts", false);
        data.onlyOnce = getBoolean("only_once", false);

        data.callsOnly = getBoolean("calls_only", false);
        data.smsOnly = getBoolean("sms_only", false);

        data.needSilent = getBoolean("silent_on_status", true);
        data.needVibrateOff = getBoolean("vibrate_off_on_status", false);

        // Missing keys fall back to 5 and 13. If upgradeDefaultSettings has run on a store that
        // lacked these keys, they read 7 and 10 instead.
        data.shorterDigits = getInt("shorter_digits", 5);
        data.longerDigits = getInt("longer_digits", 13);

        data.needTextToSpeech = false;
        data.onlyPersonalized = false;
        data.evenAnswered = false;
        data.notReplayEmergency = false;
        data.needSilentKeyword = true;

        if (Logger.DEBUG)
            Logger.debug("SettingsHandler", "getSettingsData : " + data.toString());
        return data;
    }


    /**
     * Synchronized so two threads cannot build two instances; the first caller's context is used
     * and later contexts are ignored.
     */
    public static synchronized SettingsHandler getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsHandler(context);
        }
        return instance;
    }

    /**
     * moveSharedPreferencesFrom returns false when the move fails. Both outcomes are logged at
     * error level.
     */
    public static void migratePreferences(Context context) {
        if (BuildCompat.isAtLeastN()) {
            // We need to migrate preferences data from credential encrypted storage to device
            // protected storage. The two steps here are needed to do that
            Context deviceContext = context.createDeviceProtectedStorageContext();
            if (!deviceContext.moveSharedPreferencesFrom(context, "CallAR")) {
                Logger.error("SettingsHandler", "Failed to migrate shared preferences.");
            } else {
                Logger.error("SettingsHandler", "Migrate shared preferences sucessfully.");
            }
        }
    }


    /**
     * With needCommit false, the value only sits in the shared editor until commit or another save
     * with needCommit true. apply updates memory at once and writes to disk asynchronously.
     */
    public void saveStringSet(String key, Set<String> val, boolean needCommit) {
        if (Logger.DEBUG)
            Logger.debug("SettingsHandler", "saveInSettings Set<String> key=" + key + " val=" + val);

        editor.putStringSet(key, val);
        if (needCommit) {
            editor.apply();
        }
    }

    public void saveBoolean(String key, boolean val, boolean needCommit) {
        if (Logger.DEBUG)
            Logger.debug("SettingsHandler", "saveInSettings boolean key=" + key + " val=" + val);
        editor.putBoolean(key, val);
        if (needCommit) {
            editor.apply();
        }
    }

    public void saveInt(String key, int val, boolean needCommit) {
        if (Logger.DEBUG)
            Logger.debug("SettingsHandler", "saveInSettings int key=" + key + " val=" + val);
        editor.putInt(key, val);
        if (needCommit) {
            editor.apply();
        }
    }

    public void saveLong(String key, long val, boolean needCommit) {
        if (Logger.DEBUG)
            Logger.debug("SettingsHandler", "saveInSettings long key=" + key + " val=" + val);
        editor.putLong(key, val);
        if (needCommit) {
            editor.apply();
        }
    }

    public void saveString(String key, String val, boolean needCommit) {
        if (Logger.DEBUG)
            Logger.debug("SettingsHandler", "saveInSettings String key=" + key + " val=" + val);
        editor.putString(key, val);
        if (needCommit) {
            editor.apply();
        }
    }

    /**
     * Flushes every pending put from the save methods with apply, not the blocking commit.
     */
    public void commit() {
        editor.apply();
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        return prefs.getBoolean(key, defaultVal);
    }

    public int getInt(String key, int defaultVal) {
        return prefs.getInt(key, defaultVal);
    }

    public long getLong(String key, long defaultVal) {
        return prefs.getLong(key, defaultVal);
    }

    public String getString(String key, String defaultVal) {
        return prefs.getString(key, defaultVal);
    }

    public Set<String> getStringSet(String key, Set<String> defaultVal) {
        return prefs.getStringSet(key, defaultVal);
    }


    // this method needs to migrate settings to new defaults
    public void upgradeDefaultSettings() {
        if (Logger.DEBUG)
            Logger.debug("SettingsHandler", "upgradeDefaultSettings");

        if (getBoolean("only_contacts", true)) {
            saveBoolean("only_contacts", true, false);
        }
        if (getInt("shorter_digits", 7) == 7) {
            saveInt("shorter_digits", 7, false);
        }
        if (getInt("longer_digits", 10) == 10) {
            saveInt("longer_digits", 10, false);
        }
        commit();
    }

/**
 * Plain settings snapshot, filled with defaults, with explicit values or from a database row.
 */
public static class Data implements Serializable
{
	public boolean callsOnly;
	public float speechRate;
	public int dataId;
	public int shorterDigits;
    public int maxDigits;
	public int longerDigits;
    public int profileId;
	public String replayFromNumber;
    public boolean onlyContacts;
	public boolean onlyNonContacts;
    public boolean onlyOnce;
	public boolean smsOnly;
	public boolean onlyPersonalized;
	public boolean evenAnswered;
	public boolean notReplayEmergency;
	public boolean needSilent;
	public boolean needVibrateOff;
	public boolean needSilentKeyword;
	public boolean needTextToSpeech;
	public boolean dualSimModeOn;

	
	public Data() {
	    this.onlyContacts = false;
	    this.onlyNonContacts = false;
	    this.onlyOnce = false;
	    this.callsOnly = false;
	    this.smsOnly = false;
	    this.onlyPersonalized = false;
	    this.evenAnswered = false;
	    this.notReplayEmergency = false;
	    // Silent mode defaults to on only when AppConfig.hasKeywords reports false for the
	    // application context.
	    this.needSilent = !AppConfig.hasKeywords(CallsAutoresponderApplication.getAppContext());
    	this.needVibrateOff = false;
	    this.needSilentKeyword = true;
	    this.shorterDigits = 5;
	    this.longerDigits = 13;
	    this.maxDigits = 5;
	    this.needTextToSpeech = true;
	    this.speechRate = 1;
	    this.dualSimModeOn = false;
	    this.replayFromNumber = "";
	    if (Logger.DEBUG)Logger.debug("SettingsHandler","Data onlyOnce="+this.onlyOnce);
    }


	public Data(boolean onlyContacts, boolean onlyNonContacts, boolean onlyOnce, int maxDigits,boolean onlyCalls, boolean onlySms, boolean onlyPersonilized, boolean evenAnswered, boolean notReplayEmergency, boolean needSilent, boolean needVibrOff, boolean needIfSilentOn, int shorterDigits, int longerDigits, boolean needTextToSpeech, float speechRate, boolean dualSimModeOn, String replayFromNum) { 
		this.onlyContacts = onlyContacts;
		this.onlyNonContacts = onlyNonContacts; 
		this.onlyOnce = onlyOnce;
		this.callsOnly = onlyCalls;
		this.smsOnly = onlySms;
		this.onlyPersonalized = onlyPersonilized;
		this.evenAnswered = evenAnswered;
		this.notReplayEmergency = notReplayEmergency; 
		this.needSilent = needSilent;
		this.needVibrateOff = needVibrOff;
		this.needSilentKeyword = needIfSilentOn; 
		this.shorterDigits = shorterDigits; 
		this.longerDigits = longerDigits;
		this.maxDigits = maxDigits;
		this.needTextToSpeech=needTextToSpeech;
		this.speechRate=speechRate;
		this.dualSimModeOn=dualSimModeOn;
		this.replayFromNumber = replayFromNum;
		if (Logger.DEBUG)Logger.debug("SettingsHandler","Data onlyOnce="+this.onlyOnce);
	}
	 
	 // reads the settings row by column index
	 public Data(Cursor data) {
	    // Column order is id, profile id, onlyOnce, onlyContacts, onlyNonContacts, calls, sms,
	    // silent, vibrate off, shorter digits, longer digits, text to speech, personalized,
	    // answered, emergency, silent keyword. Column 16 is skipped, then maxDigits, speech rate,
	    // dual SIM and replay number come at 17 to 20. Booleans are true only for 1.
	    dataId = data.getInt(0);
	    profileId = data.getInt(1);
	    onlyContacts = (data.getInt(3) == 1);
	    onlyNonContacts = (data.getInt(4) == 1);
	    onlyOnce = (data.getInt(2) == 1);
	    callsOnly = (data.getInt(5) == 1);
	    smsOnly = (data.getInt(6) == 1);
	    
	    needSilent = (data.getInt(7) == 1);
	    needVibrateOff = (data.getInt(8) == 1);
	    shorterDigits = data.getInt(9);
	    longerDigits = data.getInt(10);
	    needTextToSpeech = (data.getInt(11) == 1);
	    
	    onlyPersonalized = (data.getInt(12) == 1);
	    evenAnswered = (data.getInt(13) == 1);
	    notReplayEmergency = (data.getInt(14) == 1);
	    needSilentKeyword = (data.getInt(15) == 1); 
	    
	    maxDigits = data.getInt(17);
	    speechRate = data.getFloat(18);
	    this.dualSimModeOn = (data.getInt(19) == 1);
	    this.replayFromNumber = data.getString(20);
	    if (Logger.DEBUG)Logger.debug("SettingsHandler","SettingsHandler.Data CTOR "+this.toString());
	}
	
	@Override
	public String toString() {
	    // maxDigits is not included in the output.
	    return "SettingsData : id=" + this.dataId + 
	    		" profileId=" +  this.profileId +
	    		" onlyContacts="+ this.onlyContacts + 
                " onlyNonContacts=" + this.onlyNonContacts +
                " onlyOnce=" + this.onlyOnce +
                " onlyCalls=" + this.callsOnly + 
                " onlySms=" + this.smsOnly + 
                " onlyPersonilized=" + this.onlyPersonalized + 
                " evenAnswered=" + this.evenAnswered + 
                " notReplayEmergency=" + this.notReplayEmergency +
                " needSilent=" + this.needSilent + 
                " needVibrateOff=" + this.needVibrateOff + 
                " shorterDigits=" + this.shorterDigits +
                " longerDigits=" + this.longerDigits +
                " needTextToSpeech=" + this.needTextToSpeech+
                " speechRate=" + this.speechRate+                
                " needSilentKeyword=" + this.needSilentKeyword+
                " dualSimModeOn=" + dualSimModeOn+
                " replayFromNumber=" + replayFromNumber;
	}
}
}
