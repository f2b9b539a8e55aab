package com.norvino.fruits.plus.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.models.Action;
import com.orhanobut.logger.Logger;

/**
 * ACTION_VIEW intents for links and for the app store.
 */
public class IntentUtils {

    public static void openLink(Activity activity, String link) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (Exception e) {
            Logger.e(e, "openLink " + link);
        }
    }

    /**
     * Opens the action's link, or this app's store page when the argument is blank.
     */
    public static void rateApp(Activity activity, Action action) {
        String link = action == null ? null : action.getArgument();
        if (!AppHelper.isBlankString(link)) {
            openLink(activity, link);
            return;
        }
        String packageName = activity.getPackageName();
        openStore(activity, "market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }

    /**
     * The argument is a link, a numeric developer id or a developer name.
     */
    public static void openMoreApps(Activity activity, Action action) {
        String developer = action == null ? null : action.getArgument();
        if (AppHelper.isBlankString(developer)) {
            return;
        }
        if (developer.contains("://")) {
            openLink(activity, developer);
        } else if (developer.matches("\\d+")) {
            openStore(activity, "market://dev?id=" + developer,
                    "https://play.google.com/store/apps/dev?id=" + developer);
        } else {
            openStore(activity, "market://search?q=pub:" + Uri.encode(developer),
                    "https://play.google.com/store/apps/developer?id=" + Uri.encode(developer));
        }
    }

    /**
     * The web link is used when no store app takes the market link.
     */
    private static void openStore(Activity activity, String marketLink, String webLink) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketLink)));
        } catch (ActivityNotFoundException e) {
            openLink(activity, webLink);
        }
    }
}
