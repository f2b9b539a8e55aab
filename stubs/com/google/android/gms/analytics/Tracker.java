// Stand-in for the unserved play-services-analytics library: records hits inside the app only
// (an in-memory list plus android.util.Log); nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";
    private static final int MAX_HITS = 200;

    private final int configResId;
    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private String screenName;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** The hit is kept in the list and logged. */
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<>(hit);
        if (screenName != null) {
            copy.put("screenName", screenName);
        }
        if (sentHits.size() >= MAX_HITS) {
            sentHits.remove(0);
        }
        sentHits.add(copy);
        Log.d(TAG, "hit " + copy);
    }

    public synchronized List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(new ArrayList<>(sentHits));
    }

    public String getScreenName() {
        return screenName;
    }

    public int getConfigResId() {
        return configResId;
    }
}
