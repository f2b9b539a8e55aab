// Stand-in for the unserved AppUpdater library: a small update check.
//
// GOOGLE_PLAY: the store updates the app itself, so this answers "no update" and shows nothing.
// JSON / XML: the url is fetched with okhttp on a background thread. Expected formats:
//   JSON  {"latestVersion":"1.2","latestVersionCode":12,"url":"https://example.com/app.apk"}
//   XML   <update><latestVersion>1.2</latestVersion><latestVersionCode>12</latestVersionCode>
//         <url>https://example.com/app.apk</url></update>
// latestVersionCode is compared with the installed version code (PackageManager); when it is missing,
// latestVersion is compared with the installed version name part by part ("1.10" > "1.9").
// If the published version is newer, an AlertDialog is shown on the main thread; its positive button
// opens the url (or the app's store page when no url is given). Any failure is only logged.
package com.github.javiersantos.appupdater;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Xml;

import com.github.javiersantos.appupdater.enums.UpdateFrom;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.StringReader;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AppUpdater {

    private static final String TAG = "AppUpdater";
    private static OkHttpClient client;

    private final Context context;
    private UpdateFrom updateFrom = UpdateFrom.GOOGLE_PLAY;
    private String xmlUrl;
    private String jsonUrl;

    /** The published update: version name, version code (-1 when not given) and download url. */
    static final class Update {
        String latestVersion;
        long latestVersionCode = -1;
        String url;
    }

    public AppUpdater(Context context) {
        this.context = context;
    }

    /** setUpdateFrom */
    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        this.updateFrom = updateFrom;
        return this;
    }

    /** setUpdateXML */
    public AppUpdater setUpdateXML(String xmlUrl) {
        this.xmlUrl = xmlUrl;
        return this;
    }

    /** setUpdateJSON */
    public AppUpdater setUpdateJSON(String jsonUrl) {
        this.jsonUrl = jsonUrl;
        return this;
    }

    /** start */
    public void start() {
        final String url;
        if (updateFrom == UpdateFrom.JSON) {
            url = jsonUrl;
        } else if (updateFrom == UpdateFrom.XML) {
            url = xmlUrl;
        } else {
            // Unlike the library, which reads the latest version from the app's Play Store
            // listing, this stub stops here for GOOGLE_PLAY, so no request is made and no dialog
            // is ever shown.
            return; // GOOGLE_PLAY: no update to offer
        }
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        final boolean json = updateFrom == UpdateFrom.JSON;
        httpClient().newCall(new Request.Builder().url(url.trim()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "update check failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        Log.w(TAG, "update check failed: HTTP " + response.code());
                        return;
                    }
                    String text = body.string();
                    Update update = json ? parseJson(text) : parseXml(text);
                    if (isNewer(update)) {
                        new Handler(Looper.getMainLooper()).post(() -> showDialog(update));
                    }
                } catch (Exception e) {
                    Log.w(TAG, "update check failed", e);
                }
            }
        });
    }

    private static synchronized OkHttpClient httpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    static Update parseJson(String text) throws Exception {
        JSONObject object = new JSONObject(text);
        Update update = new Update();
        update.latestVersion = object.optString("latestVersion", null);
        update.latestVersionCode = object.optLong("latestVersionCode", -1);
        update.url = object.optString("url", null);
        return update;
    }

    static Update parseXml(String text) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(text));
        Update update = new Update();
        String tag = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
            } else if (event == XmlPullParser.END_TAG) {
                tag = null;
            } else if (event == XmlPullParser.TEXT && tag != null) {
                String value = parser.getText().trim();
                if ("latestVersion".equals(tag)) {
                    update.latestVersion = value;
                } else if ("latestVersionCode".equals(tag)) {
                    update.latestVersionCode = Long.parseLong(value);
                } else if ("url".equals(tag)) {
                    update.url = value;
                }
            }
        }
        return update;
    }

    private boolean isNewer(Update update) throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        if (update.latestVersionCode >= 0) {
            long installedCode = Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
            return update.latestVersionCode > installedCode;
        }
        return update.latestVersion != null && info.versionName != null
                && compareVersions(update.latestVersion, info.versionName) > 0;
    }

    /** Compares dotted versions numerically part by part; a part that is not a number counts as 0. */
    static int compareVersions(String left, String right) {
        String[] a = left.trim().split("\\.");
        String[] b = right.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? number(a[i]) : 0;
            long y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        try {
            return Long.parseLong(part.replaceAll("\\D.*$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void showDialog(Update update) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        final String url = update.url != null && !update.url.trim().isEmpty()
                ? update.url.trim()
                : "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        String version = update.latestVersion != null ? update.latestVersion : String.valueOf(update.latestVersionCode);
        try {
            // The title, message and button texts are fixed English strings here, whereas the
            // library takes them from its translated string resources or from values given to its
            // setters.
            new AlertDialog.Builder(context)
                    .setTitle("Update available")
                    .setMessage("Version " + version + " is available.")
                    .setPositiveButton("Update", (dialog, which) -> openUrl(url))
                    .setNegativeButton("Later", null)
                    .show();
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot show the update dialog", e);
        }
    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app opens " + url, e);
        }
    }
}
