/*
 * Shows a row of symbol buttons while the soft keyboard is open, one button per character of the
 * screen's symbol string. A tap appends that symbol to the focused EditText of the current
 * activity, and a long press appends it in the other letter case. Each updateKeyboard call first
 * clears the previous row, so a call with the keyboard closed just removes it. A row wider than
 * the screen is wrapped in a horizontal scroll view.
 */
package com.norvino.fruits.plus.views;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.orhanobut.logger.Logger;
import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.models.Screen;

public class AdditionalKeyboardView extends RelativeLayout {

    public AdditionalKeyboardView(Context context) {
        super(context);
    }

    public AdditionalKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdditionalKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Nothing is shown when the keyboard is closed, there is no current activity, the screen is
     * null, its keyboard flag is off or its symbol string is blank.
     */
    public void updateKeyboard(boolean isOpen, Screen screen) {
        Logger.d("keyboard is open?" + isOpen);
        if (getChildCount() > 0) {
            removeAllViews();
        }
        if (!isOpen) {
            return;
        }
        AppCompatActivity activity = AppQurApplication.getCurrentActivity();
        if (activity == null || screen == null
                || !screen.isAdditionalKeyboard() || AppHelper.isBlankString(screen.getAdditionalKeyboardSymbols())) {
            return;
        }
        // Resize mode makes the window shrink for the keyboard instead of panning it.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //创建　LinearLayout 水平方向布局
        final LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL); //布局方向为水平方向
        linearLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(rlLayoutParams);

        // Each char becomes one button, so "@#$" gives three buttons.
        for (int i = 0; i < screen.getAdditionalKeyboardSymbols().length(); i++) {
            String symbol = String.valueOf(screen.getAdditionalKeyboardSymbols().charAt(i));
            AppCompatButton button = new AppCompatButton(getContext());
            button.setAllCaps(false);
            button.setText(symbol);
            button.setTextSize(18);
            // Each button is 45 dp wide with 18 sp text, and its height wraps the text.
            RelativeLayout.LayoutParams layoutParams = new LayoutParams(SizeUtils.dp2px(45), ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.addView(button, i, layoutParams);
            // Both listeners hold the activity captured when the row was built, and look up its
            // focused view only at tap time.
            button.setOnClickListener(v -> appendSymbol(activity, symbol, v));
            button.setOnLongClickListener(v -> appendOtherCase(activity, symbol, v));
        }

        // Example: 10 buttons of 45 dp at density 2 measure 900 px, and 900 + 100 > 720 px screen
        // width, so the row goes into a scroll view. A narrower row is added directly.
        final View addingView = SizeUtils.getMeasuredWidth(linearLayout) + 100 > ScreenUtils.getScreenWidth()
                ? new HorizontalScrollView(getContext())
                : linearLayout;
        if (addingView instanceof HorizontalScrollView) {
            ((HorizontalScrollView) addingView).setHorizontalScrollBarEnabled(true);
            ((HorizontalScrollView) addingView).setVerticalScrollBarEnabled(true);
            ((HorizontalScrollView) addingView).addView(linearLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        addView(addingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * A tap does nothing unless the focused view is an EditText.
     */
    private static void appendSymbol(AppCompatActivity activity, String letter, View view) {
        View v = activity.getCurrentFocus();
        if (!(v instanceof EditText)) return;
        ((EditText) v).append(letter);
    }

    /**
     * Returns true, consuming the long press, only when text was appended. "a" appends "A" and "A"
     * appends "a". A symbol such as "@" is not upper case, so toUpperCase appends "@" unchanged.
     */
    private static boolean appendOtherCase(AppCompatActivity activity, String letter, View view) {
        View v = activity.getCurrentFocus();
        if (!(v instanceof EditText)) return false;
        if (Character.isUpperCase(letter.charAt(0))) {
            ((EditText) v).append(letter.toLowerCase());
        } else {
            ((EditText) v).append(letter.toUpperCase());
        }
        return true;
    }
}
