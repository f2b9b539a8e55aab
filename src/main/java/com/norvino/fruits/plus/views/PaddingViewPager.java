package com.norvino.fruits.plus.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that lets the neighbouring pages show at its sides. The page margin set by the caller
 * becomes the side padding; pages are drawn into the padding, half the margin apart.
 */
public class PaddingViewPager extends ViewPager {

    public PaddingViewPager(Context context) {
        super(context);
        setClipToPadding(false);
    }

    public PaddingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
    }

    @Override
    public void setPageMargin(int marginPixels) {
        setPadding(marginPixels, getPaddingTop(), marginPixels, getPaddingBottom());
        super.setPageMargin(marginPixels / 2);
    }
}
