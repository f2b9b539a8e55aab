package com.norvino.fruits.plus;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Typed options: each named method returns GlideRequestOptions, so chained calls keep this type.
 */
public final class GlideRequestOptions extends com.bumptech.glide.request.e implements Cloneable {
   /**
    * Named methods must call super, never the one-letter overrides below. Those overrides call
    * back into the named methods, so calling them here would recurse without end.
    */
   public final GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
      // Every cast assumes the superclass call returns this object or a copy of the same class.
      // Anything else throws ClassCastException.
      return (GlideRequestOptions)super.a(sizeMultiplier);
   }

   public final GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
      return (GlideRequestOptions)super.a(skipMemoryCache);
   }

   public final GlideRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.h strategy) {
      return (GlideRequestOptions)super.b(strategy);
   }

   public final GlideRequestOptions priority(Priority priority) {
      return (GlideRequestOptions)super.a(priority);
   }

   public final GlideRequestOptions placeholder(int resourceId) {
      return (GlideRequestOptions)super.a(resourceId);
   }

   public final GlideRequestOptions error(int resourceId) {
      return (GlideRequestOptions)super.b(resourceId);
   }

   public final GlideRequestOptions onlyRetrieveFromCache(boolean onlyFromCache) {
      return (GlideRequestOptions)super.b(onlyFromCache);
   }

   public final GlideRequestOptions overrideSize(int width, int height) {
      return (GlideRequestOptions)super.a(width, height);
   }

   public final GlideRequestOptions signature(com.bumptech.glide.load.c key) {
      return (GlideRequestOptions)super.b(key);
   }

   public final GlideRequestOptions cloneOptions() {
      return (GlideRequestOptions)super.a();
   }

   public final <T> GlideRequestOptions set(com.bumptech.glide.load.e<T> option, T value) {
      return (GlideRequestOptions)super.a(option, value);
   }

   public final GlideRequestOptions resourceClass(Class<?> resourceClass) {
      return (GlideRequestOptions)super.b(resourceClass);
   }

   public final GlideRequestOptions downsample(DownsampleStrategy strategy) {
      return (GlideRequestOptions)super.a(strategy);
   }

   public final GlideRequestOptions dontTransform() {
      return (GlideRequestOptions)super.d();
   }

   public final GlideRequestOptions dontAnimate() {
      return (GlideRequestOptions)super.e();
   }

   public final GlideRequestOptions centerCrop() {
      return (GlideRequestOptions)super.f();
   }

   public final GlideRequestOptions centerInside() {
      return (GlideRequestOptions)super.g();
   }

   public final GlideRequestOptions fitCenter() {
      return (GlideRequestOptions)super.h();
   }

   public final GlideRequestOptions transform(com.bumptech.glide.load.i<Bitmap> transformation) {
      return (GlideRequestOptions)super.b(transformation);
   }

   public final GlideRequestOptions apply(com.bumptech.glide.request.e requestOptions) {
      return (GlideRequestOptions)super.a(requestOptions);
   }

   public final GlideRequestOptions circleCrop() {
      return (GlideRequestOptions)super.i();
   }

   public final GlideRequestOptions lock() {
      return (GlideRequestOptions)super.j();
   }

   /**
    * These overrides send the superclass's own entry points through the typed methods. A call made
    * on the base type therefore still yields a GlideRequestOptions.
    */
   @Override
   public com.bumptech.glide.request.e a() {
      return this.cloneOptions();
   }

   @Override
   public com.bumptech.glide.request.e a(float sizeMultiplier) {
      return this.sizeMultiplier(sizeMultiplier);
   }

   @Override
   public com.bumptech.glide.request.e a(int resourceId) {
      return this.placeholder(resourceId);
   }

   @Override
   public com.bumptech.glide.request.e a(int width, int height) {
      return this.overrideSize(width, height);
   }

   @Override
   public com.bumptech.glide.request.e a(Priority priority) {
      return this.priority(priority);
   }

   /**
    * The raw parameter types make this an unchecked call into the generic set.
    */
   @Override
   public com.bumptech.glide.request.e a(com.bumptech.glide.load.e option, Object value) {
      return this.set(option, value);
   }

   @Override
   public com.bumptech.glide.request.e a(DownsampleStrategy strategy) {
      return this.downsample(strategy);
   }

   @Override
   public com.bumptech.glide.request.e a(com.bumptech.glide.request.e requestOptions) {
      return this.apply(requestOptions);
   }

   @Override
   public com.bumptech.glide.request.e a(boolean skipMemoryCache) {
      return this.skipMemoryCache(skipMemoryCache);
   }

   @Override
   public com.bumptech.glide.request.e b(int resourceId) {
      return this.error(resourceId);
   }

   @Override
   public com.bumptech.glide.request.e b(com.bumptech.glide.load.c key) {
      return this.signature(key);
   }

   @Override
   public com.bumptech.glide.request.e b(com.bumptech.glide.load.engine.h strategy) {
      return this.diskCacheStrategy(strategy);
   }

   @Override
   public com.bumptech.glide.request.e b(com.bumptech.glide.load.i transformation) {
      return this.transform(transformation);
   }

   @Override
   public com.bumptech.glide.request.e b(Class resourceClass) {
      return this.resourceClass(resourceClass);
   }

   @Override
   public com.bumptech.glide.request.e b(boolean onlyFromCache) {
      return this.onlyRetrieveFromCache(onlyFromCache);
   }

   /**
    * clone goes through cloneOptions, so a copy made through Cloneable stays a
    * GlideRequestOptions.
    */
   @Override
   public Object clone() {
      return this.cloneOptions();
   }

   @Override
   public com.bumptech.glide.request.e d() {
      return this.dontTransform();
   }

   @Override
   public com.bumptech.glide.request.e e() {
      return this.dontAnimate();
   }

   @Override
   public com.bumptech.glide.request.e f() {
      return this.centerCrop();
   }

   @Override
   public com.bumptech.glide.request.e g() {
      return this.centerInside();
   }

   @Override
   public com.bumptech.glide.request.e h() {
      return this.fitCenter();
   }

   @Override
   public com.bumptech.glide.request.e i() {
      return this.circleCrop();
   }

   @Override
   public com.bumptech.glide.request.e j() {
      return this.lock();
   }
}
