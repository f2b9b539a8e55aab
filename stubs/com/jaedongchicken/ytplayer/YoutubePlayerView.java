// Stand-in for the unserved ytplayer library: there is no YouTube host here, so this is a plain
// FrameLayout with a text naming the video. The initialize calls only store the video id and vars.
package com.jaedongchicken.ytplayer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaedongchicken.ytplayer.model.YTParams;

public class YoutubePlayerView extends FrameLayout {

    /** Player events; nothing is ever reported by this stand-in. */
    public interface YouTubeListener {
        void onReady();

        void onError(String message);
    }

    private final TextView textView;
    private String videoId;
    private YTParams playerVars;
    private YouTubeListener listener;

    public YoutubePlayerView(Context context) {
        this(context, null);
    }

    public YoutubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YoutubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sizes the view 16:9 to the activity's screen width. */
    public void setAutoPlayerHeight(Activity activity) {
        if (activity == null) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ViewGroup.LayoutParams params = getLayoutParams();
        int height = metrics.widthPixels * 9 / 16;
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        } else {
            setMinimumHeight(height);
        }
    }

    /** With a video id. */
    public void initialize(String videoId, YTParams playerVars, YouTubeListener listener) {
        store(videoId, playerVars, listener);
    }

    /** With a video URL. */
    public void initializeWithUrl(String videoUrl, YTParams playerVars, YouTubeListener listener) {
        store(videoUrl, playerVars, listener);
    }

    public String getVideoId() {
        return videoId;
    }

    private void store(String videoId, YTParams playerVars, YouTubeListener listener) {
        this.videoId = videoId;
        this.playerVars = playerVars;
        this.listener = listener;
        textView.setText("YouTube: " + videoId);
    }
}
