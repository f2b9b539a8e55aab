// Stand-in for the unserved ytplayer library: player parameters.
package com.jaedongchicken.ytplayer.model;

public class YTParams {

    private int autoplay;
    private int volume = 100;
    private PlaybackQuality playbackQuality = PlaybackQuality.auto;

    public void setAutoplay(int autoplay) {
        this.autoplay = autoplay;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setPlaybackQuality(PlaybackQuality playbackQuality) {
        this.playbackQuality = playbackQuality;
    }

    public int getAutoplay() {
        return autoplay;
    }

    public int getVolume() {
        return volume;
    }

    public PlaybackQuality getPlaybackQuality() {
        return playbackQuality;
    }
}
