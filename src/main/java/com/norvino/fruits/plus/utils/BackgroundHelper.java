/*
 * Applies an ImageSimple model, which holds either a color string or an image file, to a view. The
 * setter depends on the kind of view: a card background color, an ImageView drawable, or a plain
 * view background. A null model or view leaves the view untouched. So does a model whose type has
 * no matching non-null value.
 */
package com.norvino.fruits.plus.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;

import com.norvino.fruits.plus.models.ImageSimple;

public class BackgroundHelper {

    static public void applyBackground(ImageSimple model, View view){
        if (model==null || view == null) return;
        // CardView and ImageView go to their own helpers, so the plain-view branches below never
        // run for them.
        if (view instanceof CardView){
            applyCardBackground(model, (CardView) view);
        } else if (view instanceof ImageView){
            applyImage(model, (ImageView) view);
        } else if (ImageSimple.Type.COLOR ==  model.getType() && model.getColor()!=null) {
            // Color.parseColor throws IllegalArgumentException on a malformed string, and nothing
            // in this method catches it.
            view.setBackgroundColor(Color.parseColor(model.getColor()));
        } else if (ImageSimple.Type.IMAGE_SIMPLE ==  model.getType() && model.getImage()!=null) {
            view.setBackground(ImageLoader.loadFileDrawable(model.getImage()));
        }
    }

    static public void applyCardBackground(ImageSimple model, CardView cardView){
        if (model==null || cardView == null) return;
        if (ImageSimple.Type.COLOR ==  model.getType() && model.getColor()!=null) {
            cardView.setCardBackgroundColor(Color.parseColor(model.getColor()));
        } else if (ImageSimple.Type.IMAGE_SIMPLE ==  model.getType() && model.getImage()!=null) {
            cardView.setBackground(ImageLoader.loadFileDrawable(model.getImage()));
        }
    }

    static public void applyImage(ImageSimple model, ImageView imageView){
        if (model==null || imageView == null) return;
        if (ImageSimple.Type.COLOR ==  model.getType() && model.getColor()!=null) {
            imageView.setImageDrawable(new ColorDrawable(Color.parseColor(model.getColor())));
        } else if (ImageSimple.Type.IMAGE_SIMPLE ==  model.getType() && model.getImage()!=null) {
            imageView.setImageDrawable(ImageLoader.loadFileDrawable(model.getImage()));
        }
    }

    static public void setViewHidden(View view, boolean hidden){
        if (view==null) return;
        if (hidden){
            // Visibility is written only when it differs, so repeated calls with the same flag
            // make no setVisibility call. Hidden means GONE, so the view takes no layout space.
            if (view.getVisibility() != View.GONE) view.setVisibility(View.GONE);
        } else {
            if (view.getVisibility() != View.VISIBLE) view.setVisibility(View.VISIBLE);
        }
    }
}
