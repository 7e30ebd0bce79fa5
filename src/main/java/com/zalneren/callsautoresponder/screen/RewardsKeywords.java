/*
 * Shows the keyword rewards screen, whose invite button gets its click listener at start-up. Once
 * invites are reported sent, the base class handles them first and then the screen closes.
 */
package com.zalneren.callsautoresponder.screen;

import android.os.Bundle;
import android.widget.Button;

import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;
import com.zalneren.logging.Logger;

public class RewardsKeywords extends BaseActivity {

    @Override
    protected boolean initialize(Bundle savedInstanceState) {
        if (Logger.enabled)
            Logger.log("RewardsKeywords", "initialization");
        setContentView(LayoutRes.keyword_rewards);

        initToolbarWithIcon(StringResources.keyword_rewards_title, DrawableRes.ic_home_white, false);
        Button rewardsButton = (Button) findViewById(ViewIds.btn_invite);
        rewardsButton.setOnClickListener(new RewardsKeywordsClickListener(this));
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void handleInvitesSent(String[] invitesSent) {
        if (Logger.enabled)
            Logger.log("RewardsKeywords","handleSentInvitation");
        super.handleInvitesSent(invitesSent);
        this.finish();
    }
}
