/*
 * Binds text to TextViews in two ways: TextComponent values styled from their StyleText, and HTML
 * strings parsed by HtmlCompat into Spanned text. Parsed HTML is stored in a shared LRU cache that
 * both setHtmlText and parseHtml read and fill. Parsing is hooked through three static callbacks:
 * loadDrawable resolves images, unknown tags are only logged, and bullet spans are rebuilt with
 * the dimension-based gap.
 */
package com.norvino.fruits.plus.utils;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.util.LruCache;
import android.util.TypedValue;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.lib.htmlcompat.HtmlCompat;
import com.norvino.fruits.plus.models.StyleText;
import com.norvino.fruits.plus.models.TextComponent;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

public class TextViewHelper {

    /**
     * The 1500 is a count of entries, not bytes, because sizeOf is not overridden.
     */
    public static LruCache<String,Spanned> spannedCache = new LruCache<String,Spanned>(1500);
    /**
     * This value is read once, when the class is first loaded, so the application instance must
     * already exist by then.
     */
    public static int bulletGapWidth = AppQurApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.bullet_gap_width);
    public static HtmlCompat.ImageGetter imageGetter = TextViewHelper::loadDrawable;
    public static HtmlCompat.TagHandler tagHandler = TextViewHelper::handleUnknownTag;
    public static HtmlCompat.SpanCreatedListener spanFactory = (s,o) -> createSpan(s,o);

    static public void bindComponent(TextView textView, TextComponent component){
        bindComponent(textView, component, false);
    }

    static public void bindComponent(TextView textView, TextComponent component, boolean hideIfEmpty){
        if (component == null) {
            textView.setText(null);
            if (hideIfEmpty) BackgroundHelper.setViewHidden(textView, true);
            return;
        }
        String text = component.get();
        // Turns a literal backslash-n pair in the source text into a real line break.
        if (text!=null) text = text.replace("\\n", "\n");
        textView.setText(text);
        textView.setTextColor(Color.BLACK);
        StyleText style = component.getStyle();
        if (style==null) {
            if (hideIfEmpty) BackgroundHelper.setViewHidden(textView, text == null || text.trim().length() == 0);
            return;
        }

        int size = style.size();
        if (size>0) {
            textView.setTextSize(size);
        }
        // The typeface changes only when bold or italic is set, so a plain style keeps whatever
        // typeface the view already has.
        if (style.isBold() && style.isItalic()){
            textView.setTypeface(null, Typeface.BOLD_ITALIC);
        } else if (style.isBold()){
            textView.setTypeface(null, Typeface.BOLD);
        } else if (style.isItalic()) {
            textView.setTypeface(null, Typeface.ITALIC);
        }
        // Strike wins when both flags are set, so only the strike-through is applied. The flag is
        // ORed onto the existing paint flags, not replacing them.
        if (style.isStrike()){
            textView.setPaintFlags(textView.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
        } else if (style.isUnderline()){
            textView.setPaintFlags(textView.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        }
        if (!AppHelper.isBlankString(style.getBackgroundColor())){
            textView.setBackgroundColor(Color.parseColor(style.getBackgroundColor()));
        }

        if (!AppHelper.isBlankString(style.getColor())){
            textView.setTextColor(Color.parseColor(style.getColor()));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            textView.setElegantTextHeight(true);
        }

        //multi-line input type so long texts wrap
        textView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        textView.setSingleLine(false);

        if (hideIfEmpty) BackgroundHelper.setViewHidden(textView, text == null || text.trim().length() == 0);
    }

    static public void setHtmlText(TextView textView, String html){
        setHtmlText(textView, html, false);
    }

    static public void setHtmlText(TextView textView, String html, boolean hideIfEmpty){
        if (textView==null) return;
        boolean isEmpty = true;
        textView.setTextColor(Color.BLACK);
        if (!AppHelper.isBlankString(html)) {
            isEmpty = false;
            // Text with no '<' cannot hold a tag, so it skips both parsing and the cache.
            if (!html.contains("<")){
                textView.setText(html);
            } else {
                //long texts are cached under a hash key
                String key = html.length()>128?AppHelper.md5Hex(html):html;
                Spanned spanned = spannedCache.get(key);
                if (spanned==null) {
                    spanned = HtmlCompat.fromHtml(AppQurApplication.getInstance(), html, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM, imageGetter, tagHandler, spanFactory);
                    spannedCache.put(key, spanned);
                }
                textView.setText(spanned);
            }
        } else {
            textView.setText("");
        }
        if (hideIfEmpty) BackgroundHelper.setViewHidden(textView, isEmpty);
    }

    /**
     * Uses the same cache and parse as setHtmlText but returns the Spanned. The html must not be
     * null, because its length is read first.
     */
    static public Spanned parseHtml(String html){
        String key = html.length()>128?AppHelper.md5Hex(html):html;
        Spanned spanned = spannedCache.get(key);
        if (spanned==null) {
            spanned = HtmlCompat.fromHtml(AppQurApplication.getInstance(), html, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM, imageGetter, tagHandler, spanFactory);
            spannedCache.put(key, spanned);
        }
        return spanned;
    }

    public static void setTextAppearanceRes(TextView v, int res){
        // Below API 23 only the setTextAppearance overload that takes a Context exists, so the
        // application context is passed.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            v.setTextAppearance(AppQurApplication.getInstance(), res);
        } else {
            v.setTextAppearance(res);
        }
    }

    public static void resetTextStyle(TextView textView){
        textView.setTypeface(null, Typeface.NORMAL);
        // Replaces all paint flags with anti-aliasing alone, which clears any strike or underline
        // that bindComponent ORed in.
        textView.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
        textView.setTextColor(Color.BLACK);
    }

    public static Drawable loadDrawable(String path, Attributes attributes){
        Resources res = AppQurApplication.getInstance().getResources();
        Drawable drawable = null;
        try {
            // First tries the path as a drawable resource name in this package. getIdentifier
            // gives 0 when nothing matches, getDrawable then throws, and the code falls through to
            // loading from a file path.
            int id = res.getIdentifier(path, "drawable", AppQurApplication.getInstance().getPackageName());
            drawable = ContextCompat.getDrawable(AppQurApplication.getInstance(), id);
        } catch (Exception ignored){}
        if (drawable==null){
            drawable = ImageLoader.loadDrawableFromPath(path);
        }
        if (drawable!=null){
            try {
                int width, heigth;
                if (attributes == null) {
                    width = drawable.getIntrinsicWidth();
                    heigth = drawable.getIntrinsicHeight();
                } else {
                    // The dp width becomes pixels and the height is scaled to keep the aspect
                    // ratio. Example: width 100 at density 2.0 gives 200 px, and a 400x300 image
                    // then has ratio 0.5 and height 150. A missing or non-numeric width throws, is
                    // logged, and leaves the bounds unset.
                    width = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.parseInt(attributes.getValue("width")), res.getDisplayMetrics()));
                    float ratio = (float) width / drawable.getIntrinsicWidth();
                    heigth = (int) (drawable.getIntrinsicHeight() * ratio);
                }
                drawable.setBounds(0, 0, width, heigth);
            } catch (Exception e){
                Logger.d(e.getMessage(),e);
            }
        }
        return drawable;
    }

    public static void handleUnknownTag(boolean opening, String tag, Attributes attributes, Editable editable, XMLReader xmlReader) {
        Logger.d("Unhandled tag <"+tag+">");
    }

    private static Object createSpan(String tag, Object span) {
        Logger.d("New span for <"+tag+">: "+span);
        // Platform BulletSpans are swapped for one that uses bulletGapWidth, and every other span
        // passes through unchanged.
        if (span instanceof BulletSpan){
            return new BulletSpan(bulletGapWidth);
        }
        return span;
    }
}
