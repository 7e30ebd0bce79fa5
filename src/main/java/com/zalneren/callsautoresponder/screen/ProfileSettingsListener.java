/*
 * Click handler for a row's settings button, which only bindDefaultStatus attaches: opens the
 * fragment's profile settings for the captured profile's id.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.callsautoresponder.data.Profile;

class ProfileSettingsListener implements View.OnClickListener {

    final ProfileCursorAdapter adapter;
    final Profile profile;

    ProfileSettingsListener(ProfileCursorAdapter adapter, Profile profile) {
        this.adapter = adapter;
        this.profile = profile;
    }

    @Override
    public void onClick(View view) {
        adapter.fragment.openProfileSettings(profile.getProfileId());
    }
}
