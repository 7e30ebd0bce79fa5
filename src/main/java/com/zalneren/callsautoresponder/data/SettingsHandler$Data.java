package com.zalneren.callsautoresponder.data;

import android.database.Cursor;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.logging.Logger;

import java.io.Serializable;

/**
 * Plain settings holder with public fields, read directly by callers.
 */
public class SettingsHandler$Data implements Serializable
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

	
	public SettingsHandler$Data() {
	    this.onlyContacts = false;
	    this.onlyNonContacts = false;
	    this.onlyOnce = false;
	    this.callsOnly = false;
	    this.smsOnly = false;
	    this.onlyPersonalized = false;
	    this.evenAnswered = false;
	    this.notReplayEmergency = false;
	    // Silencing defaults to on only when the app has no keywords. This reads the static
	    // application context, so it needs that context to be set up before this runs.
	    this.needSilent = !AppConfig.hasKeywords(CallsAutoresponderApplication.getAppContext());
    	this.needVibrateOff = false;
	    this.needSilentKeyword = true;
	    this.shorterDigits = 5;
	    this.longerDigits = 13;
	    // maxDigits defaults to the same 5 as shorterDigits.
	    this.maxDigits = 5;
	    this.needTextToSpeech = true;
	    this.speechRate = 1;
	    this.dualSimModeOn = false;
	    this.replayFromNumber = "";
	    if (Logger.DEBUG)Logger.debug("SettingsHandler","Data onlyOnce="+this.onlyOnce);
    }


	/**
	 * The argument order differs from the field order. maxDigits comes fourth, and needIfSilentOn
	 * sets needSilentKeyword.
	 */
	public SettingsHandler$Data(boolean onlyContacts, boolean onlyNonContacts, boolean onlyOnce, int maxDigits,boolean onlyCalls, boolean onlySms, boolean onlyPersonilized, boolean evenAnswered, boolean notReplayEmergency, boolean needSilent, boolean needVibrOff, boolean needIfSilentOn, int shorterDigits, int longerDigits, boolean needTextToSpeech, float speechRate, boolean dualSimModeOn, String replayFromNum) { 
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
	 public SettingsHandler$Data(Cursor data) {
	    dataId = data.getInt(0);
	    profileId = data.getInt(1);
	    // Only the stored value 1 counts as true; 0, 2 or any other number gives false.
	    onlyContacts = (data.getInt(3) == 1);
	    onlyNonContacts = (data.getInt(4) == 1);
	    // onlyOnce is read from column 2, before onlyContacts in column 3.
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
	    
	    // Column 16 is skipped, so maxDigits comes from column 17.
	    maxDigits = data.getInt(17);
	    speechRate = data.getFloat(18);
	    this.dualSimModeOn = (data.getInt(19) == 1);
	    this.replayFromNumber = data.getString(20);
	    if (Logger.DEBUG)Logger.debug("SettingsHandler","SettingsHandler.Data CTOR "+this.toString());
	}
	
	@Override
	public String toString() {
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
