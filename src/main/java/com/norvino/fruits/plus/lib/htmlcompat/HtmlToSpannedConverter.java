/*
 * Converts HTML with android.text.Html after wrapping the HtmlCompat callbacks in its interfaces.
 * The flag-taking fromHtml is used on Android N and later, the older overload below that. Every
 * span in the result is then visited once. A plain URLSpan is first swapped for a
 * DefensiveURLSpan. The listener may then return another span or null. A changed span is removed,
 * and any replacement is set over the same range with the same flags.
 */
package com.norvino.fruits.plus.lib.htmlcompat;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.ImageSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import org.xml.sax.XMLReader;

/**
 * Converts HTML to Spanned with android.text.Html. The image getter and tag handler are called
 * without attributes. Links become DefensiveURLSpans, and every span is offered to the
 * SpanCreatedListener, which may replace it.
 */
public class HtmlToSpannedConverter {

    private final Context context;
    private final String source;
    private final HtmlCompat.ImageGetter imageGetter;
    private final HtmlCompat.TagHandler tagHandler;
    private final HtmlCompat.SpanCreatedListener spanCreatedListener;
    private final XMLReader reader;
    private final int flags;

    public HtmlToSpannedConverter(Context context, String source, HtmlCompat.ImageGetter imageGetter,
                           HtmlCompat.TagHandler tagHandler, HtmlCompat.SpanCreatedListener spanCreatedListener,
                           XMLReader parser, int flags) {
        this.context = context;
        this.source = source;
        this.imageGetter = imageGetter;
        this.tagHandler = tagHandler;
        this.spanCreatedListener = spanCreatedListener;
        this.reader = parser;
        this.flags = flags;
    }

    public Spanned convert() {
        // android.text.Html gives its callbacks no attributes, so the adapters pass null in that
        // slot.
        Html.ImageGetter getter = imageGetter == null ? null : src -> imageGetter.getDrawable(src, null);
        Html.TagHandler handler = tagHandler == null ? null
                : (opening, tag, output, xmlReader) -> tagHandler.handleTag(opening, tag, null, output, xmlReader);
        Spanned spanned;
        // flags reach Html only on Android N and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(source, flags, getter, handler);
        } else {
            spanned = Html.fromHtml(source, getter, handler);
        }
        // Spans can be removed and reset only on a mutable copy. The parsed result is reused when
        // it already is a SpannableStringBuilder.
        SpannableStringBuilder text = spanned instanceof SpannableStringBuilder
                ? (SpannableStringBuilder) spanned : new SpannableStringBuilder(spanned);
        // getSpans returns a new array, so removing and setting spans inside the loop does not
        // disturb the iteration, and replacements are not visited again.
        for (Object span : text.getSpans(0, text.length(), Object.class)) {
            Object replacement = span;
            // The second check keeps a link that is already defensive from being wrapped again.
            if (span instanceof URLSpan && !(span instanceof HtmlCompat.DefensiveURLSpan)) {
                replacement = new HtmlCompat.DefensiveURLSpan(((URLSpan) span).getURL());
            }
            if (spanCreatedListener != null) {
                // The listener gets the tag of the original span but the possibly swapped span, so
                // returning its argument unchanged keeps the DefensiveURLSpan.
                replacement = spanCreatedListener.onSpanCreated(tagOf(span), replacement);
            }
            // Start, end and flags are read before removeSpan, since the span has no position once
            // it is removed.
            if (replacement != span) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                int spanFlags = text.getSpanFlags(span);
                text.removeSpan(span);
                // A null replacement leaves the range without that span.
                if (replacement != null) {
                    text.setSpan(replacement, start, end, spanFlags);
                }
            }
        }
        return text;
    }

    /**
     * The tag a span of this kind comes from; the span's class name for other kinds.
     */
    private static String tagOf(Object span) {
        if (span instanceof URLSpan) return "a";
        if (span instanceof BulletSpan) return "li";
        if (span instanceof ImageSpan) return "img";
        if (span instanceof QuoteSpan) return "blockquote";
        if (span instanceof UnderlineSpan) return "u";
        if (span instanceof StrikethroughSpan) return "del";
        if (span instanceof SubscriptSpan) return "sub";
        if (span instanceof SuperscriptSpan) return "sup";
        // Html also uses RelativeSizeSpan for small text, and that is reported as big as well.
        if (span instanceof RelativeSizeSpan) return "big";
        // Bold-italic is not ITALIC, so it reports b.
        if (span instanceof StyleSpan) {
            return ((StyleSpan) span).getStyle() == android.graphics.Typeface.ITALIC ? "i" : "b";
        }
        return span.getClass().getSimpleName();
    }
}
