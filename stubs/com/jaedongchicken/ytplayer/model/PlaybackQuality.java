// Stand-in for the unserved ytplayer library: the wished playback quality.
package com.jaedongchicken.ytplayer.model;

public enum PlaybackQuality {
    small, medium, large, hd720, hd1080, highres, auto
}
