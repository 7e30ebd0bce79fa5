/*
 * Click handler for the help chooser dialog. The tapped index selects matching entries in the
 * activity's helpTypes and helpSubMenuLinks arrays, and the entry is opened either as an in-app
 * screen by class name or as a link in an external viewer. An analytics event is logged, then the
 * dialog is closed.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zalneren.logging.Logger;

class HelpDialogClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    HelpDialogClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (Logger.isDebug)
            Logger.debug("BaseActivity", "SHOW_HELP_DLG onClick which=" + which);
        // Both arrays need an entry at every index the dialog can report, or this lookup throws.
        if ("screen".equals(activity.helpTypes[which])) {
            activity.openActivityByClassName(activity.helpSubMenuLinks[which]);
            activity.sendTrackEvent("help_action", "help_quick_start", "open");
        } else {
            String url = activity.helpSubMenuLinks[which];

            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(i);
            } catch (ActivityNotFoundException e) {
                if (Logger.isDebug)
                    Logger.error("BaseActivity", "btn_visit_web.onClick ActivityNotFoundException=" + e.getMessage(), e);
            }

            // Index 1 is tracked as help_faq, and any other non-screen index, such as 2, as
            // help_video.
            String event = which == 1 ? "help_faq" : "help_video";
            activity.sendTrackEvent("help_action", event, "open");
        }
        if(dialog != null) {
            dialog.cancel();
        }
    }
}
