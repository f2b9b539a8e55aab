/*
 * Subclasses Glide's RequestManager so requests are built as GlideRequestBuilder and default
 * options are kept as GlideRequestOptions. GlideApp.getGlideRequests casts Glide's manager to this
 * class, and the builders it returns carry the typed option setters.
 */
package com.norvino.fruits.plus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.Glide;

import java.io.File;

public class GlideRequests extends com.bumptech.glide.RequestManager {
   public GlideRequests(Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
      super(glide, lifecycle, treeNode, context);
   }

   /**
    * Builds the typed builder directly from fields glide and context, so every builder created through as is
    * a GlideRequestBuilder.
    */
   public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
      return new GlideRequestBuilder<>(glide, this, resourceClass, context);
   }

   /**
    * This cast, and those in asGif, asDrawable and the load methods, depend on the inherited
    * method building its result through the overridden as.
    */
   public GlideRequestBuilder<Bitmap> asBitmap() {
      return (GlideRequestBuilder)super.asBitmap();
   }

   public GlideRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable> asGif() {
      return (GlideRequestBuilder)super.asGif();
   }

   public GlideRequestBuilder<Drawable> asDrawable() {
      return (GlideRequestBuilder)super.asDrawable();
   }

   public GlideRequestBuilder<Drawable> load(String string) {
      return (GlideRequestBuilder)super.load(string);
   }

   public GlideRequestBuilder<Drawable> load(Uri uri) {
      return (GlideRequestBuilder)super.load(uri);
   }

   public GlideRequestBuilder<Drawable> load(File file) {
      return (GlideRequestBuilder)super.load(file);
   }

   /**
    * Plain options are applied onto a fresh GlideRequestOptions before being passed on, so the
    * parent always receives the subclass, which GlideRequestBuilder's setters check for.
    */
   @Override
   protected void setRequestOptions(com.bumptech.glide.request.RequestOptions options) {
      if(options instanceof GlideRequestOptions) {
         super.setRequestOptions(options);
      } else {
         super.setRequestOptions(new GlideRequestOptions().apply(options));
      }

   }
}
