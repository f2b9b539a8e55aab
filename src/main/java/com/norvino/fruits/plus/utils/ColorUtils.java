/*
 * Colour helpers over packed ARGB ints: a luminance-based test for whether a colour is light, plus
 * darken and lighten, which scale HSV brightness or blend each channel toward 255.
 */
package com.norvino.fruits.plus.utils;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class ColorUtils {
    public static Map<String, Integer> colorCache = new HashMap<>();

    /**
     * Uses a threshold of 0.3. White gives L = 0, so it is light; grey 128,128,128 gives L ≈
     * 0.498, so it is not.
     */
    public static boolean isLightColor(int color) {
        return ColorUtils.isLightColor(color, 0.3);
    }

    /**
     * L is darkness, 1 minus the weighted luminance: white gives 0 and black gives 1. A colour is
     * light while L stays below the threshold; a negative threshold means 0.5.
     */
    public static boolean isLightColor(int color, double threshold) {
        if (threshold < 0) {
            threshold = 0.5;
        }

        double L = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return L < threshold;
    }

    /**
     * A fraction of 1 returns the input unchanged. At 0.5 the HSV value halves, for example from
     * 1.0 to 0.5, and HSVToColor returns an opaque colour.
     */
    public static int darkenColor(int color, float fraction) {
        if (fraction == 1.0f) {
            return color;
        }

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= fraction; // value component
        color = Color.HSVToColor(hsv);
        return color;
    }

    public static int lightenColor(int color, float fraction) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // Moves each channel that fraction of the way to 255 and keeps alpha. Red 100 at 0.3 gives
        // 70 + 76.5 = 146.5, truncated to 146.
        red = (int) ((red * (1 - fraction) / 255 + fraction) * 255);
        green = (int) ((green * (1 - fraction) / 255 + fraction) * 255);
        blue = (int) ((blue * (1 - fraction) / 255 + fraction) * 255);
        return Color.argb(Color.alpha(color), red, green, blue);
    }
}
