// Stand-in for the unserved play-services-analytics library: hands out in-app Trackers; nothing leaves the app.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The configuration resource id is only remembered. */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
