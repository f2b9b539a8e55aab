/*
 * Shows a node as an embedded YouTube player in place of an image. renderImage sizes the player to
 * the current activity and initialises it with autoplay off, full volume and medium quality, from
 * either a URL or a video id in the node's second title. bind runs the base rendering and then
 * hides the subtitle, which would otherwise show a plain video id as text.
 */
package com.norvino.fruits.plus.fragments.adapters;

import android.view.View;
import android.widget.LinearLayout;

import com.jaedongchicken.ytplayer.YoutubePlayerView;
import com.jaedongchicken.ytplayer.model.PlaybackQuality;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.models.Node;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.models.NodeView;
import com.norvino.fruits.plus.utils.BackgroundHelper;

public class YoutubeNodeHolder extends NodeHolder {

    LinearLayout youtubeLayout;
    YoutubePlayerView youtubePlayer;

    public YoutubeNodeHolder(View itemView, NodeItem nodeItem) {
        super(itemView, nodeItem);
        youtubeLayout = (LinearLayout) itemView.findViewById(R.id.youtube_layout);
        youtubePlayer = (YoutubePlayerView) itemView.findViewById(R.id.youtubePlayerView);
    }

    @Override
    public void bind(Node node, int position) {
        this.node = node;
        this.position = position;
        renderContent();
        // renderTitle already hides an http subtitle; this also hides one that holds a bare video
        // id.
        BackgroundHelper.setViewHidden(subtitle, true);
    }

    @Override
    void renderImage(Node node, NodeView tempNodeView) {
        youtubePlayer.setAutoPlayerHeight(AppQurApplication.getCurrentActivity());
        com.jaedongchicken.ytplayer.model.YTParams playerVars = new com.jaedongchicken.ytplayer.model.YTParams();
        playerVars.setAutoplay(0);
        playerVars.setVolume(100);
        playerVars.setPlaybackQuality(PlaybackQuality.medium);

        // title2 must be non-null. Values starting with "http" are initialised as a URL, other
        // values as a video id.
        String videoId = node.title2();

        if (videoId.startsWith("http")) {
            youtubePlayer.initializeWithUrl(videoId, playerVars, null);
        } else {
            youtubePlayer.initialize(videoId, playerVars, null);
        }
    }
}
