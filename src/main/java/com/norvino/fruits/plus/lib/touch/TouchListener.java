package com.norvino.fruits.plus.lib.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Runs an action when a touch on the view ends (ACTION_UP). The touch is consumed from
 * ACTION_DOWN on, so the view receives the rest of the gesture.
 */
public class TouchListener implements View.OnTouchListener {

    public interface OnTouchAction {
        void onTouch(View v);
    }

    private final OnTouchAction action;

    public TouchListener(OnTouchAction action) {
        this.action = action;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                action.onTouch(v);
                return true;
            default:
                return false;
        }
    }
}
