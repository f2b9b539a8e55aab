/*
 * Glide transformation base that validates the target size, resolves Target.SIZE_ORIGINAL to the
 * source's own size and hands the bitmap to a subclass's transformBitmap. transform is final, so
 * subclasses supply only the bitmap work. If they return the input bitmap, the original resource
 * is reused; otherwise the new bitmap is wrapped in a resource tied to Glide's bitmap pool.
 */
package com.norvino.fruits.plus.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;

public abstract class BaseBitmapTransformation implements Transformation<Bitmap> {

    @Override
    public final Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        if (!Util.isValidDimensions(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height: " + outHeight
                    + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }
        BitmapPool pool = Glide.get(context).getBitmapPool();
        Bitmap toTransform = resource.get();

        // Target.SIZE_ORIGINAL is replaced by the source bitmap's own size.
        int width = outWidth == Target.SIZE_ORIGINAL ? toTransform.getWidth() : outWidth;
        int height = outHeight == Target.SIZE_ORIGINAL ? toTransform.getHeight() : outHeight;
        Bitmap transformed = transformBitmap(context.getApplicationContext(), pool, toTransform, width, height);
        final Resource<Bitmap> result;
        // Reusing the incoming resource avoids wrapping, and later returning to the pool, a bitmap
        // the caller's resource still owns.
        if (toTransform.equals(transformed)) {
            result = resource;
        } else {
            result = BitmapResource.obtain(transformed, pool);
        }
        return result;
    }

    protected abstract Bitmap transformBitmap(Context context, BitmapPool pool, Bitmap toTransform,
                                              int outWidth, int outHeight);
}
