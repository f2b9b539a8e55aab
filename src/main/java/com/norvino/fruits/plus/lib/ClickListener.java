package com.norvino.fruits.plus.lib;

import android.view.View;

/**
 * Click listener whose subclasses only implement onViewClick.
 */
public abstract class ClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
