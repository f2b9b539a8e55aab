/*
 * Returns Glide's request manager for a context, cast to GlideRequests.
 */
package com.norvino.fruits.plus;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideApp {

  public static GlideRequests getGlideRequests(Context context) {
    return (GlideRequests) Glide.with(context);
  }

}
