/*
 * Caches one profile row's child views, looked up once in ProfileCursorAdapter.newView and kept as
 * the row's tag so each bindView reuses them. The delete checkbox comes from the
 * CheckBoxViewHolder base.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProfileViewHolder  extends CheckBoxViewHolder {

    final ProfileFragment fragment;
    View rootView;
    ImageView statusEditButton;
    ImageView editTimeButton;
    ImageView settingsButton;
    ImageView alarmIcon;
    TextView statusNameView;
    TextView timeView;
    TextView dateView;
    View repeatLayout;
    TextView[] dayViews;
    ImageView repeatIcon;
    ProgressBar progressBar;

    protected ProfileViewHolder(ProfileFragment fragment) {
        this.fragment = fragment;
    }

}
