// Stand-in for the unserved aesthetic library: keeps the theme colours it is given, hands them to
// subscribers (rxjava2 BehaviorSubjects) and paints the current activity's
// action bar (primary) and status bar (status bar colour, else primaryDark).
// As the library's inflation interceptor does, each toolbar that an attached activity inflates starts in the
// primary colour already given (a toolbar set up after resume gets it too).
package com.afollestad.aesthetic;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.ref.WeakReference;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public final class Aesthetic {

    private static Aesthetic instance;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private final BehaviorSubject<Integer> primary = BehaviorSubject.create();
    private final BehaviorSubject<Integer> primaryDark = BehaviorSubject.create();
    private final BehaviorSubject<Integer> accent = BehaviorSubject.create();
    private final BehaviorSubject<Integer> statusBar = BehaviorSubject.create();
    private final BehaviorSubject<Integer> iconTitleActive = BehaviorSubject.create();
    private final BehaviorSubject<Integer> iconTitleInactive = BehaviorSubject.create();
    private final BehaviorSubject<Integer> snackbarActionText = BehaviorSubject.create();

    // values given to the setters, published by apply()
    private Integer pendingPrimary;
    private Integer pendingPrimaryDark;
    private Integer pendingAccent;
    private Integer pendingStatusBar;
    private Integer pendingIconTitleActive;
    private Integer pendingIconTitleInactive;
    private Integer pendingSnackbarActionText;

    private Aesthetic() {
    }

    /** The one instance. */
    public static synchronized Aesthetic get() {
        if (instance == null) {
            instance = new Aesthetic();
        }
        return instance;
    }

    /** Called before super.onCreate; the activity becomes the current one. */
    public static void attach(Activity activity) {
        get();
        currentActivity = new WeakReference<>(activity);
        if (activity instanceof AppCompatActivity) {
            AppCompatDelegate delegate = ((AppCompatActivity) activity).getDelegate();
            LayoutInflaterCompat.setFactory2(activity.getLayoutInflater(), new LayoutInflater.Factory2() {
                @Override
                public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                    if (!Toolbar.class.getName().equals(name)) {
                        return delegate.createView(parent, name, context, attrs);
                    }
                    Toolbar toolbar = new Toolbar(context, attrs);
                    Integer primaryColor = instance.primary.getValue();
                    if (primaryColor != null) {
                        toolbar.setBackgroundColor(primaryColor);
                    }
                    return toolbar;
                }

                @Override
                public View onCreateView(String name, Context context, AttributeSet attrs) {
                    return onCreateView(null, name, context, attrs);
                }
            });
        }
    }

    /** The activity is no longer the current one. */
    public static void pause(Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    /** The activity becomes the current one and gets the colours. */
    public static void resume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        get().applyTo(activity);
    }

    public Aesthetic colorPrimary(int color) {
        pendingPrimary = color;
        return this;
    }

    public Aesthetic colorPrimaryDark(int color) {
        pendingPrimaryDark = color;
        return this;
    }

    public Aesthetic colorAccent(int color) {
        pendingAccent = color;
        return this;
    }

    public Aesthetic colorStatusBar(int color) {
        pendingStatusBar = color;
        return this;
    }

    public Aesthetic colorIconTitleActive(int color) {
        pendingIconTitleActive = color;
        return this;
    }

    public Aesthetic colorIconTitleInactive(int color) {
        pendingIconTitleInactive = color;
        return this;
    }

    public Aesthetic snackbarActionTextColor(int color) {
        pendingSnackbarActionText = color;
        return this;
    }

    /** Publishes the given colours to subscribers and paints the current activity. */
    public void apply() {
        publish(primary, pendingPrimary);
        publish(primaryDark, pendingPrimaryDark);
        publish(accent, pendingAccent);
        publish(statusBar, pendingStatusBar);
        publish(iconTitleActive, pendingIconTitleActive);
        publish(iconTitleInactive, pendingIconTitleInactive);
        publish(snackbarActionText, pendingSnackbarActionText);
        Activity activity = currentActivity.get();
        if (activity != null) {
            applyTo(activity);
        }
    }

    /** The accent colour, now and on every change. */
    public Observable<Integer> colorAccent() {
        return accent;
    }

    /** The primary colour, now and on every change. */
    public Observable<Integer> colorPrimary() {
        return primary;
    }

    private static void publish(BehaviorSubject<Integer> subject, Integer value) {
        if (value != null && !value.equals(subject.getValue())) {
            subject.onNext(value);
        }
    }

    private void applyTo(Activity activity) {
        Integer statusBarColor = statusBar.hasValue() ? statusBar.getValue() : primaryDark.getValue();
        if (statusBarColor != null && Build.VERSION.SDK_INT >= 21 && activity.getWindow() != null) {
            activity.getWindow().setStatusBarColor(statusBarColor);
        }
        Integer primaryColor = primary.getValue();
        if (primaryColor != null && activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(primaryColor));
            }
        }
    }
}
