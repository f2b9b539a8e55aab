package com.norvino.fruits.plus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.c.m;
import com.bumptech.glide.e_2;

import java.io.File;

public class GlideRequests extends com.bumptech.glide.i {
   public GlideRequests(e_2 glide, com.bumptech.glide.c.h connectivityMonitor, m requestTracker, Context context) {
      super(glide, connectivityMonitor, requestTracker, context);
   }

   /**
    * Builds the typed builder directly from fields a and b, so every builder created through as is
    * a GlideRequestBuilder.
    */
   public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
      return new GlideRequestBuilder<>(a, this, resourceClass, b);
   }

   /**
    * The cast throws ClassCastException unless the superclass result is a GlideRequestBuilder.
    */
   public GlideRequestBuilder<Bitmap> asBitmap() {
      return (GlideRequestBuilder)super.f();
   }

   public GlideRequestBuilder<com.bumptech.glide.load.resource.d.c> asGif() {
      return (GlideRequestBuilder)super.g();
   }

   public GlideRequestBuilder<Drawable> asDrawable() {
      return (GlideRequestBuilder)super.h();
   }

   public GlideRequestBuilder<Drawable> load(String string) {
      return (GlideRequestBuilder)super.a(string);
   }

   public GlideRequestBuilder<Drawable> load(Uri uri) {
      return (GlideRequestBuilder)super.a(uri);
   }

   public GlideRequestBuilder<Drawable> load(File file) {
      return (GlideRequestBuilder)super.a(file);
   }

   @Override
   protected void a(com.bumptech.glide.request.e options) {
      // Options that are not already GlideRequestOptions are wrapped first. The stored options
      // then always pass the instanceof checks in GlideRequestBuilder.
      if(options instanceof GlideRequestOptions) {
         super.a(options);
      } else {
         super.a(new GlideRequestOptions().apply(options));
      }

   }

   @Override
   public com.bumptech.glide.h a(File file) {
      return this.load(file);
   }

   @Override
   public com.bumptech.glide.h a(Uri uri) {
      return this.load(uri);
   }

   @Override
   public com.bumptech.glide.h a(String string) {
      return this.load(string);
   }

   @Override
   public com.bumptech.glide.h a(Class resourceClass) {
      return this.as(resourceClass);
   }

   @Override
   public com.bumptech.glide.h h() {
      return this.asDrawable();
   }

   @Override
   public com.bumptech.glide.h g() {
      return this.asGif();
   }

   @Override
   public com.bumptech.glide.h f() {
      return this.asBitmap();
   }
}
