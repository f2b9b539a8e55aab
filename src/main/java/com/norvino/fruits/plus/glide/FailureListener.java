/*
 * Glide request listener that shows a fixed failure drawable on the target when a load fails and
 * leaves successful loads to Glide.
 */
package com.norvino.fruits.plus.glide;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.R;

public class FailureListener<E> implements RequestListener<E> {
    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<E> target, boolean isFirstResource) {
        Drawable drawable = AppQurApplication.getInstance().getResources().getDrawable(R.drawable.fail);
        target.onLoadFailed(drawable);
        // True tells Glide the failure is handled, so it does not apply the target's own error
        // handling.
        return true;
    }

    @Override
    public boolean onResourceReady(E resource, Object model, Target<E> target, DataSource dataSource, boolean isFirstResource) {
        // False lets Glide deliver the resource to the target as usual.
        return false;
    }
}
