/*
 * Turns Image models into Drawables or shows them in ImageViews. Icons become IconicsDrawables
 * from the Material or FontAwesome font, and SVG images are rendered with AndroidSVG. Other images
 * are decoded from assets, or from files under the preview base path in the preview app.
 * displayImage and displayUrlOrPath load through Glide, with a cache-only loader thumbnail for
 * remote URLs, a fail drawable for errors and optional rounded corners, and they show or hide the
 * view through BackgroundHelper.
 */
package com.norvino.fruits.plus.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.widget.ImageView;

import com.blankj.utilcode.util.RegexUtils;
import com.caverock.androidsvg.SVG;
import com.mikepenz.iconics.IconicsDrawable;
import com.norvino.fruits.plus.AppConstants;
import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.GlideApp;
import com.norvino.fruits.plus.GlideRequestBuilder;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.glide.FailureListener;
import com.norvino.fruits.plus.glide.RoundedCornersTransformation;
import com.norvino.fruits.plus.models.Image;
import com.norvino.fruits.plus.models.ImageSimple;
import com.norvino.fruits.plus.models.RoundRadius;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ImageLoader {

    public static Drawable loadImageDrawable(Image image) {
        return loadImageDrawable(image, -1);
    }

    /**
     * A size of 0 or less leaves the icon at its default size. ICON images become icon drawables,
     * and IMAGE and IMAGE_SIMPLE images load from their file. Any other type, or a missing icon or
     * file, returns null.
     */
    public static Drawable loadImageDrawable(Image image, int size) {
        Drawable icon = null;
        if (image == null)
            return null;

        if (image.getType() == ImageSimple.Type.ICON) {
            if (image.getIcon() != null) {
                icon = createIconDrawable(image.getIcon(), size);
            }
        } else if (image.getType() == ImageSimple.Type.IMAGE_SIMPLE || image.getType() == ImageSimple.Type.IMAGE) {
            if (image.getImage() == null) {
                return null;
            }

            // Names ending in "svg" are rendered as vector pictures, from the resolved file in
            // preview or from assets otherwise. If rendering fails, the error is logged and the
            // name falls through to the bitmap decoder below.
            if (image.getImage().getName().endsWith("svg")) {
                if (AppHelper.isPreviewApp()) {
                    try (FileInputStream fInputStream = new FileInputStream(new File(FilePathUtils.resolvePath(image.getImage().getName())))) {
                        SVG svg = SVG.getFromInputStream(fInputStream);
                        return new PictureDrawable(svg.renderToPicture());
                    } catch (Exception e) {
                        com.orhanobut.logger.Logger.e(e, e.getMessage());
                    }
                } else {
                    try (InputStream in = AppQurApplication.getInstance().getAssets().open(image.getImage().getName())) {
                        SVG svg = SVG.getFromInputStream(in);
                        return new PictureDrawable(svg.renderToPicture());
                    } catch (Exception e) {
                        com.orhanobut.logger.Logger.e(e, e.getMessage());
                    }
                }

            }

            icon = loadFileDrawable(image.getImage());
        }

        return icon;
    }

    public static Drawable loadFileDrawable(com.norvino.fruits.plus.models.File image) {
        return loadDrawableFromPath(image.getName());
    }

    public static Drawable loadDrawableFromPath(String path) {
        try {
            if (AppHelper.isPreviewApp()) {
                return Drawable.createFromPath(FilePathUtils.resolvePath(path));
            }
            try (InputStream in = AppQurApplication.getInstance().getAssets().open(path)) {
                return Drawable.createFromStream(in, null);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static Drawable createIconDrawable(com.norvino.fruits.plus.models.Icon icon) {
        return createIconDrawable(icon, -1);
    }

    // an Image without an icon goes the way of a missing Icon: logged, no drawable
    public static Drawable createIconDrawable(Image image) {
        return createIconDrawable(image == null ? null : image.getIcon());
    }

    // the icon of the image at the icon's own color and default size
    public static Drawable createDefaultIconDrawable(Image image) {
        return createIconDrawable(image.getIcon(), -1);
    }

    /**
     * Material class names swap dashes for underscores, so "gmd-home" becomes "gmd_home".
     * FontAwesome names take the second space-separated word, so "fa fa-home" becomes "faw-home"
     * and then "faw_home". A null icon, any other font, or a color that Color.parseColor rejects
     * makes a later call throw; the catch logs it and null is returned.
     */
    public static Drawable createIconDrawable(com.norvino.fruits.plus.models.Icon icon, int size) {
        try {
            com.orhanobut.logger.Logger.d("getDrawableIcon()" + icon);

            String className = "";
            com.mikepenz.iconics.typeface.ITypeface iconType = null;
            if ("MaterialIcon".equalsIgnoreCase(icon.getFont())) {
                iconType = com.mikepenz.iconics.Iconics.findFont(AppQurApplication.getInstance(), "gmd");
                className += icon.getClassName().replace("-", "_");
            } else if ("FontAwesome".equalsIgnoreCase(icon.getFont())) {
                iconType = com.mikepenz.iconics.Iconics.findFont(AppQurApplication.getInstance(), "faw");
                className += icon.getClassName().split(" ")[1].replace("fa-", "faw-").replace("-", "_");
            }

            IconicsDrawable drawable = new IconicsDrawable(AppQurApplication.getInstance())
                    .icon(iconType.getIcon(className));
            if (icon.getColor() != null) {
                drawable.color(Color.parseColor(icon.getColor()));
            }

            if(size > 0) {
                drawable.sizeDp(size);
            }

            return drawable;
        } catch (Exception e) {
            com.orhanobut.logger.Logger.e(e, "getDrawableIcon()");
        }
        return null;
    }

    public static void displayImage(Image deviceImage, ImageView imageView) {
        displayImage(deviceImage, imageView, false);
    }

    /**
     * A null view is ignored, and a null image hides the view. An ICON type with an icon set shows
     * that icon, and an IMAGE type with a file loads through Glide. Every other case, including
     * IMAGE_SIMPLE, hides the view.
     */
    public static void displayImage(Image deviceImage, ImageView imageView, boolean checkCache) {
        if (imageView == null) {
            return;
        }

        if (deviceImage == null) {
            BackgroundHelper.setViewHidden(imageView, true);
            return;
        }

        if (deviceImage.getIcon() == null || deviceImage.getType() != ImageSimple.Type.ICON) {
            if (deviceImage.getType() == ImageSimple.Type.IMAGE) {
                if (deviceImage.getImage() == null) {
                    BackgroundHelper.setViewHidden(imageView, true);
                    return;
                }
                // Remote URLs are kept as they are; any other name is resolved to an asset URI or
                // a preview file path before loading.
                String path = deviceImage.getImage().getName();
                if (!path.startsWith("http")) {
                    path = FilePathUtils.resolvePath(deviceImage.getImage().getName());
                }

                GlideRequestBuilder drawableTransitionOptionsRequestBuilder = GlideApp.getGlideRequests(AppQurApplication.getInstance()).load(path)
                        .centerCrop();

                // For remote URLs, the loader drawable, taken only from Glide's cache, serves as
                // the thumbnail request.
                if (path.startsWith("http")) {
                    drawableTransitionOptionsRequestBuilder = drawableTransitionOptionsRequestBuilder.thumbnail(
                            GlideApp.getGlideRequests(AppQurApplication.getInstance()).asDrawable().onlyRetrieveFromCache(true).load(Integer.valueOf(R.drawable.loader))

                    );

                }
                if (checkCache)
                    drawableTransitionOptionsRequestBuilder = drawableTransitionOptionsRequestBuilder.thumbnailMultiplier(0.2f);

                // The fail drawable serves as both placeholder and error image, and a
                // FailureListener is attached to the request.
                drawableTransitionOptionsRequestBuilder = drawableTransitionOptionsRequestBuilder
                        .error(R.drawable.fail).placeholder(R.drawable.fail).listener(new FailureListener());

                // Circle images only switch to fitCenter here, and their corner radii are ignored.
                if (deviceImage.isCircle()) {
                    drawableTransitionOptionsRequestBuilder = drawableTransitionOptionsRequestBuilder.fitCenter();
                } else {
                    RoundRadius radius = deviceImage.getRadius();
                    if (radius != null && !radius.isEmpty()) {
                        float density = AppQurApplication.getInstance().getResources().getDisplayMetrics().density;

                        // Radii are in dp and converted to pixels with the screen density: a
                        // radius of 4 at density 2.0 gives 8 px. When isAll() is true, the
                        // top-left value is used for every corner.
                        if (radius.isAll()) {
                            drawableTransitionOptionsRequestBuilder = drawableTransitionOptionsRequestBuilder
                                    .applyOptions(
                                            com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners((int) (radius.getTopLeft() * density)))
                                    );
                        } else {
                            // a separate radius for each corner
                            drawableTransitionOptionsRequestBuilder = drawableTransitionOptionsRequestBuilder
                                    .applyOptions(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.MultiTransformation(
                                            new RoundedCornersTransformation((int) (radius.getTopLeft() * density), 0, RoundedCornersTransformation.CornerType.TOP_LEFT),
                                            new RoundedCornersTransformation((int) (radius.getTopRight() * density), 0, RoundedCornersTransformation.CornerType.TOP_RIGHT),
                                            new RoundedCornersTransformation((int) (radius.getBottomLeft() * density), 0, RoundedCornersTransformation.CornerType.BOTTOM_LEFT),
                                            new RoundedCornersTransformation((int) (radius.getBottomRight() * density), 0, RoundedCornersTransformation.CornerType.BOTTOM_RIGHT))
                                    ));
                        }
                    }
                }

                // White theme colors are skipped, which leaves the view's existing background.
                if (deviceImage.getBackgroundColor() != null) {
                    if (!AppConstants.ColorUtils.isWhiteThemeColor(deviceImage.getBackgroundColor())) {
                        imageView.setBackgroundColor(Color.parseColor(deviceImage.getBackgroundColor()));
                    }
                }
                // The view is made visible right after the request is started, not when the image
                // arrives.
                drawableTransitionOptionsRequestBuilder.into(imageView);
                BackgroundHelper.setViewHidden(imageView, false);
            } else {
                BackgroundHelper.setViewHidden(imageView, true);
            }
        } else {
            // The icon is set directly at its default size, and the same non-white background rule
            // applies.
            imageView.setImageDrawable(createIconDrawable(deviceImage.getIcon()));
            if (!AppConstants.ColorUtils.isWhiteThemeColor(deviceImage.getBackgroundColor())) {
                imageView.setBackgroundColor(Color.parseColor(deviceImage.getBackgroundColor()));
            }
            BackgroundHelper.setViewHidden(imageView, false);
        }

    }

    public static void displayUrlOrPath(String path, ImageView imageView) {
        displayUrlOrPath(path, imageView, false);
    }

    public static void displayUrlOrPath(String path, ImageView imageView, boolean checkCache) {
        if (AppHelper.isBlankString(path)) {
            BackgroundHelper.setViewHidden(imageView, true);
            return;
        }

        if (!RegexUtils.isURL(path) && !FilePathUtils.isAssetPath(path)) {
            path = FilePathUtils.resolvePath(path);
        }

        GlideRequestBuilder drawableTransitionOptionsRequestBuilder = GlideApp.getGlideRequests(AppQurApplication.getInstance()).load(path).centerCrop();
        if (path.startsWith("http")) {
            drawableTransitionOptionsRequestBuilder = drawableTransitionOptionsRequestBuilder.thumbnail(GlideApp.getGlideRequests(AppQurApplication.getInstance()).asDrawable().onlyRetrieveFromCache(true).load(Integer.valueOf(R.drawable.loader))

            );

        }
        if (checkCache)
            drawableTransitionOptionsRequestBuilder = drawableTransitionOptionsRequestBuilder.thumbnailMultiplier(0.2f);

        drawableTransitionOptionsRequestBuilder
                .error(R.drawable.fail).placeholder(R.drawable.fail).listener(new FailureListener()).into(imageView);
        BackgroundHelper.setViewHidden(imageView, false);

    }
}
