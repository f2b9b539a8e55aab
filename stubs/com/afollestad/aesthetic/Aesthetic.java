// Stand-in for the unserved aesthetic library: keeps the theme colours it is given, hands them to
// subscribers (rxjava2 BehaviorSubjects wrapped in ColorObservable) and paints the current activity's
// action bar (primary) and status bar (status bar colour, else primaryDark).
//
// Setters keep the callers' names: a primary, b primaryDark, c accent, d status bar, e active icon/title,
// f inactive icon/title, g secondary accent; w() applies them. Getters: d() the accent colour, f() the
// primary colour. Statics: a(Activity) attach (before super.onCreate), b(Activity) pause, c(Activity) resume.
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
    private final BehaviorSubject<Integer> secondaryAccent = BehaviorSubject.create();

    // values given to the setters, published by w()
    private Integer pendingPrimary;
    private Integer pendingPrimaryDark;
    private Integer pendingAccent;
    private Integer pendingStatusBar;
    private Integer pendingIconTitleActive;
    private Integer pendingIconTitleInactive;
    private Integer pendingSecondaryAccent;

    private Aesthetic() {
    }

    /** The one instance (get). */
    public static synchronized Aesthetic a() {
        if (instance == null) {
            instance = new Aesthetic();
        }
        return instance;
    }

    /** attach: called before super.onCreate; the activity becomes the current one. */
    public static void a(Activity activity) {
        a();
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

    /** pause: the activity is no longer the current one. */
    public static void b(Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    /** resume: the activity becomes the current one and gets the colours. */
    public static void c(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        a().applyTo(activity);
    }

    /** colorPrimary */
    public Aesthetic a(int color) {
        pendingPrimary = color;
        return this;
    }

    /** colorPrimaryDark */
    public Aesthetic b(int color) {
        pendingPrimaryDark = color;
        return this;
    }

    /** colorAccent */
    public Aesthetic c(int color) {
        pendingAccent = color;
        return this;
    }

    /** colorStatusBar */
    public Aesthetic d(int color) {
        pendingStatusBar = color;
        return this;
    }

    /** colour of active icons and titles */
    public Aesthetic e(int color) {
        pendingIconTitleActive = color;
        return this;
    }

    /** colour of inactive icons and titles */
    public Aesthetic f(int color) {
        pendingIconTitleInactive = color;
        return this;
    }

    /** secondary accent colour */
    public Aesthetic g(int color) {
        pendingSecondaryAccent = color;
        return this;
    }

    /** apply: publishes the given colours to subscribers and paints the current activity. */
    public void w() {
        publish(primary, pendingPrimary);
        publish(primaryDark, pendingPrimaryDark);
        publish(accent, pendingAccent);
        publish(statusBar, pendingStatusBar);
        publish(iconTitleActive, pendingIconTitleActive);
        publish(iconTitleInactive, pendingIconTitleInactive);
        publish(secondaryAccent, pendingSecondaryAccent);
        Activity activity = currentActivity.get();
        if (activity != null) {
            applyTo(activity);
        }
    }

    /** The accent colour, now and on every change. */
    public ColorObservable d() {
        return new ColorObservable(accent);
    }

    /** The primary colour, now and on every change. */
    public ColorObservable f() {
        return new ColorObservable(primary);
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
