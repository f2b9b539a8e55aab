/*
 * Shared base for the app's activities. It handles theming, one progress dialog, the keyboard
 * listener, ad layout lookups and the current-activity record. The progress dialog is created
 * lazily on the first show and reused after that. Its show and hide calls are posted to the UI
 * thread, so any thread may call them. onResume records this activity with the application, which
 * getCurrentActivity and dismissParentProgress read back. Banner ads and Aesthetic are paused in
 * onPause and resumed in onResume. onDestroy closes the dialog and removes the keyboard listener
 * that registerKeyboardListener added.
 */
package com.norvino.fruits.plus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.afollestad.aesthetic.Aesthetic;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.norvino.fruits.plus.fragments.BasicFragment;
import com.norvino.fruits.plus.utils.AdUtils;
import com.norvino.fruits.plus.utils.DialogHelper;
import com.norvino.fruits.plus.utils.LocaleHelper;
import com.norvino.fruits.plus.views.AdditionalKeyboardView;

/**
 * Base activity with progress dialog, theming and ad layout helpers.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public static long startTime;
    /**
     * Null until showProgress or showLoading first runs; isProgressShowing and
     * dismissProgressDialog both allow for null.
     */
    protected ProgressDialog progressDialog;

    com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * Non-null only while the keyboard listener is registered; it blocks a second registration and
     * is cleared in onDestroy.
     */
    net.yslibrary.android.keyboardvisibilityevent.Unregistrar keyboardUnregistrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Aesthetic is attached before super.onCreate, and that order is kept here.
        Aesthetic.attach(this);
        super.onCreate(savedInstanceState);
    }

    protected void restartApp() {
        // Relaunch the app
        ProcessPhoenix.triggerRebirth(this);
    }

    public Activity getCurrentActivity() {
        // Falls back to this activity when the application has no current activity recorded, for
        // instance before any onResume has run.
        return AppQurApplication.getCurrentActivity() != null ? AppQurApplication.getCurrentActivity() : this;
    }

    protected void initProgressDialog() {
        // Lollipop and newer use the Material light alert theme; older releases use the Holo light
        // theme constant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        }
        progressDialog.setIndeterminate(true);
        // Indeterminate and not cancelable, so the user cannot close it with back; only
        // hideProgress, dismissParentProgress or onDestroy close it.
        progressDialog.setCancelable(false);
    }

    public boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public void showProgress(final String progressMessage) {
        // runOnUiThread runs the call at once on the UI thread and posts it from any other thread.
        this.runOnUiThread(() -> showProgressMessage(progressMessage));
    }

    private void showProgressMessage(String progressMessage) {
        if (progressDialog == null) {
            initProgressDialog();
        }
        // The message is set on every call, so calling again while the dialog shows only changes
        // its text and opens no second dialog.
        progressDialog.setMessage(progressMessage);
        // show() can throw, for instance when the activity's window is no longer valid; the error
        // is logged and not rethrown.
        try {
            if (!isProgressShowing()) {
                progressDialog.show();
            }
        } catch (Exception ex) {
            com.orhanobut.logger.Logger.e(ex, "BaseActivity.showProgress()", ex);
        }
    }

    public void showLoading() {
        this.runOnUiThread(() -> showDefaultLoading());
    }

    private void showDefaultLoading() {
        if (progressDialog == null) {
            initProgressDialog();
        }
        // Same steps as showProgressMessage, but with a fixed message.
        progressDialog.setMessage("Loading...");
        try {
            if (!isProgressShowing()) {
                progressDialog.show();
            }
        } catch (Exception ex) {
            com.orhanobut.logger.Logger.e(ex, "BaseActivity.showProgress()", ex);
        }
    }

    public void dismissParentProgress() {
        try {
            // Hides the dialog of whichever BaseActivity the application reports as current, which
            // need not be this one.
            if (getCurrentActivity() != null && getCurrentActivity() instanceof BaseActivity) {
                ((BaseActivity) getCurrentActivity()).hideProgress();
            }
        } catch (Exception ex) {
            com.orhanobut.logger.Logger.e(ex, ex.getMessage());
        }
    }

    public void hideProgress() {
        // Like showing, dismissal is posted to the UI thread, and it is skipped when no dialog was
        // ever created.
        this.runOnUiThread(this::dismissProgressDialog);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void postDelayed(final Runnable runnable, long delayMs) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the UI thread; the runnable runs there after delayMs milliseconds.
        Handler handler = new Handler();
        handler.postDelayed(runnable, delayMs);
    }

    /**
     * Lets DialogHelper handle the back press first.
     */
    protected boolean isBackPressBlocked() {
        // A true result means a dialog took the back press, and callers such as ScreenActivity
        // then skip the default back handling.
        return DialogHelper.dismissDialog();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with the saved language makes this activity's resources
        // resolve in that locale.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLanguage(newBase));
    }

    @Override
    protected void onPause() {
        // Banner and theming pause before super.onPause, and onResume resumes them after
        // super.onResume, mirroring that order.
        AdUtils.setBannerPaused(this, true);
        Aesthetic.pause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdUtils.setBannerPaused(this, false);
        Aesthetic.resume(this);

        // Makes this the activity that getCurrentActivity and dismissParentProgress on any
        // BaseActivity will find.
        AppQurApplication.getInstance().setCurrentActivity(this);
    }

    /**
     * Subclasses return the BasicFragment shown in their container, or null.
     */
    public abstract BasicFragment getCurrentFragment();

    public void registerKeyboardListener() {
        // Registers only once per activity; further calls do nothing until onDestroy clears the
        // field.
        if (keyboardUnregistrar == null) {
            // Register callback that updates the additional keyboard
            keyboardUnregistrar = net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.registerEventListener(this, this::updateKeyboard);
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is closed before the activity is destroyed, so it does not outlive the
        // activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (keyboardUnregistrar != null) {
            // The listener is unregistered, and the field is cleared so that it no longer refers
            // to the listener.
            keyboardUnregistrar.unregister();
            keyboardUnregistrar = null;
        }

        super.onDestroy();
    }

    void updateKeyboard(boolean show) {
        AdditionalKeyboardView keyboardView = (AdditionalKeyboardView) findViewById(R.id.keyboard);
        // Layouts without an R.id.keyboard view skip the update.
        if (keyboardView == null ) {
            return;
        }
        // Update additional keyboard for the current screen
        keyboardView.updateKeyboard(show, BasicFragment.getCurrentScreen());
    }

    public ViewGroup getTopAdLayout() {
        // findViewById returns null when the layout has no such view, and so does this method.
        return (ViewGroup) findViewById(R.id.adLayoutTop);
    }

    public ViewGroup getBottomAdLayout() {
        return (ViewGroup) findViewById(R.id.adLayoutBottom);
    }

    public com.google.android.gms.ads.InterstitialAd getInterstitialAd() {
        // Only held here; other code sets and reads it through these accessors.
        return interstitialAd;
    }

    public void setInterstitialAd(com.google.android.gms.ads.InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

}
