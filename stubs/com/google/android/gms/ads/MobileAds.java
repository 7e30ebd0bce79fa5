// Stand-in for Google Mobile Ads (play-services-ads): the ad network is not reached here, so initialize has nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
