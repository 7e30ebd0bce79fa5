package com.zalneren.callsautoresponder.screen;

import android.view.View;

class RewardsKeywordsClickListener implements View.OnClickListener {
    final RewardsKeywords keywords;

    RewardsKeywordsClickListener(RewardsKeywords keywords) {
        this.keywords = keywords;
    }

    @Override
    public void onClick(View v) {
        // Any click on the attached view opens the invitation, which rewards keywords.
        keywords.inviteFriends();
    }
}
