/*
 * Implements press-back-twice-to-exit. The first press shows a toast and records the time, and a
 * second press within 1.5 seconds finishes the activity, using a transition on Lollipop and later.
 * A null message skips the toast and exits on the first press.
 */
package com.norvino.fruits.plus.utils;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.models.App;

public class BackExitHelper {
    private static long lastBackPressTime;

    private static boolean isBackPressedRecently(){
        // The timestamp is static, so the window spans activities, and before any press it is 0,
        // so the check fails. Example: presses at 10000 and 11200 ms differ by 1200, which is
        // under 1500, so the second press exits.
        return System.currentTimeMillis() - lastBackPressTime < 1500;
    }

    public static void handleBackExit(Activity activity){
        String backExitMessage;
        try {
            backExitMessage = ThemeUtils.translate(App.get().getBackExitMessage(), App.get().getBackExitMessages());
        } catch (Exception e){
            backExitMessage = AppQurApplication.getInstance().getResources().getString(R.string.press_again_to_exit);
        }
        if (backExitMessage==null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.finishAfterTransition();
            } else {
                activity.finish();
            }
        } else if (isBackPressedRecently()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.finishAfterTransition();
            } else {
                activity.finish();
            }
        } else {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(activity, AppHelper.isBlankString(backExitMessage) ? activity.getResources().getString(R.string.press_again_to_exit) : backExitMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
