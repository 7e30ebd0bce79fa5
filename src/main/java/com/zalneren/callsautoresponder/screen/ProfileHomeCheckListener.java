/*
 * Saves the switch that makes the profiles list the home screen, copies it into the profile
 * screen, and changes the home button icon to match.
 */
package com.zalneren.callsautoresponder.screen;

import android.widget.CompoundButton;

import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.resources.DrawableRes;

class ProfileHomeCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SetProfile profile;

    ProfileHomeCheckListener(SetProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsHandler.getInstance(profile.appContext).saveBoolean("use_profiles_list_as_home",
                isChecked, true);

        profile.useProfilesListAsHome = isChecked;

        // The field was just set to isChecked, so a checked switch gives the exit icon and an
        // unchecked one gives the home icon.
        final int drawableResId = profile.useProfilesListAsHome ? DrawableRes.ic_exit_white
                : DrawableRes.ic_home_white;
        profile.setHomeBackground(drawableResId);
    }
}
