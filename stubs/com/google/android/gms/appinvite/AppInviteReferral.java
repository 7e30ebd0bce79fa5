// Stand-in for Google App Invites (play-services-appinvite): reads the deep link (the intent's data) and the invitation id (extra "invitation_id") of an invitation intent.
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteReferral {

    private AppInviteReferral() {
    }

    public static String getDeepLink(Intent intent) {
        return intent == null ? null : intent.getDataString();
    }

    public static String getInvitationId(Intent intent) {
        return intent == null ? null : intent.getStringExtra("invitation_id");
    }
}
