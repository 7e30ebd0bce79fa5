/*
 * Click handler for the add-profile text: it asks the host activity to open the add screen for the
 * fragment's profile type.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class AddProfileClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    AddProfileClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        this.fragment.host.openAddProfileScreen(this.fragment.type);
    }
}
