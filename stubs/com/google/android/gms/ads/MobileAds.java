// Stand-in for the unserved play-services-ads library: no ad network here; initialize does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    /** Does nothing: no ads are ever loaded by this stand-in. */
    public static void initialize(Context context, String applicationId) {
    }
}
