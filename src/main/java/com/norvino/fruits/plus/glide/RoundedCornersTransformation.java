/*
 * Glide bitmap transformation. It draws the source through a BitmapShader into a pool bitmap of
 * the same size that starts fully transparent. The drawn shape is a path inset by margin on every
 * side, with only the chosen corner rounded. equals, hashCode and updateDiskCacheKey all depend on
 * radius, margin and corner type, so Glide's memory and disk caches keep results with different
 * shapes apart.
 */
package com.norvino.fruits.plus.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

/**
 * Rounds one corner of the bitmap with the given radius (px). The bitmap keeps its size; margin
 * (px) is left transparent on every side.
 */
public class RoundedCornersTransformation extends BaseBitmapTransformation {

    /**
     * Prefix of both the hash and the disk cache key; changing it makes earlier disk-cache entries
     * unreachable.
     */
    private static final String ID = "com.norvino.fruits.plus.glide.RoundedCornersTransformation.1";

    public enum CornerType {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedCornersTransformation(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transformBitmap(Context context, BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // With neither a radius nor a margin there is nothing to cut away, so the source is
        // returned and no pool bitmap is taken.
        if (radius <= 0 && margin <= 0) {
            return toTransform;
        }
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        // outWidth and outHeight are ignored: the output always has the source's size.
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);
        // A pooled bitmap may still hold old pixels, so it is cleared before drawing; the margin
        // band stays transparent.
        bitmap.eraseColor(Color.TRANSPARENT);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP paints the source at its own coordinates, so the path only cuts a shape out of it
        // without scaling.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        // Radii are pairs (x, y) in the order top-left, top-right, bottom-right, bottom-left.
        float[] radii = new float[8];
        int corner;
        // Gives the corner's index in the radii order; TOP_LEFT falls to the default 0. For
        // example, BOTTOM_RIGHT gives 2 and sets radii[4] and radii[5].
        switch (cornerType) {
            case TOP_RIGHT:
                corner = 1;
                break;
            case BOTTOM_RIGHT:
                corner = 2;
                break;
            case BOTTOM_LEFT:
                corner = 3;
                break;
            default:
                corner = 0;
                break;
        }
        // A negative radius becomes 0, which leaves a plain rectangle.
        radii[corner * 2] = Math.max(radius, 0);
        radii[corner * 2 + 1] = Math.max(radius, 0);

        Path path = new Path();
        // For example, a 100x80 bitmap with margin 4 gets the rectangle from (4,4) to (96,76).
        path.addRoundRect(new RectF(margin, margin, width - margin, height - margin), radii, Path.Direction.CW);
        new Canvas(bitmap).drawPath(path, paint);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransformation
                && ((RoundedCornersTransformation) o).radius == radius
                && ((RoundedCornersTransformation) o).margin == margin
                && ((RoundedCornersTransformation) o).cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 10000 + margin * 1000 + cornerType.ordinal() * 10;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The disk key covers the same three values that equals compares.
        messageDigest.update((ID + radius + margin + cornerType).getBytes(CHARSET));
    }

    @Override
    public String toString() {
        return "RoundedTransformation(radius=" + radius + ", margin=" + margin + ", cornerType=" + cornerType.name() + ")";
    }
}
