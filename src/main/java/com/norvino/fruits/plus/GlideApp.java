package com.norvino.fruits.plus;

import android.content.Context;

import com.bumptech.glide.e_2;

public final class GlideApp {

  /**
   * The cast throws unless the returned object is a GlideRequests.
   */
  public static GlideRequests getGlideRequests(Context context) {
    return (GlideRequests) e_2.b(context);
  }

}
