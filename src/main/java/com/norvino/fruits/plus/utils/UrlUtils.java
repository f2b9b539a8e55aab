package com.norvino.fruits.plus.utils;

/**
 * Link taps inside HTML text.
 */
public class UrlUtils {

    /**
     * True when the app opened the link itself (node://, screen://, tel:); false leaves it to
     * the default URLSpan handling.
     */
    public static boolean handleUrl(String url) {
        return LinkOpener.openInApp(url);
    }
}
