/*
 * Turns the inherited Links screen into a five-star rating prompt. Each link image gets a
 * SupportRateStarListener with its index 0–4. The choice is kept in ratingStep, which
 * onVisitWebClick reads to pick the next step. Rating 0 shows a warning dialog, 1–3 opens
 * SendBadRaiting, and 4 or more opens the market through rateInMarket. Both closing and a
 * successful market launch set done_share_us in settings.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;

import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.files.MarketOpener;
import com.zalneren.logging.Logger;
import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.StringResources;

public class SupportUs extends Links {

    /**
     * onVisitWebClick treats 0 as no rating given.
     */
    int ratingStep = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // linkImages is used only after the parent's onCreate has returned.
        super.onCreate(savedInstanceState);

        linkImages[0].setOnClickListener(new SupportRateStarListener(this, 0));
        linkImages[1].setOnClickListener(new SupportRateStarListener(this, 1));
        linkImages[2].setOnClickListener(new SupportRateStarListener(this, 2));
        linkImages[3].setOnClickListener(new SupportRateStarListener(this, 3));
        linkImages[4].setOnClickListener(new SupportRateStarListener(this, 4));

    }

    @Override
    protected void initContent() {

        initToolbarWithIcon(StringResources.support_header, DrawableRes.ic_home_white, false);
        linksTitle.setText(StringResources.support_title);
        linksText.setText(StringResources.support_text);
        // All five stars start empty.
        linkImages[0].setImageResource(DrawableRes.ic_star_empty);
        linkImages[1].setImageResource(DrawableRes.ic_star_empty);
        linkImages[2].setImageResource(DrawableRes.ic_star_empty);
        linkImages[3].setImageResource(DrawableRes.ic_star_empty);
        linkImages[4].setImageResource(DrawableRes.ic_star_empty);
        visitWebButton.setText(StringResources.support_btn);
    }

    @Override
    protected void onVisitWebClick() {
        if (ratingStep == 0) {
            DialogFragment fragment = MessageDialog.newInstanceWithTwoButtons(56,
                    StringResources.warning, StringResources.rate_us_before_text, StringResources.btn_ok, 0);
            fragment.show(getSupportFragmentManager(), "alertdialog");
        } else if (ratingStep < 4) {
            startActivity(new Intent(appContext, SendBadRaiting.class));
            finish();
        } else {
            // A rating of 4 or higher, such as 5, goes to the market before closing.
            rateInMarket();
            finish();
        }
    }

    /**
     * done_share_us is saved only if openMarket returns without throwing. On failure a no_market
     * snackbar is shown instead, and the "rate" event is sent in both cases.
     */
    final void rateInMarket() {
        try {
            new MarketOpener(appContext).openMarket();

            SettingsHandler.getInstance(appContext).saveBoolean("done_share_us", true, true);
        } catch (Exception e) {
            if (Logger.enabled) Logger.log("SupportUs", "open Market error : " + e.getMessage(), e);
            String text = getString(StringResources.no_market);
            Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_SHORT).show();
        }

        sendTrackEvent("ui_action", "button_press", "rate");
    }

    @Override
    protected void onCloseClick() {
        sendTrackEvent("ui_action", "button_press", "rate_later");

        // Postponing also sets done_share_us, the same flag a successful market launch sets.
        settings.saveBoolean("done_share_us", true, true);

        super.onCloseClick();
    }

}
