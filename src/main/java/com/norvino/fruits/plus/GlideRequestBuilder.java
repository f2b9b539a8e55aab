package com.norvino.fruits.plus;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.e_2;

import java.io.File;

/**
 * Request builder whose chained calls return GlideRequestBuilder instead of the base type.
 */
public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.h<TranscodeType> implements Cloneable {
   GlideRequestBuilder(e_2 glide, com.bumptech.glide.i requestManager, Class<TranscodeType> transcodeClass, Context context) {
      super(glide, requestManager, transcodeClass, context);
   }

   /**
    * If this.a() is already a GlideRequestOptions it is changed directly. Otherwise a new
    * GlideRequestOptions is built from b with apply, so earlier settings carry over. The result is
    * stored back in b, and the same pattern repeats in the setters below.
    */
   public GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {
      if (this.a() instanceof GlideRequestOptions) {
         b = ((GlideRequestOptions) this.a()).placeholder(resourceId);
      } else {
         b = new GlideRequestOptions().apply(b).placeholder(resourceId);
      }
      return this;
   }

   public GlideRequestBuilder<TranscodeType> error(int resourceId) {
      if (this.a() instanceof GlideRequestOptions) {
         b = ((GlideRequestOptions) this.a()).error(resourceId);
      } else {
         b = new GlideRequestOptions().apply(b).error(resourceId);
      }
      return this;
   }

   public GlideRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean onlyFromCache) {
      if (this.a() instanceof GlideRequestOptions) {
         b = ((GlideRequestOptions) this.a()).onlyRetrieveFromCache(onlyFromCache);
      } else {
         b = new GlideRequestOptions().apply(b).onlyRetrieveFromCache(onlyFromCache);
      }
      return this;
   }

   public GlideRequestBuilder<TranscodeType> centerCrop() {
      if (this.a() instanceof GlideRequestOptions) {
         b = ((GlideRequestOptions) this.a()).centerCrop();
      } else {
         b = new GlideRequestOptions().apply(b).centerCrop();
      }
      return this;
   }

   public GlideRequestBuilder<TranscodeType> fitCenter() {
      if (this.a() instanceof GlideRequestOptions) {
         b = ((GlideRequestOptions) this.a()).fitCenter();
      } else {
         b = new GlideRequestOptions().apply(b).fitCenter();
      }
      return this;
   }

   public GlideRequestBuilder<TranscodeType> applyOptions(com.bumptech.glide.request.e options) {
      // The casts here assume the superclass returns a GlideRequestBuilder; anything else throws
      // ClassCastException.
      return (GlideRequestBuilder)super.a(options);
   }

   public GlideRequestBuilder<TranscodeType> listener(com.bumptech.glide.request.d<TranscodeType> listener) {
      return (GlideRequestBuilder)super.a(listener);
   }

   public GlideRequestBuilder<TranscodeType> thumbnail(com.bumptech.glide.h<TranscodeType> builder) {
      return (GlideRequestBuilder)super.a(builder);
   }

   public GlideRequestBuilder<TranscodeType> thumbnailMultiplier(float sizeMultiplier) {
      return (GlideRequestBuilder)super.a(sizeMultiplier);
   }

   public GlideRequestBuilder<TranscodeType> load(Object model) {
      return (GlideRequestBuilder)super.a(model);
   }

   public GlideRequestBuilder<TranscodeType> load(String string) {
      return (GlideRequestBuilder)super.a(string);
   }

   public GlideRequestBuilder<TranscodeType> load(Uri uri) {
      return (GlideRequestBuilder)super.a(uri);
   }

   public GlideRequestBuilder<TranscodeType> load(File file) {
      return (GlideRequestBuilder)super.a(file);
   }

   public GlideRequestBuilder<TranscodeType> load(Integer id) {
      return (GlideRequestBuilder)super.a(id);
   }

   public GlideRequestBuilder<TranscodeType> copy() {
      return (GlideRequestBuilder)super.b();
   }

   /**
    * These overrides send base-type calls through the typed methods, so the result keeps this
    * builder's type.
    */
   @Override
   public com.bumptech.glide.h a(float sizeMultiplier) {
      return this.thumbnailMultiplier(sizeMultiplier);
   }

   @Override
   public com.bumptech.glide.h a(Uri uri) {
      return this.load(uri);
   }

   @Override
   public com.bumptech.glide.h a(com.bumptech.glide.h builder) {
      return this.thumbnail(builder);
   }

   @Override
   public com.bumptech.glide.h a(com.bumptech.glide.request.d listener) {
      return this.listener(listener);
   }

   @Override
   public com.bumptech.glide.h a(com.bumptech.glide.request.e options) {
      return this.applyOptions(options);
   }

   @Override
   public com.bumptech.glide.h a(File file) {
      return this.load(file);
   }

   @Override
   public com.bumptech.glide.h a(Integer id) {
      return this.load(id);
   }

   @Override
   public com.bumptech.glide.h a(Object model) {
      return this.load(model);
   }

   @Override
   public com.bumptech.glide.h a(String string) {
      return this.load(string);
   }

   @Override
   public com.bumptech.glide.h b() {
      return this.copy();
   }

   /**
    * clone is routed through copy so that copies stay GlideRequestBuilder instances.
    */
   @Override
   public Object clone() {
      return this.copy();
   }
}
