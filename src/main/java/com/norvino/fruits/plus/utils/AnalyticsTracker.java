package com.norvino.fruits.plus.utils;

import android.util.Log;

import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.fragments.BasicFragment;
import com.norvino.fruits.plus.models.App;

public class AnalyticsTracker {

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

        String screenName = null;
        if (screen.getScreen() != null) {
            screenName = screen.getScreen().getName();
        } else {
            screenName = screen.getFragmentTag();
        }

        try {
            // Set screen name.
            AppQurApplication.getTracker().a("Screen~" + screenName);

            // Send a screen view.
            AppQurApplication.getTracker().a(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().a());
            trackEvent("Screen", screenName);
        } catch (Exception e) {
            Log.i("", "screen", e);
        }
    }

    public synchronized static void trackEvent(String category, String action) {
        if(isAnalyticsDisabled())
            return;

        try {
            AppQurApplication.getTracker().a(new com.google.android.gms.analytics.HitBuilders.EventBuilder().a(category).b(action).a());
        } catch (Exception e) {
            Log.i("", "event()", e);
        }
    }

    public synchronized static void trackEvent(String category, String action, String label) {
        try {
            if(isAnalyticsDisabled())
                return;

            AppQurApplication.getTracker().a(new com.google.android.gms.analytics.HitBuilders.EventBuilder().a(category).b(action).c(label).a());
        } catch (Exception e) {
            Log.i("", "event()", e);
        }
    }

    public synchronized static void trackError(String key, Throwable e) {
        try {
            if(isAnalyticsDisabled())
                return;

            AppQurApplication.getTracker().a(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().a(key + " : " + e.getMessage()).a());
        } catch (Exception ex) {
            Log.i("", "error()", ex);
        }
    }
}
