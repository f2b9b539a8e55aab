// Stand-in for the unserved ytplayer library: player parameters. a(int) autoplay, b(int) volume,
// a(PlaybackQuality) quality.
package com.jaedongchicken.ytplayer.model;

public class PlayerVars {

    private int autoplay;
    private int volume = 100;
    private PlaybackQuality playbackQuality = PlaybackQuality.auto;

    public void a(int autoplay) {
        this.autoplay = autoplay;
    }

    public void b(int volume) {
        this.volume = volume;
    }

    public void a(PlaybackQuality playbackQuality) {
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
