package com.norvino.fruits.plus.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class PageTransformers {
    private static Map<String,Class<? extends ViewPager.PageTransformer>> transformers;
    /**
     * Built once on the first call and cached in the static map.
     */
    public static Map<String,Class<? extends ViewPager.PageTransformer>> getTransformers(){
        if(transformers == null){
            transformers = new HashMap<>();
            transformers.put("AccordionTransformer", com.a.a.a.b.class);
            transformers.put("BackgroundToForegroundTransformer", com.a.a.a.c.class);
            transformers.put("CubeInTransformer", com.a.a.a.d.class);
            transformers.put("CubeOutTransformer", com.a.a.a.e.class);
            transformers.put("DefaultTransformer", com.a.a.a.f.class);
            transformers.put("DepthPageTransformer", com.a.a.a.g.class);
            transformers.put("FlipHorizontalTransformer", com.a.a.a.h.class);
            transformers.put("FlipVerticalTransformer", com.a.a.a.i.class);
            transformers.put("ForegroundToBackgroundTransformer", com.a.a.a.j.class);
            transformers.put("RotateDownTransformer", com.a.a.a.k.class);
            transformers.put("RotateUpTransformer", com.a.a.a.l.class);
            transformers.put("ScaleInOutTransformer", com.a.a.a.m.class);
            transformers.put("StackTransformer", com.a.a.a.n.class);
            transformers.put("TabletTransformer", com.a.a.a.o.class);
            transformers.put("ZoomInTransformer", com.a.a.a.p.class);
            transformers.put("ZoomOutTranformer", com.a.a.a.r.class);
            transformers.put("ZoomOutSlideTransformer", com.a.a.a.q.class);
            transformers.put("DrawFromBackTransformer", DrawFromBackTransformer.class);
        }
        return transformers;
    }

    /**
     * Branches are tested in order, so the range above 0.5 is handled before the range from 0.3 to
     * 0.5.
     */
    public static class DrawFromBackTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            int pageWidth = page.getWidth();

            if (position < -1) {
                page.setAlpha(0);
            }
            else if (position <= 0) {
                // -1 to 0
                page.setAlpha(1 + position);
                // Cancels the swipe movement so the leaving page stays put while it fades. At -0.5
                // it is shifted +0.5 width, with alpha 0.5 and scale 0.875.
                page.setTranslationX(pageWidth * -position);

                //reduction from current view
                float scale = (1 - Math.abs(position)) * (1 - 0.75f) + 0.75f;
                page.setScaleX(scale);
                page.setScaleY(scale);

            }
            else if (position > 0.5 && position <= 1) {
                page.setAlpha(0);
                page.setTranslationX(pageWidth * -position);
            }
            else if (position > 0.3 && position <= 0.5) {

                page.setAlpha(1);
                page.setTranslationX(pageWidth * position);
                page.setScaleX(0.75f);
                page.setScaleY(0.75f);


            }
            else if (position <= 0.3) {


                page.setAlpha(1);

                page.setTranslationX(pageWidth * position);

                //reduction  back
                double position1 = position;
                float scale1 = (float) (0.3 - position1);
                // The scale is 0.3 minus position, capped at 0.25, plus 0.75. Position 0.1 gives
                // 0.95. Position 0.3 gives 0.75, which matches the previous branch's fixed scale.
                // Positions of 0.05 or less give 1.
                scale1 = (scale1 >= 0.25f ? 0.25f : scale1) + 0.75f;
                page.setScaleX(scale1);

                page.setScaleY(scale1);


            } else {
                page.setAlpha(0);

            }
        }
    }
}
