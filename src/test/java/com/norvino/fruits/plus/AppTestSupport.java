package com.norvino.fruits.plus;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.AbstractDrawerItem;
import com.mikepenz.materialdrawer.model.BaseDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the app's start from its launcher intent, idling, drawer taps, texts on screen. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the app as the launcher does and waits until the first screen is applied. */
    public static MainActivity startApp() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper (and waits for AsyncTask threads) until nothing is left to do. */
    public static void idle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets delayed work (postDelayed) run, then idles. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        idle();
    }

    /** Taps the item labelled {@code label} of a drawer (children of expandable items included). */
    public static void tapDrawerItem(BaseMainActivity activity, Drawer drawer, String label) {
        IDrawerItem item = findDrawerItem(drawer.getDrawerItems(), label);
        if (item == null) throw new AssertionError("no drawer item " + label);
        activity.onItemClick(null, 0, item);
        idle();
    }

    private static IDrawerItem findDrawerItem(List<IDrawerItem> items, String label) {
        if (items == null) return null;
        for (IDrawerItem item : items) {
            if (item instanceof BaseDrawerItem && ((BaseDrawerItem) item).getName() != null
                    && label.equals(String.valueOf(((BaseDrawerItem) item).getName().getText()))) {
                return item;
            }
            if (item instanceof AbstractDrawerItem) {
                IDrawerItem child = findDrawerItem(((AbstractDrawerItem) item).getSubItems(), label);
                if (child != null) return child;
            }
        }
        return null;
    }

    /** The fragment in the main container. */
    public static Fragment currentFragment(BaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Texts of the visible TextViews under {@code view}, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
