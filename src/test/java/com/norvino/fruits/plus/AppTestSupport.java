package com.norvino.fruits.plus;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.AbstractDrawerItem;
import com.mikepenz.materialdrawer.model.BaseDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.norvino.fruits.plus.models.NodeItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the app's start from its launcher intent, idling, drawer taps, texts and views on screen, touches, toasts, static fields. */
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

    /** The item of {@code list} that shows {@code text}. */
    public static View childWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no item " + text + " in " + texts(list));
    }

    /** The first TextView under {@code view} (itself included) whose text is {@code text}, or null. */
    public static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** All views of {@code type} under {@code view} (itself included), in layout order. */
    public static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
        }
        return out;
    }

    /** Touches {@code view} (which must exist) as a finger does: down, then up 10 ms later; then idles. */
    public static void touch(View view) {
        assertNotNull(view);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** Texts of the latest toast's view; empty when no toast was shown. */
    public static List<String> toastTexts() {
        return ShadowToast.getLatestToast() == null ? new ArrayList<>() : texts(ShadowToast.getLatestToast().getView());
    }

    /** Ids of the nodes. */
    public static Set<String> ids(List<NodeItem> nodes) {
        Set<String> ids = new HashSet<>();
        for (NodeItem node : nodes) ids.add(node.getId());
        return ids;
    }

    /** Sets the static field {@code name} of {@code type} (private ones too) to {@code value}. */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
