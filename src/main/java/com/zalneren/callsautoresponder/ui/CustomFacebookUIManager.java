/*
 * Supplies a custom Facebook Account Kit login UI in which only the phone number entry screen gets
 * an extra header fragment, while every other hook returns null or does nothing. getHeaderFragment
 * logs the requested flow state and builds a fresh PhoneHeaderFragment on each matching call. The
 * class holds no fields, so its Parcelable support writes and reads nothing, which still lets an
 * instance be passed through a Parcel.
 */
package com.zalneren.callsautoresponder.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.ui.AdvancedUIManager;
import com.facebook.accountkit.ui.ButtonType;
import com.facebook.accountkit.ui.LoginFlowState;
import com.facebook.accountkit.ui.TextPosition;

import com.zalneren.logging.Logger;

/**
 * Custom configuration for the Facebook login interface.
 */
public class CustomFacebookUIManager implements Parcelable, AdvancedUIManager {

    @Nullable
    @Override
    public Fragment getHeaderFragment(LoginFlowState loginFlowState) {
        // A null state throws NullPointerException here, before the switch is reached.
        Logger.debug("CustomFacebookUIManager", "getHeaderFragment loginFlowState=" + loginFlowState.name());
        // Stays null for every state other than PHONE_NUMBER_INPUT, so the caller gets a header
        // only for that screen.
        Fragment fragment = null;
        switch (loginFlowState) {
            case PHONE_NUMBER_INPUT:
                // Only the phone number input screen gets a custom header
                fragment = new PhoneHeaderFragment();
                break;
        }
        return fragment;
    }

    public CustomFacebookUIManager() {
    }

    @Nullable
    @Override
    public Fragment getBodyFragment(LoginFlowState loginFlowState) {
        return null;
    }

    @Nullable
    @Override
    public Fragment getFooterFragment(LoginFlowState loginFlowState) {
        return null;
    }

    @Nullable
    @Override
    public Fragment getActionBarFragment(LoginFlowState loginFlowState) {
        return null;
    }

    @Nullable
    @Override
    public ButtonType getButtonType(LoginFlowState loginFlowState) {
        return null;
    }

    @Nullable
    @Override
    public TextPosition getTextPosition(LoginFlowState loginFlowState) {
        return null;
    }

    @Override
    public void onError(AccountKitError accountKitError) {
    }

    @Override
    public void setAdvancedUIManagerListener(AdvancedUIManagerListener advancedUIManagerListener) {
    }

    /**
     * Reads nothing because writeToParcel writes nothing; any field added later must be written
     * and read back in the same order in both places.
     */
    public CustomFacebookUIManager(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Parcelable needs this static CREATOR field to rebuild instances from a Parcel, which it does
     * through the Parcel constructor above.
     */
    public static final Parcelable.Creator<CustomFacebookUIManager> CREATOR = new Parcelable.Creator<CustomFacebookUIManager>() {
        @Override
        public CustomFacebookUIManager createFromParcel(Parcel in) {
            return new CustomFacebookUIManager(in);
        }

        @Override
        public CustomFacebookUIManager[] newArray(int size) {
            return new CustomFacebookUIManager[size];
        }
    };

    /** The header above the phone number input: the app's name, so the user sees which app asks to log in. */
    public static class PhoneHeaderFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The header is built in code rather than inflated from a layout, so container and
            // savedInstanceState go unused.
            TextView header = new TextView(inflater.getContext());
            header.setText(inflater.getContext().getApplicationInfo().loadLabel(inflater.getContext().getPackageManager()));
            return header;
        }
    }
}
