/*
 * Turns an HTML string into an Android Spanned. fromHtml sets up a TagSoup parser with one shared
 * HTML schema and passes it, with the caller's image, tag and span callbacks, to
 * HtmlToSpannedConverter, which does the conversion. DefensiveURLSpan is a link span that lets the
 * app's URL handler claim a click first.
 */
package com.norvino.fruits.plus.lib.htmlcompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;

import com.norvino.fruits.plus.utils.UrlUtils;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

public class HtmlCompat {

    /**
     * Holder idiom: the JVM builds the schema only when SchemaHolder is first touched, and every
     * later fromHtml call reuses that one instance.
     */
    private static class SchemaHolder {

        private static final HTMLSchema schema = new HTMLSchema();
    }

    @SuppressLint({"ParcelCreator"})
    public static class DefensiveURLSpan extends URLSpan {

        public DefensiveURLSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            // The default URLSpan behaviour runs only when UrlUtils.handleUrl returns false; any
            // Exception from either path is caught here and goes no further.
            try {
                if (!UrlUtils.handleUrl(getURL())) {
                    super.onClick(widget);
                }
            } catch (Exception e) {

            }
        }
    }

    public interface ImageGetter {

        Drawable getDrawable(String source, Attributes attributes);
    }

    public interface SpanCreatedListener {

        Object onSpanCreated(String tag, Object span);
    }

    public interface TagHandler {

        void handleTag(boolean opening, String tag, Attributes attributes, Editable output, XMLReader xmlReader);
    }

    public static Spanned fromHtml(Context context, String source, int flags, ImageGetter imageGetter, TagHandler tagHandler, SpanCreatedListener spanCreatedListener) {
        // A null source yields null rather than an empty Spanned.
        if (source == null) {
            return null;
        }
        Parser parser = new Parser();
        try {
            // Both checked SAX property exceptions are rethrown as RuntimeException, so callers
            // need no throws clause.
            parser.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", SchemaHolder.schema);
        } catch (SAXNotRecognizedException e) {
            throw new RuntimeException(e);
        } catch (SAXNotSupportedException e) {
            throw new RuntimeException(e);
        }
        return new HtmlToSpannedConverter(context, source, imageGetter, tagHandler, spanCreatedListener, parser, flags).convert();
    }
}
