/*
 * When the About screen's control is clicked, opens the About URL with a view intent; if no app
 * can handle it, the failure is only logged.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.zalneren.logging.Logger;

class AboutVisitWebClickListener implements View.OnClickListener {
    final About about;

    AboutVisitWebClickListener(About about) {
        this.about = about;
    }

    @Override
    public void onClick(View v) {
        // A null or empty URL makes the click do nothing.
        if (!TextUtils.isEmpty(about.aboutUrl)) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(about.aboutUrl));
                about.startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                // ActivityNotFoundException means no installed app handles the URL; it is logged
                // when logging is on and otherwise dropped.
                if (Logger.enabled)
                    Logger.log("About", "btn_visit_web.onClick ActivityNotFoundException=" + e.getMessage(), e);
            }
        }
    }
}
