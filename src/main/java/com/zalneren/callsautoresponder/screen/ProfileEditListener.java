/*
 * Click handler for a row's time edit button: passes the captured profile's id, its status id and
 * its status type to the fragment's editProfile.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.callsautoresponder.data.Profile;

class ProfileEditListener implements View.OnClickListener {

    final ProfileCursorAdapter adapter;
    final Profile profile;

    ProfileEditListener(ProfileCursorAdapter adapter, Profile profile) {
        this.adapter = adapter;
        this.profile = profile;
    }

    @Override
    public void onClick(View view) {
        adapter.fragment.editProfile(profile.getProfileId(), profile.getStatus().getStatusId(), profile.getStatus().getType());
    }
}
