/*
 * Maps transformer names to ViewPager page transformer classes and defines one custom transformer,
 * DrawFromBackTransformer. The map is built on the first getTransformers call, and the same
 * instance is returned afterwards. Each key is the simple name of its class.
 */
package com.norvino.fruits.plus.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class PageTransformers {
    private static Map<String,Class<? extends ViewPager.PageTransformer>> transformers;
    public static Map<String,Class<? extends ViewPager.PageTransformer>> getTransformers(){
        if(transformers == null){
            transformers = new HashMap<>();
            transformers.put("AccordionTransformer", com.ToxicBakery.viewpager.transforms.AccordionTransformer.class);
            transformers.put("BackgroundToForegroundTransformer", com.ToxicBakery.viewpager.transforms.BackgroundToForegroundTransformer.class);
            transformers.put("CubeInTransformer", com.ToxicBakery.viewpager.transforms.CubeInTransformer.class);
            transformers.put("CubeOutTransformer", com.ToxicBakery.viewpager.transforms.CubeOutTransformer.class);
            transformers.put("DefaultTransformer", com.ToxicBakery.viewpager.transforms.DefaultTransformer.class);
            transformers.put("DepthPageTransformer", com.ToxicBakery.viewpager.transforms.DepthPageTransformer.class);
            transformers.put("FlipHorizontalTransformer", com.ToxicBakery.viewpager.transforms.FlipHorizontalTransformer.class);
            transformers.put("FlipVerticalTransformer", com.ToxicBakery.viewpager.transforms.FlipVerticalTransformer.class);
            transformers.put("ForegroundToBackgroundTransformer", com.ToxicBakery.viewpager.transforms.ForegroundToBackgroundTransformer.class);
            transformers.put("RotateDownTransformer", com.ToxicBakery.viewpager.transforms.RotateDownTransformer.class);
            transformers.put("RotateUpTransformer", com.ToxicBakery.viewpager.transforms.RotateUpTransformer.class);
            transformers.put("ScaleInOutTransformer", com.ToxicBakery.viewpager.transforms.ScaleInOutTransformer.class);
            transformers.put("StackTransformer", com.ToxicBakery.viewpager.transforms.StackTransformer.class);
            transformers.put("TabletTransformer", com.ToxicBakery.viewpager.transforms.TabletTransformer.class);
            transformers.put("ZoomInTransformer", com.ToxicBakery.viewpager.transforms.ZoomInTransformer.class);
            // The key is spelled exactly as the library class name, so a lookup must use this
            // spelling.
            transformers.put("ZoomOutTranformer", com.ToxicBakery.viewpager.transforms.ZoomOutTranformer.class);
            transformers.put("ZoomOutSlideTransformer", com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer.class);
            transformers.put("DrawFromBackTransformer", DrawFromBackTransformer.class);
        }
        return transformers;
    }

    /**
     * The outgoing page fades and shrinks in place. The incoming page stays hidden until position
     * 0.5, then slides in from the right at double speed and grows from 0.75 to full size over its
     * last 0.3.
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
                // Translating by -position times the width cancels the pager's own offset, so the
                // outgoing page stays in place while it fades.
                page.setTranslationX(pageWidth * -position);

                //reduction from current view
                float scale = (1 - Math.abs(position)) * (1 - 0.75f) + 0.75f;
                page.setScaleX(scale);
                page.setScaleY(scale);

            }
            else if (position > 0.5 && position <= 1) {
                // Moves the page onto the current page's spot and hides it.
                page.setAlpha(0);
                page.setTranslationX(pageWidth * -position);
            }
            else if (position > 0.3 && position <= 0.5) {

                page.setAlpha(1);
                // Added to the pager's own offset, this puts the page at twice its position; at
                // 0.5 it sits a full width to the right.
                page.setTranslationX(pageWidth * position);
                page.setScaleX(0.75f);
                page.setScaleY(0.75f);


            }
            else if (position <= 0.3) {


                page.setAlpha(1);

                page.setTranslationX(pageWidth * position);

                //reduction  back
                float scale1 = (float) (0.3 - position);
                scale1 = (scale1 >= 0.25f ? 0.25f : scale1) + 0.75f;
                page.setScaleX(scale1);

                page.setScaleY(scale1);


            } else {
                // Reached for positions above 1, and for NaN, since every comparison with NaN
                // fails.
                page.setAlpha(0);

            }
        }
    }
}
