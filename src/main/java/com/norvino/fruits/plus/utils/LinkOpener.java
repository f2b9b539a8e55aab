package com.norvino.fruits.plus.utils;

import android.app.Activity;

import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.models.Action;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.NodeItem;

/**
 * Opens links found in texts and web pages: node://code opens the node, screen://id(#anchor) the
 * screen, tel: the dialer, anything else an ACTION_VIEW intent.
 */
public class LinkOpener {

    public static void open(String link) {
        if (link == null) return;
        if (!openInApp(link)) {
            openUrl(AppQurApplication.getCurrentActivity(), link);
        }
    }

    /**
     * Same as open; the shape of a web view's link listener.
     */
    public static void handleLink(String link) {
        open(link);
    }

    public static void openUrl(Activity activity, String url) {
        if (activity == null) return;
        IntentUtils.openLink(activity, url);
    }

    /**
     * Handles node://, screen:// and tel: links and returns true; returns false for any other
     * link. A node code that matches no node counts as handled.
     */
    static boolean openInApp(String link) {
        if (link == null) return false;
        if (link.startsWith("node://")) {
            NodeItem nodeItem = App.get().nodeByCode(link);
            if (nodeItem != null) {
                NodeItem.selected(nodeItem);
                ActionUtils.consumeAction(Action.nodeItem(nodeItem), true);
            }
            return true;
        }
        if (link.startsWith("screen://")) {
            ActionUtils.consumeAction(Action.screen(link), true);
            return true;
        }
        if (link.startsWith("tel:")) {
            ActionUtils.consumeAction(Action.phoneCall(link), true);
            return true;
        }
        return false;
    }
}
