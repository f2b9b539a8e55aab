package com.norvino.fruits.plus;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.norvino.fruits.plus.models.Action;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.Screen;
import com.norvino.fruits.plus.utils.ActionResultHandler;
import com.norvino.fruits.plus.utils.LocaleHelper;

/**
 * Loads the App model in the background and then applies its default screen; shake handling is
 * started first.
 */
public class MainActivity extends BaseMainActivity {

    com.squareup.seismic.ShakeDetector shaker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The start screen is applied anew after loading, so no fragments are restored under it
        // (after a language switch recreates the activity, for example).
        super.onCreate(null);
        // Started before loading so shaking works even when loading fails; the failure path tells
        // the user to shake.
        startShakeDetection();
        startAppLoading();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker, so
     * loading never blocks the UI.
     */
    void startAppLoading() {
        AsyncTask<Void, Void, App> task = new AsyncTask<Void, Void, App>() {

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected App doInBackground(Void... params) {
                return loadApp();
            }

            @Override
            protected void onPostExecute(App app) {
                handleApp(app);
            }

            // The database must be ready before App.get() is read. Any exception becomes null,
            // which handleApp treats as a failed load.
            protected App loadApp() {
                try {
                    AppQurApplication
                            .getDatabaseHelper();
                    return App.get();
                } catch (Exception e) {
                    return null;
                }
            }

            // A null app opens PreviewMainActivity with SHAKED set instead of a screen. Otherwise
            // a missing default screen restarts the process.
            protected void handleApp(App app) {
                if (app == null) {
                    com.orhanobut.logger.Logger.d("App.get() is null. Please check it again.");
                    ToastUtils.showLong(R.string.shake_your_phone);
                    hideProgress();
                    startActivity(new Intent(MainActivity.this, PreviewMainActivity.class).putExtra("SHAKED", true));
                } else {
                    Screen firstScreen = App.get().defaultScreen();
                    if (firstScreen == null) {
                        // No default screen, relaunch the app
                        restartApp();
                    } else {
                        // Save single language selection
                        if (App.get().getLanguages().size() == 1) {
                            // With exactly one language there is no choice to make, so it is
                            // saved; BaseActivity.attachBaseContext applies the saved language to
                            // later activities.
                            LocaleHelper.saveLanguage(App.get().getLanguages().get(0), getApplicationContext());
                        }
                        hideProgress();
                        applyScreen(firstScreen);
                        // The updater check starts only after the first screen has been applied.
                        setupUpdater();
                    }
                }
            }
        };
        task.execute();
    }

    public void startShakeDetection() {
        SensorManager sensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        shaker = new com.squareup.seismic.ShakeDetector(this::onShake);
        shaker.start(sensorMgr);
    }

    @Override
    public void onDestroy() {
        // Shaking is listened to for this activity's lifetime.
        shaker.stop();
        super.onDestroy();
    }

    /**
     * Shake callback. Outside the preview app it does nothing while no App is loaded.
     */
    private void onShake() {
        if (AppHelper.isPreviewApp()) {
            // Open preview main screen
            startActivity(new Intent(this, PreviewMainActivity.class).putExtra("SHAKED", true));
        } else if (App.get() != null && App.get().isScannerOnShake()) {
            // Open scanner
            ActionResultHandler.handleAction(Action.qrCode());
        }
    }

    /**
     * Blank updater means no check. "GOOGLE_PLAY" in any case uses the store. A URL ending in
     * "xml" (case-sensitive) is read as XML, and any other URL as JSON. Other values are ignored.
     */
    private void setupUpdater() {
        // Lets handle updater only
        String updater = App.get().getUpdater();
        if (updater == null || updater.trim().length() == 0) {
            return;
        }

        // Init updater based on different updater
        if ("GOOGLE_PLAY".equalsIgnoreCase(updater)) {
            new com.github.javiersantos.appupdater.AppUpdater(this).setUpdateFrom(UpdateFrom.GOOGLE_PLAY).start();
        } else if (RegexUtils.isURL(updater)) {
            if (updater.endsWith("xml")) {
                new com.github.javiersantos.appupdater.AppUpdater(this).setUpdateFrom(UpdateFrom.XML).setUpdateXML(updater).start();
            } else {
                new com.github.javiersantos.appupdater.AppUpdater(this).setUpdateFrom(UpdateFrom.JSON).setUpdateJSON(updater).start();
            }
        }
    }

}
