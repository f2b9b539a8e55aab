// Stand-in for the unserved play-services-ads library: a full-screen ad that is never loaded.
// loadAd reports "no fill" to the AdListener; isLoaded is always false, so show() is never reached.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.reportNoFill(adListener);
    }

    /** Never true here. */
    public boolean isLoaded() {
        return false;
    }

    /** Nothing to show. */
    public void show() {
    }
}
