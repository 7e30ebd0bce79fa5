/*
 * Holds one call event (action, phone number, text and time) and stores it in settings as the last
 * seen call. The one-argument constructor reads the four last_call_* keys back, and save writes
 * the same four keys. Both create the shared StatusHandlerUtils.settingsHandler first if it is
 * still null, so either can be the first caller. The worked equality rule compares action, phone
 * and text only.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.Context;

import com.zalneren.callsautoresponder.data.SettingsHandler;

class CallState {
    String action;

    String phone;

    String text;

    long time;

    Context context;

    CallState(Context context, String action, String phone, String text, long time) {
	this.context = context;
	this.action = action;
	this.phone = phone;
	this.text = text;
	this.time = time;
    }

    CallState(Context context) {
	this.context = context;
	if (StatusHandlerUtils.settingsHandler == null) {
	    StatusHandlerUtils.settingsHandler = SettingsHandler.getInstance(this.context);
	}
	// A key that is missing gives a null string here and a time of 0.
	this.action = StatusHandlerUtils.settingsHandler.getString("last_call_action", null);
	this.phone = StatusHandlerUtils.settingsHandler.getString("last_call_phone", null);
	this.text = StatusHandlerUtils.settingsHandler.getString("last_call_text", null);
	this.time = StatusHandlerUtils.settingsHandler.getLong("last_call_time", 0L);
    }

    @Override
    public boolean equals(Object o) {
	if (this == o) {
	    return true;
	}
	if (!(o instanceof CallState)) {
	    return false;
	}
	CallState c = (CallState) o;
	// Compares action, phone and text by value. Time is not part of equality.
	return (action.equals(c.action) && phone.equals(c.phone) && ((text == null) ? c.text == null : text.equals(c.text)));
    }

    @Override
    public int hashCode() {
	// Joins all four fields with underscores before hashing. A null field is appended as the text
	// null, so a null text and the literal string null hash alike.
	return new StringBuffer().append(action).append("_").append(phone).append("_").append(text).append("_").append(time).hashCode();
    }

    void save() {
	if (StatusHandlerUtils.settingsHandler == null) {
	    StatusHandlerUtils.settingsHandler = SettingsHandler.getInstance(context);
	}
	// Writes under the same key names the one-argument constructor reads. Only the final saveLong
	// passes true as its last argument; the three string saves pass false.
	StatusHandlerUtils.settingsHandler.saveString("last_call_action", action, false);
	StatusHandlerUtils.settingsHandler.saveString("last_call_phone", phone, false);
	StatusHandlerUtils.settingsHandler.saveString("last_call_text", text, false);
	StatusHandlerUtils.settingsHandler.saveLong("last_call_time", time, true);
    }

    @Override
    public String toString() {
	return "State action=" + action + " phone=" + phone + " text=" + text + " time=" + time;
    }
}
