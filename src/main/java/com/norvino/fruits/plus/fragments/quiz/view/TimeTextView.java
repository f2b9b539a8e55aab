/*
 * Countdown label for a timed quiz: start shows the remaining time as mm:ss or hh:mm:ss with an
 * alarm icon and ticks once a second on a Handler. Each tick redraws the text and reschedules
 * itself until the count reaches zero, then calls the TimeoutListener; cancel drops any pending
 * tick.
 */
package com.norvino.fruits.plus.fragments.quiz.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;

import com.blankj.utilcode.util.SizeUtils;
import com.orhanobut.logger.Logger;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.norvino.fruits.plus.utils.ThemeUtils;

public class TimeTextView extends AppCompatTextView {

    int remainingSeconds;
    int totalSeconds;
    /**
     * Bound to the looper of the thread that creates the view, so every tick runs on that thread.
     */
    Handler handler = new Handler();
    TimeoutListener listener;

    public TimeTextView(Context context) {
        super(context);
    }

    public void start(int seconds, TimeoutListener listener) {
        this.listener = listener;
        this.totalSeconds = seconds;
        this.remainingSeconds = seconds;

        setTag(":aesthetic_ignore");

        //start ticking
        tick();

        //text styling
        setTextColor(ThemeUtils.tintColor);
        setTextSize(18);

        //add the time icon
        Drawable drawable = new IconicsDrawable(getContext())
                .icon(GoogleMaterial.Icon.gmd_alarm)
                .sizeDp(20)
                .paddingDp(2)
                .color(ThemeUtils.tintColor);
        setCompoundDrawables(drawable, null, null, null);

        setPadding(0, 0, SizeUtils.dp2px(10), 0);
    }

    public void tick() {
        try {
            updateText();
            handler.postDelayed(this::onTick, 1000);
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
        }
    }

    private void onTick() {
        // Checked before decrementing, so start(2) shows 00:02, 00:01, 00:00 and notifies one
        // second after 00:00 appears; start(0) notifies after one second.
        if (remainingSeconds <= 0) {
            notifyListener();
            return;
        }
        remainingSeconds -= 1;
        tick();
    }

    void updateText() {
        setText(formatTime(remainingSeconds));
    }

    /**
     * Hours are unbounded and shown only when non-zero: 3725 gives " 01:02:05 " and 125 gives "
     * 02:05 ", each with a space on both sides.
     */
    public static String formatTime(int timeInSeconds) {
        int sec = timeInSeconds % 60;
        int min = (timeInSeconds / 60) % 60;
        int hours = (timeInSeconds / 3600);

        String hourStr = "";
        if (hours == 0) {
            hourStr = "";
        } else {
            hourStr = hours > 9 ? "" : "0";
            hourStr += (hours + ":");
        }
        String minuteStr = min > 9 ? "" : "0";
        minuteStr += min + ":";

        String secondStr = sec > 9 ? "" : "0";
        secondStr += sec;

        return " " + hourStr + minuteStr + secondStr + " ";
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onFinished();
        }
    }

    public void cancel() {
        // Clears every pending onTick, so no further tick or listener call follows.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        listener = null;
    }

}
