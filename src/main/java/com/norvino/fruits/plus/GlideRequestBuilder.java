/*
 * Extends Glide's RequestBuilder so chained calls keep returning GlideRequestBuilder, letting
 * callers mix option setters such as placeholder or centerCrop with load calls without casting.
 * The option setters keep the stored requestOptions a GlideRequestOptions. The other methods
 * forward to the inherited versions and cast the result back. GlideRequests.as creates these
 * builders.
 */
package com.norvino.fruits.plus;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;

import java.io.File;

public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {
   /**
    * Package-private, so instances are created by GlideRequests and not by callers in other
    * packages.
    */
   GlideRequestBuilder(Glide glide, com.bumptech.glide.RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
      super(glide, requestManager, transcodeClass, context);
   }

   /**
    * If this.getMutableOptions() is already a GlideRequestOptions it is changed directly. Otherwise a new
    * GlideRequestOptions is built from requestOptions with apply, so earlier settings carry over. The result is
    * stored back in requestOptions, and the same pattern repeats in the setters below.
    */
   public GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {
      if (this.getMutableOptions() instanceof GlideRequestOptions) {
         requestOptions = ((GlideRequestOptions) this.getMutableOptions()).placeholder(resourceId);
      } else {
         requestOptions = new GlideRequestOptions().apply(requestOptions).placeholder(resourceId);
      }
      return this;
   }

   public GlideRequestBuilder<TranscodeType> error(int resourceId) {
      if (this.getMutableOptions() instanceof GlideRequestOptions) {
         requestOptions = ((GlideRequestOptions) this.getMutableOptions()).error(resourceId);
      } else {
         requestOptions = new GlideRequestOptions().apply(requestOptions).error(resourceId);
      }
      return this;
   }

   public GlideRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean onlyFromCache) {
      if (this.getMutableOptions() instanceof GlideRequestOptions) {
         requestOptions = ((GlideRequestOptions) this.getMutableOptions()).onlyRetrieveFromCache(onlyFromCache);
      } else {
         requestOptions = new GlideRequestOptions().apply(requestOptions).onlyRetrieveFromCache(onlyFromCache);
      }
      return this;
   }

   public GlideRequestBuilder<TranscodeType> centerCrop() {
      if (this.getMutableOptions() instanceof GlideRequestOptions) {
         requestOptions = ((GlideRequestOptions) this.getMutableOptions()).centerCrop();
      } else {
         requestOptions = new GlideRequestOptions().apply(requestOptions).centerCrop();
      }
      return this;
   }

   public GlideRequestBuilder<TranscodeType> fitCenter() {
      if (this.getMutableOptions() instanceof GlideRequestOptions) {
         requestOptions = ((GlideRequestOptions) this.getMutableOptions()).fitCenter();
      } else {
         requestOptions = new GlideRequestOptions().apply(requestOptions).fitCenter();
      }
      return this;
   }

   /**
    * The base apply, thumbnail(float) and clone are overridden below to forward to these typed
    * methods. The typed methods call super, so the two never call each other in a loop.
    */
   public GlideRequestBuilder<TranscodeType> applyOptions(com.bumptech.glide.request.RequestOptions options) {
      return (GlideRequestBuilder)super.apply(options);
   }

   public GlideRequestBuilder<TranscodeType> listener(com.bumptech.glide.request.RequestListener<TranscodeType> listener) {
      return (GlideRequestBuilder)super.listener(listener);
   }

   public GlideRequestBuilder<TranscodeType> thumbnail(com.bumptech.glide.RequestBuilder<TranscodeType> builder) {
      return (GlideRequestBuilder)super.thumbnail(builder);
   }

   /**
    * A separate name is needed because thumbnail(float) itself is the forwarding override below.
    */
   public GlideRequestBuilder<TranscodeType> thumbnailMultiplier(float sizeMultiplier) {
      return (GlideRequestBuilder)super.thumbnail(sizeMultiplier);
   }

   /**
    * Each load overload casts super's result, so it depends on the inherited load returning this
    * builder.
    */
   public GlideRequestBuilder<TranscodeType> load(Object model) {
      return (GlideRequestBuilder)super.load(model);
   }

   public GlideRequestBuilder<TranscodeType> load(String string) {
      return (GlideRequestBuilder)super.load(string);
   }

   public GlideRequestBuilder<TranscodeType> load(Uri uri) {
      return (GlideRequestBuilder)super.load(uri);
   }

   public GlideRequestBuilder<TranscodeType> load(File file) {
      return (GlideRequestBuilder)super.load(file);
   }

   public GlideRequestBuilder<TranscodeType> load(Integer id) {
      return (GlideRequestBuilder)super.load(id);
   }

   /**
    * The cast depends on the inherited clone keeping the runtime class GlideRequestBuilder.
    */
   public GlideRequestBuilder<TranscodeType> copy() {
      return (GlideRequestBuilder)super.clone();
   }

   @Override
   public com.bumptech.glide.RequestBuilder thumbnail(float sizeMultiplier) {
      return this.thumbnailMultiplier(sizeMultiplier);
   }

   @Override
   public com.bumptech.glide.RequestBuilder apply(com.bumptech.glide.request.RequestOptions options) {
      return this.applyOptions(options);
   }

   /**
    * Every clone call, even through a base-typed reference, ends in copy and so in super.clone.
    */
   @Override
   public GlideRequestBuilder<TranscodeType> clone() {
      return this.copy();
   }
}
