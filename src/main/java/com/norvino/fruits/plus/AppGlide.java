/*
 * Glide module that lets Glide load SVG images: raw InputStreams are decoded to SVG objects, which
 * are then transcoded to PictureDrawables for display.
 */
package com.norvino.fruits.plus;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.caverock.androidsvg.SVG;
import com.norvino.fruits.plus.svg.SvgDecoder;
import com.norvino.fruits.plus.svg.SvgPictureTranscoder;

import java.io.InputStream;

@GlideModule
public class AppGlide extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry
                // Register to transcode from SVG to PictureDrawable
                .register(SVG.class, PictureDrawable.class, new SvgPictureTranscoder())
                // Register the SVG Decoder to actually decode SVG
                .append(InputStream.class, SVG.class, new SvgDecoder());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false makes Glide skip modules declared in the manifest metadata, so it relies
        // on this annotated module instead.
        return false;
    }

}
