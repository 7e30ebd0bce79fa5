/*
 * Click handler for a row's status edit button: asks the host to open the status edit screen for
 * the captured profile's status id, passing the fragment's getType() rather than the status's own
 * type.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.callsautoresponder.data.Profile;

class ProfileSendListener  implements View.OnClickListener {

    final ProfileCursorAdapter adapter;
    final Profile profile;

    ProfileSendListener(ProfileCursorAdapter adapter, Profile profile) {
        this.adapter = adapter;
        this.profile = profile;
    }

    @Override
    public void onClick(View view) {
        adapter.fragment.host.openEditStatusScreen(profile.getStatus().getStatusId(), adapter.fragment.getType());
    }
}
