/*
 * Subclasses Glide's RequestOptions so every setter returns GlideRequestOptions, the type
 * GlideRequestBuilder and GlideRequests keep as their request options. Each method calls the
 * inherited setter and casts the result back, so it depends on that setter returning an object of
 * this class. override, decode and clone forward to overrideSize, resourceClass and cloneOptions,
 * which call super. Calls through a plain RequestOptions reference therefore reach the same code
 * with no recursion.
 */
package com.norvino.fruits.plus;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public final class GlideRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
   public final GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
      return (GlideRequestOptions)super.sizeMultiplier(sizeMultiplier);
   }

   public final GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
      return (GlideRequestOptions)super.skipMemoryCache(skipMemoryCache);
   }

   public final GlideRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
      return (GlideRequestOptions)super.diskCacheStrategy(strategy);
   }

   public final GlideRequestOptions priority(Priority priority) {
      return (GlideRequestOptions)super.priority(priority);
   }

   public final GlideRequestOptions placeholder(int resourceId) {
      return (GlideRequestOptions)super.placeholder(resourceId);
   }

   public final GlideRequestOptions error(int resourceId) {
      return (GlideRequestOptions)super.error(resourceId);
   }

   public final GlideRequestOptions onlyRetrieveFromCache(boolean onlyFromCache) {
      return (GlideRequestOptions)super.onlyRetrieveFromCache(onlyFromCache);
   }

   /**
    * Named overrideSize because override(int, int) is taken by the forwarding method below; width
    * and height go unchanged to the inherited override.
    */
   public final GlideRequestOptions overrideSize(int width, int height) {
      return (GlideRequestOptions)super.override(width, height);
   }

   public final GlideRequestOptions signature(com.bumptech.glide.load.Key key) {
      return (GlideRequestOptions)super.signature(key);
   }

   public final GlideRequestOptions cloneOptions() {
      return (GlideRequestOptions)super.clone();
   }

   public final <T> GlideRequestOptions set(com.bumptech.glide.load.Option<T> option, T value) {
      return (GlideRequestOptions)super.set(option, value);
   }

   /**
    * Wraps the inherited decode under another name for the same reason, passing the resource class
    * through.
    */
   public final GlideRequestOptions resourceClass(Class<?> resourceClass) {
      return (GlideRequestOptions)super.decode(resourceClass);
   }

   public final GlideRequestOptions downsample(DownsampleStrategy strategy) {
      return (GlideRequestOptions)super.downsample(strategy);
   }

   public final GlideRequestOptions dontTransform() {
      return (GlideRequestOptions)super.dontTransform();
   }

   public final GlideRequestOptions dontAnimate() {
      return (GlideRequestOptions)super.dontAnimate();
   }

   public final GlideRequestOptions centerCrop() {
      return (GlideRequestOptions)super.centerCrop();
   }

   public final GlideRequestOptions centerInside() {
      return (GlideRequestOptions)super.centerInside();
   }

   public final GlideRequestOptions fitCenter() {
      return (GlideRequestOptions)super.fitCenter();
   }

   public final GlideRequestOptions transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
      return (GlideRequestOptions)super.transform(transformation);
   }

   /**
    * Merges the given options onto this object; GlideRequestBuilder and GlideRequests call it on a
    * fresh instance to turn plain options into this class.
    */
   public final GlideRequestOptions apply(com.bumptech.glide.request.RequestOptions requestOptions) {
      return (GlideRequestOptions)super.apply(requestOptions);
   }

   public final GlideRequestOptions circleCrop() {
      return (GlideRequestOptions)super.circleCrop();
   }

   public final GlideRequestOptions lock() {
      return (GlideRequestOptions)super.lock();
   }

   @Override
   public com.bumptech.glide.request.RequestOptions override(int width, int height) {
      return this.overrideSize(width, height);
   }

   @Override
   public com.bumptech.glide.request.RequestOptions decode(Class resourceClass) {
      return this.resourceClass(resourceClass);
   }

   /**
    * Routing clone through cloneOptions means base-typed clone calls also take the typed path and
    * return this class.
    */
   @Override
   public GlideRequestOptions clone() {
      return this.cloneOptions();
   }
}
