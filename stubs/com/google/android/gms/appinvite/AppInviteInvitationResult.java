// Stand-in for Google App Invites (play-services-appinvite): the result of looking for an invitation, with the intent that carries it.
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Result;

public interface AppInviteInvitationResult extends Result {

    Intent getInvitationIntent();
}
