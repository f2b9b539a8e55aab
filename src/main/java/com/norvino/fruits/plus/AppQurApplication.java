/*
 * Application object that works as a process-wide service locator. onCreate stores the single
 * instance and starts analytics and logging, and static getters then lazily create the analytics
 * tracker, TinyDB store and database helper on that instance. It also tracks the foreground
 * activity through a weak reference set with setCurrentActivity. That activity is then used to
 * switch language, return to the main screen or restart the process.
 */
package com.norvino.fruits.plus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatActivity;

import com.blankj.utilcode.util.Utils;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.norvino.fruits.plus.utils.LocaleHelper;

import java.lang.ref.WeakReference;

public class AppQurApplication extends MultiDexApplication {

    public static final com.google.gson.Gson gson = new com.google.gson.Gson();

    /**
     * Set in onCreate, and every static accessor below dereferences it, so none of them may be
     * called before onCreate runs; getInstance returns null until then.
     */
    private static volatile AppQurApplication instance = null;
    public static AppQurApplication getInstance() { return instance; }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
        analytics = GoogleAnalytics.getInstance(this);

        Logger.addLogAdapter(new AndroidLogAdapter());
    }

    private static GoogleAnalytics analytics;
    private static Tracker tracker;

    public static synchronized Tracker getTracker() {
        // Created on the first call from the analytics set in onCreate, so calling this earlier
        // throws a NullPointerException; synchronized stops two threads from creating separate
        // trackers.
        if (tracker == null) tracker = analytics.newTracker(R.xml.global_tracker);
        return tracker;
    }

    /**
     * Runs before onCreate; wrapping the base context here gives the whole application its saved
     * language from the start.
     */
    @Override protected void attachBaseContext(Context base) {
        Logger.d("********************attachBaseContext()**********************");
        super.attachBaseContext(LocaleHelper.wrapWithSavedLanguage(base));
    }

    public static com.mukesh.tinydb.TinyDB getTinyDb() {
        return getTinyDb(getInstance());
    }

    com.mukesh.tinydb.TinyDB tinyDb;
    public static com.mukesh.tinydb.TinyDB getTinyDb(Context context) {
        // Created once and cached on the instance, so the context passed on any later call is
        // ignored.
        if (AppQurApplication.getInstance().tinyDb == null) {
            AppQurApplication.getInstance().tinyDb = new com.mukesh.tinydb.TinyDB(context);
        }
        return AppQurApplication.getInstance().tinyDb;
    }

    /**
     * Weak so that remembering the current activity does not keep a destroyed activity in memory.
     */
    WeakReference<AppCompatActivity> activityRef;

    public static AppCompatActivity getCurrentActivity() {
        return getInstance().activityRef == null ? null : getInstance().activityRef.get();
    }
    public void setCurrentActivity(AppCompatActivity activity) {
        // Passing null clears the reference, after which getCurrentActivity returns null.
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        }
        else {
            activityRef = null;
        }
    }


    public static BaseActivity getBaseActivity() {
        try {
            // Casting null yields null, while an activity of another type throws
            // ClassCastException, which is caught so the caller gets null instead.
            return (BaseActivity)getCurrentActivity();
        }
        catch (Exception ex) {
            return null;
        }
    }

    public static BaseMainActivity getDrawerActivity() {
        try {
            // Same rule as getBaseActivity, for BaseMainActivity.
            return (BaseMainActivity)getCurrentActivity();
        }
        catch (Exception ex) {
            return null;
        }
    }

    public static void restartApp() {
        // Restarts the process from the current activity; if that throws, it retries from the
        // application context and only logs a second failure.
        try { ProcessPhoenix.triggerRebirth(getCurrentActivity());
        }
        catch (Exception e) {
            Logger.e(e, e.getMessage());
            try { ProcessPhoenix.triggerRebirth(getInstance()); }
            catch (Exception rebirthError) { Logger.e(rebirthError, rebirthError.getMessage()); }
        }
    }

    /**
     * Applies the saved language (see LocaleHelper.saveLanguage) to the application's resources and
     * the default locale, then recreates the current activity so its texts are drawn again in that
     * language.
     */
    public static void applyLanguage() {
        LocaleHelper.wrapWithSavedLanguage(getInstance());
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.recreate();
        }
    }

    public static void returnToMain() {
        try {
            // Calls finish on whatever getCurrentActivity returns, at most ten times, stopping as
            // soon as it returns null.
            for (int i = 0; i < 10; i++) {
                Activity curActivity = AppQurApplication.getCurrentActivity();
                if (curActivity == null) break;
                else curActivity.finish();
            }
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context rather than from an activity.
            AppQurApplication.getInstance().startActivity(new Intent(AppQurApplication.getInstance(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        catch (Exception e) {
            // Any failure falls back to restarting the whole process.
            Logger.e(e, e.getMessage());
            try { ProcessPhoenix.triggerRebirth(getInstance()); }
            catch (Exception rebirthError) { Logger.e(rebirthError, rebirthError.getMessage()); }
        }
    }

    public static DatabaseHelper getDatabaseHelper() {
        // Built once: the database is prepared and then opened, each step logging its own
        // exception, so a helper is returned even when either step failed.
        if (AppQurApplication.getInstance().databaseHelper == null) {
            AppQurApplication.getInstance().databaseHelper = new DatabaseHelper(AppQurApplication.getInstance());
            try { AppQurApplication.getInstance().databaseHelper.prepareDatabase(); }
            catch (Exception e) { Logger.e(e, e.getMessage()); }
            try { AppQurApplication.getInstance().databaseHelper.openDatabase(); }
            catch (Exception e) { Logger.e(e, e.getMessage()); }
        }
        return AppQurApplication.getInstance().databaseHelper;
    }
    DatabaseHelper databaseHelper;
}
