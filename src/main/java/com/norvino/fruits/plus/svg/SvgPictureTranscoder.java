package com.norvino.fruits.plus.svg;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.engine.s;
import com.bumptech.glide.load.f;
import com.bumptech.glide.load.resource.e.e;
import com.caverock.androidsvg.SVG;

public class SvgPictureTranscoder implements e<SVG, PictureDrawable> {

    @Override
    public s<PictureDrawable> a(s <SVG> toTranscode, f options) {
        SVG svg = toTranscode.d();
        Picture picture = svg.a();
        PictureDrawable drawable = new PictureDrawable(picture);
        return new com.bumptech.glide.load.resource.a_2 <>(drawable);
    }
}
