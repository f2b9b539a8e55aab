/*
 * Applies a StyleColor palette app-wide through Aesthetic and derives a tint for icons and titles,
 * exposed as the static tintColor. applyStyle remembers the last applied instance in
 * currentStyleColor and skips re-applying that same instance. applyFirstValidStyle walks
 * candidates until one applies without throwing. parseColorOrFallback resolves a colour string,
 * falling back to the styles' accent colours. translate picks the text for the current language.
 */
package com.norvino.fruits.plus.utils;

import android.graphics.Color;

import com.afollestad.aesthetic.Aesthetic;
import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.Language;
import com.norvino.fruits.plus.models.StyleColor;
import com.norvino.fruits.plus.models.Translate;

import java.util.List;

public class ThemeUtils {
    /**
     * Stays -1 until a style has been applied.
     */
    public static int tintColor = -1;
    private static StyleColor currentStyleColor;

    public static boolean applyStyle(StyleColor styleColor) {
        if (styleColor == null) {
            return false;
        }

        // This is an identity check, so an equal but distinct StyleColor is applied again.
        if (styleColor == currentStyleColor) {
            return true;
        }

        // Color.parseColor throws on a malformed value; applyFirstValidStyle then tries the next
        // style.
        int primarySwatchColor = Color.parseColor(styleColor.getColorPrimary());
        Aesthetic aesthetic = Aesthetic.get()
                .colorAccent(Color.parseColor(styleColor.getColorAccent()))
                .colorPrimary(primarySwatchColor)
                .colorPrimaryDark(Color.parseColor(styleColor.getColorPrimaryDark()))
                .colorStatusBar(Color.parseColor(styleColor.getColorPrimaryDark()));

        // A primary that is not light (its darkness reaches 0.3) gets a white tint. Others get the
        // primary at half brightness.
        if(!ColorUtils.isLightColor(primarySwatchColor)){
            tintColor = Color.WHITE;
        }else{
            tintColor = ColorUtils.darkenColor(primarySwatchColor, 0.5f);
        }

        aesthetic
                .colorIconTitleActive(tintColor)
                .colorIconTitleInactive(tintColor)
                .snackbarActionTextColor(ColorUtils.lightenColor(Color.parseColor(styleColor.getColorAccent()), 0.3f))
                .apply();

        // Recorded only after apply succeeds, so a style that throws leaves the previous one
        // current.
        currentStyleColor = styleColor;

        return true;
    }

    /**
     * Null entries make applyStyle return false and are skipped. The loop stops at the first style
     * that applies.
     */
    public static void applyFirstValidStyle(StyleColor... styleColors) {
        if (styleColors == null) {
            return;
        }

        for (StyleColor styleColor : styleColors) {
            boolean done;
            try {
                done = applyStyle(styleColor);
            } catch (Exception e) {
                continue;
            }
            if (!done) continue;
            break;
        }
    }

    /**
     * A blank value or "#313131" falls back to the first style whose accent parses, and a null
     * style entry throws and is skipped. If no accent parses, it returns "#7600b1". Any other
     * value is parsed directly and can throw.
     */
    public static int parseColorOrFallback(String color, StyleColor ...styleColors) {
        if (AppHelper.isBlankString(color) || "#313131".equals(color)) {
            if (styleColors == null) {
                return Color.parseColor("#7600b1");
            }

            for (StyleColor styleColor : styleColors) {
                try {
                    return Color.parseColor(styleColor.getColorAccent());
                } catch (Exception ex) {
                    // try the next style color
                }
            }

            return Color.parseColor("#7600b1");
        }

        return Color.parseColor(color);
    }

    /**
     * The first Translate whose language equals App.language() wins. A blank or missing match
     * returns the original text. translates must not be null.
     */
    public static String translate(String text, List<Translate> translates) {
        Language language = App.language();
        String translated = text;
        for (Translate translate : translates) {
            if (!AppHelper.objectsEqual(translate.getLanguage(), language)) {
                continue;
            }

            translated = translate.getText();
            break;
        }

        return !AppHelper.isBlankString(translated) ? translated : text;
    }
}
