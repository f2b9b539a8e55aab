package com.norvino.fruits.plus.fragments.common;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.norvino.fruits.plus.AppQurApplication;

/** The favourite hearts drawn on node cards and table rows (the toolbar colours FavoriteHelper's own pair white). */
public class DefaultIcons {

    public static final Drawable favoriteOnIcon = new IconicsDrawable(AppQurApplication.getInstance()).icon(GoogleMaterial.Icon.gmd_favorite).sizeDp(22).color(Color.RED);
    public static final Drawable favoriteOffIcon = new IconicsDrawable(AppQurApplication.getInstance()).icon(GoogleMaterial.Icon.gmd_favorite_border).sizeDp(22).color(Color.DKGRAY);
}
