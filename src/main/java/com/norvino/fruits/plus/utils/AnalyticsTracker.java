/*
 * Sends screen views, events and exceptions to the analytics tracker that AppQurApplication holds,
 * through static methods synchronized on the class. Each method first asks isAnalyticsDisabled and
 * returns at once when it answers true. A screen view is also sent a second time as an event with
 * category "Screen". Exceptions raised while building or sending a hit are caught and logged at
 * info level rather than passed to the caller.
 */
package com.norvino.fruits.plus.utils;

import android.util.Log;

import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.fragments.BasicFragment;
import com.norvino.fruits.plus.models.App;

public class AnalyticsTracker {

    /**
     * Tracking is off only when this is not the preview app and getGanalytics() is blank, so the
     * preview app always tracks.
     */
    private static boolean isAnalyticsDisabled() {
        if(!AppHelper.isPreviewApp() && AppHelper.isBlankString(App.get().getGanalytics())) {
            return true;
        }
        return false;
    }

    public synchronized static void trackScreen(BasicFragment screen) {
        if (screen == null)
            return;

        if(isAnalyticsDisabled())
            return;

        // The Screen's name is preferred, and a fragment without a Screen falls back to its tag.
        // Example: name "Home" gives screen name "Screen~Home" and an event with category "Screen"
        // and action "Home".
        String screenName = null;
        if (screen.getScreen() != null) {
            screenName = screen.getScreen().getName();
        } else {
            screenName = screen.getFragmentTag();
        }

        try {
            // Set screen name.
            AppQurApplication.getTracker().setScreenName("Screen~" + screenName);

            // Send a screen view.
            AppQurApplication.getTracker().send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
            trackEvent("Screen", screenName);
        } catch (Exception e) {
            Log.i("", "screen", e);
        }
    }

    public synchronized static void trackEvent(String category, String action) {
        if(isAnalyticsDisabled())
            return;

        try {
            AppQurApplication.getTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
        } catch (Exception e) {
            Log.i("", "event()", e);
        }
    }

    public synchronized static void trackEvent(String category, String action, String label) {
        try {
            if(isAnalyticsDisabled())
                return;

            AppQurApplication.getTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        } catch (Exception e) {
            Log.i("", "event()", e);
        }
    }

    public synchronized static void trackError(String key, Throwable e) {
        try {
            if(isAnalyticsDisabled())
                return;

            // The description joins key and message: key "load" with message "timeout" gives "load
            // : timeout".
            AppQurApplication.getTracker().send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setDescription(key + " : " + e.getMessage()).build());
        } catch (Exception ex) {
            Log.i("", "error()", ex);
        }
    }
}
