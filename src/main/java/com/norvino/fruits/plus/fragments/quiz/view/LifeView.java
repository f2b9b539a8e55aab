/*
 * Shows a row of heart icons counting down the wrong answers a quiz item allows, and calls a
 * TimeoutListener when they run out. bind reads the allowance from the NodeItem, sets both
 * counters to it and adds one filled heart per life. Each loseLife call then empties hearts from
 * the left and notifies the listener once no lives remain.
 */
package com.norvino.fruits.plus.fragments.quiz.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class LifeView extends LinearLayout {
    /**
     * Both heart drawables are built once from the application instance and shared by every
     * LifeView and every heart ImageView.
     */
    public static final Drawable emptyHeart = new IconicsDrawable(AppQurApplication.getInstance())
            .icon(GoogleMaterial.Icon.gmd_favorite_border)
            .sizeDp(22)
            .paddingDp(2)
            .color(ThemeUtils.tintColor);
    public static final Drawable filledHeart = new IconicsDrawable(AppQurApplication.getInstance())
            .icon(GoogleMaterial.Icon.gmd_favorite)
            .sizeDp(22)
            .paddingDp(2)
            .color(ThemeUtils.tintColor);
    List<ImageView> hearts;
    TimeoutListener listener;
    NodeItem item;
    int lives;
    int maxLives;

    public LifeView(Context context) {
        this(context, null, 0);
    }

    public LifeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setPadding(0, 0, SizeUtils.dp2px(10), 0);
    }

    public void bind(NodeItem item, TimeoutListener listener) {
        this.listener = listener;
        this.item = item;
        this.lives = item.getAcceptableWrongAnswer();
        this.maxLives = lives;

        this.hearts = new ArrayList<>();
        addHearts();
    }

    /**
     * Each heart is inserted at index i, so the hearts sit ahead of any children already in the
     * layout and hearts.get(i) is child i.
     */
    void addHearts() {
        for (int i = 0; i < maxLives; i++) {
            ImageView heartView = new ImageView(getContext());
            heartView.setImageDrawable(filledHeart);
            hearts.add(heartView);
            addView(heartView, i);
        }
    }

    public void loseLife() {
        lives = lives - 1;
        // Below zero the hearts are already all empty, so each further call only notifies again;
        // with an allowance of 0 the first call lands here.
        if (lives < 0) {
            //if we've lost all our lives notify listener
            notifyListener();
            return;
        }
        //otherwise change the heart to empty
        for (int i = 0; i < maxLives - lives; i++) {
            hearts.get(i).setImageDrawable(emptyHeart);
        }
        if (lives == 0) {
            notifyListener();
        }
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onFinished();
        }
    }
}
