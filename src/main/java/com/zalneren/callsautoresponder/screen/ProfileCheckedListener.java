/*
 * Reacts to a profile row's switch changing. It always records the row's profile as the fragment's
 * and the host's selected profile. It asks the host to turn the profile on or off only when a
 * touch has first set the fragment's pending flag.
 */
package com.zalneren.callsautoresponder.screen;

import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.logging.Logger;

class ProfileCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final ProfileCursorAdapter adapter;
    final Profile profile;
    final SwitchCompat checkBox;

    ProfileCheckedListener(ProfileCursorAdapter adapter, Profile profile, SwitchCompat checkBox) {
        this.adapter = adapter;
        this.profile = profile;
        this.checkBox = checkBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        adapter.fragment.profile = profile;
        adapter.fragment.host.selectedProfile = adapter.fragment.profile;
        if (Logger.enabled) Logger.log("ProfileFragment", "onCheckedChanged id=" + profile.getProfileId() + " isTouched=" + adapter.fragment.pending + " isChecked=" + isChecked);
        // pending is cleared before turnProfile, so the revert by setChecked(false), which fires
        // this listener again, does not call the host a second time.
        if (adapter.fragment.pending) {
            adapter.fragment.pending = false;
            boolean handled = adapter.fragment.host.turnProfile(checkBox.isChecked());
            if (!handled)
                checkBox.setChecked(false);
        }
    }
}
