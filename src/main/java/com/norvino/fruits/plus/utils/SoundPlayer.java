/*
 * Plays one sound at a time through a single, lazily created, app-wide MediaPlayer. Each call
 * stops and resets the player and points it at either a packaged asset or a file path. It then
 * prepares synchronously and starts. Any failure is logged and the sound is skipped.
 */
package com.norvino.fruits.plus.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import com.orhanobut.logger.Logger;
import com.norvino.fruits.plus.AppQurApplication;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

public class SoundPlayer {
    static MediaPlayer mediaPlayer;

    static Map<String, TextToSpeech> ttsInstances = new HashMap<>();

    public static MediaPlayer getPlayer(){
        if (mediaPlayer==null){
            mediaPlayer = new MediaPlayer();
        }
        return mediaPlayer;
    }

    public static void play(String src){
        playSource(AppQurApplication.getInstance(), src);
    }

    static public void playSource(Context context, String source){
        try {
            if (FilePathUtils.isAssetPath(source)){
                AssetFileDescriptor afd = context.getAssets().openFd(source.replace("file:///android_asset/",""));
                FileDescriptor fd = afd.getFileDescriptor();
                getPlayer().stop();
                getPlayer().reset();
                getPlayer().setDataSource(fd, afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                FileInputStream in = new FileInputStream(source);
                FileDescriptor fd = in.getFD();
                getPlayer().stop();
                getPlayer().reset();
                getPlayer().setDataSource(fd);
                in.close();
            }
            getPlayer().prepare();
            getPlayer().start();
        } catch (Exception e) {
            Logger.e(e, "Error when trying play sound:"+source);
        }
    }
}
