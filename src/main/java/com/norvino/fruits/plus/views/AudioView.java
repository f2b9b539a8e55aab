/*
 * Shows one audio row with play, pause, loading spinner, seek bar, time and title for one
 * AudioItem, all driven by a single static AudioPlayer shared by every AudioView. Pressing play
 * attaches this view to the player, which prepares the source asynchronously. onPrepared starts
 * playback, and the attached view then polls every 500 ms to update the seek bar and time label.
 * On completion the view resets its UI, stops the player and may auto-play the next view chained
 * with setNext. The static playPending flag stops autoPlay from firing twice until a user action,
 * seek or completion clears it.
 */
package com.norvino.fruits.plus.views;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.utils.FilePathUtils;

public class AudioView extends LinearLayout {
    AppCompatImageButton playButton;
    AppCompatImageButton pauseButton;
    ProgressBar progressBar;
    AppCompatSeekBar seekBar;
    AppCompatTextView timeView;
    AppCompatTextView titleView;

    // Fields
    AudioItem audioItem;
    /**
     * On completion this view is auto-played only if its item has autoAdvance set.
     */
    AudioView nextView;

    /**
     * Shared by all AudioViews and created lazily in getPlayer, so only one item plays at a time.
     */
    static AudioPlayer player;

    /**
     * Cached by getHandler so every post and removal goes through the same handler.
     */
    Handler handler;
    /**
     * Cached so each poll reposts the same Runnable instance.
     */
    Runnable progressRunnable;
    /**
     * Static, so it is shared across views. It is set by autoPlay and cleared by play, pause,
     * stop, seek and completion.
     */
    static boolean playPending;

    public AudioView(Context context) {
        super(context);
        initViews();
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    protected void initViews() {
        inflate(getContext(), R.layout.audio_player, this);
        playButton = (AppCompatImageButton) findViewById(R.id.play);
        pauseButton = (AppCompatImageButton) findViewById(R.id.pause);
        seekBar = (AppCompatSeekBar) findViewById(R.id.seekBar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        titleView = (AppCompatTextView) findViewById(R.id.audio_title);
        timeView = (AppCompatTextView) findViewById(R.id.audio_time);

        // icons
        com.afollestad.aesthetic.Aesthetic.get()
                .colorAccent()
                .take(1L)
                .subscribe(iconColor -> {
                    // Runs for at most one accent color: take(1) ends the stream, and the
                    // subscription is disposed right after subscribing.
                    updateIcons(iconColor);
                }).dispose();

        setUiPlay();
        playButton.setOnClickListener(this::onPlayClicked);
        pauseButton.setOnClickListener(this::onPauseClicked);
        progressBar.setOnClickListener(this::onProgressClicked);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeks the shared player to the bar position, which is in ms because setMax receives
            // the duration in ms. The label shows the new position over the player's duration.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                AudioView.getPlayer().seekTo(seekBar.getProgress());
                getHandler().post(() -> updateTimeLabel(seekBar.getProgress(), AudioView.getPlayer().getDuration()));
                playPending = false;
            }

        });
    }

    private void updateIcons(Integer iconColor) {
        playButton.setImageDrawable(new IconicsDrawable(getContext())
                .icon(FontAwesome.Icon.faw_play).color(iconColor.intValue()));
        pauseButton.setImageDrawable(new IconicsDrawable(getContext())
                .icon(FontAwesome.Icon.faw_pause).color(iconColor.intValue()));
    }

    /**
     * Any view previously attached to the shared player is first put back to its play-button
     * state. This view then attaches, shows the spinner and has the player prepare its item.
     * Playback itself begins later, in onPrepared.
     */
    private void onPlayClicked(View v) {
        Log.d("AudioView", "play button is clicked");
        try {
            if (getPlayer().getAttachedView() != null) {
                getPlayer().getAttachedView().playButton.setVisibility(View.VISIBLE);
                getPlayer().getAttachedView().progressBar.setVisibility(View.GONE);
                getPlayer().getAttachedView().pauseButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("AudioView", "", e);
        }
        getPlayer().attachView(this);
        setUiProgress();
        getPlayer().prepareSource();
        playPending = false;
    }

    /**
     * Pauses the shared player whichever view is attached, and shows the play button again.
     */
    private void onPauseClicked(View v) {
        Log.d("AudioView", "pause button is clicked");
        setUiPlay();
        getPlayer().pause();
        playPending = false;
    }

    /**
     * Tapping the spinner stops the player and restores the play button, which cancels loading.
     */
    private void onProgressClicked(View v) {
        Log.d("AudioView", "progressBar is clicked");
        setUiPlay();
        getPlayer().stop();
        playPending = false;
    }

    /**
     * setUiPlay, setUiPause and setUiProgress each show exactly one of the three controls. The
     * changes are posted through getHandler, not applied directly.
     */
    public void setUiPlay() {
        Log.d("AudioView", "uiPlay()");
        try {
            getHandler().post(() -> { //inside handler
                try {
                    Log.d("AudioView", "uiPlay() inside handler()");
                    playButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.GONE);
                } catch (Exception e) {
                    Log.e("AudioView", "uiPlay", e);
                }
            });
        } catch (Exception e) {
            Log.e("AudioView", "uiPlay", e);
        }
    }

    public void setUiPause() {
        Log.d("AudioView", "uiPause()");
        try {
            getHandler().post(() -> { //inside handler
                try {
                    Log.d("AudioView", "uiPause() inside handler()");
                    pauseButton.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    Log.e("AudioView", "uiPause", e);
                }
            });
        } catch (Exception e) {
            Log.e("AudioView", "uiPause", e);
        }
    }

    public void setUiProgress() {
        Log.d("AudioView", "uiProgress()");
        try {
            getHandler().post(() -> { //inside handler
                Log.d("AudioView", "uiProgress() inside handler()");
                progressBar.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.GONE);
            });
        } catch (Exception e) {
            Log.e("AudioView", "uiProgress", e);
        }
    }

    /**
     * The first call plays and sets the shared flag. Later calls on any view do nothing until the
     * flag is cleared.
     */
    public void autoPlay() {
        if (!playPending) {
            play();
            playPending = true;
        }
    }

    /**
     * Uses performClick so automatic play takes the same path as a user tap. Nothing happens while
     * the player is already playing.
     */
    public void play() {
        try {
            if (getPlayer().isPlaying()) {
                return;
            }
            playButton.performClick();
        } catch (Exception e) {
            Log.e("AudioView", "AudioView.play()", e);
        }
    }

    /**
     * Disables seeking while a source prepares; postStatus enables it again.
     */
    void postSeekNotEnabled() {
        getHandler().post(() -> {
            seekBar.setEnabled(false);
        });
    }

    /* Other */
    @Override
    public Handler getHandler() {
        if (handler == null) {
            handler = super.getHandler();
        }
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    public Runnable getUpdateProgress() {
        if (progressRunnable == null) {
            progressRunnable = this::progressing;
        }
        return progressRunnable;
    }

    /**
     * While the player is playing this view's item, updates the label and reschedules itself 500
     * ms later, so the loop ends on its own when playback stops. If the player holds a different
     * item, this view reverts to the play button.
     */
    void progressing() {
        try {
            if (getPlayer().isPlaying() && AudioItem.valuesEqual(getPlayer().currentItem, audioItem)) {
                updateTimeLabel(getPlayer().getCurrentPosition(), getPlayer().getDuration());
                getHandler().postDelayed(getUpdateProgress(), 500);
            }

            if (!AudioItem.valuesEqual(getPlayer().currentItem, audioItem)) {
                setUiPlay();
            }
        } catch (Exception e) {
            Log.e("AudioView", "AudioView.progressing()", e);
        }
    }

    /**
     * Removes every pending callback and message on this view's handler, which also ends the
     * polling loop.
     */
    void cancelCallbacks() {
        getHandler().removeCallbacksAndMessages(null);
    }

    /**
     * The flag is cleared first so the next view's autoPlay can run. Polling is cancelled before
     * the UI resets, and the label is reset to zero before the next item starts.
     */
    void onCompletion() {
        playPending = false;
        cancelCallbacks();
        setUiPlay();
        getHandler().post(this::syncUiTime);
        getPlayer().stop();
        if (nextView != null && nextView.audioItem.autoAdvance) {
            nextView.autoPlay();
        }
    }

    private void syncUiTime() {
        updateTimeLabel(0, getPlayer().getDuration());
    }

    void showAsPlaying() {
        setUiPause();
    }

    /**
     * A negative duration means the length is unknown: updates are cancelled and the seek bar is
     * left alone. Otherwise the seek bar max is the duration in ms and its progress is the
     * position.
     */
    void postStatus(int position, int duration) {
        if (duration < 0) {
            cancelCallbacks();
            return;
        }
        getHandler().post(() -> {
            try {
                if (!seekBar.isEnabled()) {
                    seekBar.setEnabled(true);
                }
                seekBar.setMax(duration);
                seekBar.setProgress(position);
            } catch (Exception e) {
                Log.e("AudioView", "setStatus(position=" + position + "; duration=" + duration + "; AudioItem=" + audioItem);
            }
        });
    }

    /**
     * Example: position 75000 and duration 3725000 ms give 75 s as "01:15", and 3725 s as 1 h 2
     * min 5 s, "01:02:05", so the label reads "01:15/01:02:05". A negative duration stops updates
     * and shows as 00:00. A negative position leaves the label unchanged.
     */
    private void updateTimeLabel(int position, int duration) {
        if (duration >= 0) {
            postStatus(position, duration);
        } else {
            cancelCallbacks();
        }

        if (timeView == null) {
            return;
        }

        if (duration < 0) {
            duration = 0;
        }
        if (position < 0) {
            return;
        }

        int seconds;
        int minutes;
        int hours;

        // Progress
        seconds = position / 1000;
        hours = seconds / 3600;
        minutes = (seconds / 60) % 60;
        seconds = seconds % 60;
        StringBuilder builder = new StringBuilder();

        if (hours > 0 && (duration / 3600 * 1000) > 0) {
            builder.append(String.format("%02d:%02d:%02d", hours, minutes, seconds));
        } else {
            builder.append(String.format("%02d:%02d", minutes, seconds));
        }

        // Duration
        builder.append("/");
        seconds = duration / 1000;
        hours = seconds / 3600;
        minutes = (seconds / 60) % 60;
        seconds = seconds % 60;
        if (hours > 0) {
            builder.append(String.format("%02d:%02d:%02d", hours, minutes, seconds));
        } else {
            builder.append(String.format("%02d:%02d", minutes, seconds));
        }
        timeView.setText(builder);
    }

    public void setNext(AudioView nextView) {
        this.nextView = nextView;
    }

    /**
     * Setting the item the player currently holds restores its state. If it is playing, the pause
     * button shows and polling restarts. If it is paused past 1 ms, the play button shows and the
     * seek bar moves to the saved position. Items match by path and title.
     */
    public void setAudioItem(AudioItem audioItem) {
        this.audioItem = audioItem;
        if (audioItem != null) {
            titleView.setText(audioItem.title);
            if (audioItem.equals(getPlayer().currentItem)) {
                try {
                    if (getPlayer().isPlaying()) {
                        cancelCallbacks();
                        showAsPlaying();
                        progressing();
                    } else if (getPlayer().getCurrentPosition() > 1) {
                        setUiPlay();
                        postStatus(getPlayer().getCurrentPosition(), getPlayer().getDuration());
                    }
                } catch (Exception e) {
                    Log.e("AudioView", "AudioItem=" + audioItem.toString(), e);
                }
            }
        }
    }

    public static AudioPlayer getPlayer() {
        if (player == null) {
            player = new AudioPlayer();
        }
        return player;
    }

    /**
     * A MediaPlayer whose buffering, completion and prepared listeners are wired in the
     * constructor. Completion and prepared events go to the attached view.
     */
    public static class AudioPlayer extends MediaPlayer {

        AudioView attachedView;
        AudioItem currentItem;

        public AudioPlayer() {
            setOnBufferingUpdateListener(AudioPlayer::logBufferingUpdate);
            setOnCompletionListener(mp -> onCompletion(mp));
            setOnPreparedListener(mp -> onPrepared(mp));
        }

        private static void logBufferingUpdate(MediaPlayer mp, int percent) {
            Log.d("AudioView.AudioPlayer", "percent=" + percent);
        }

        /**
         * A negative duration at completion stops the player, so the view's own stop and time
         * sync still find it in a valid state. attachedView is dereferenced unchecked here.
         */
        private void onCompletion(MediaPlayer mp) {
            if (mp.getDuration() < 0) {
                mp.stop();
            }
            getAttachedView().onCompletion();
        }

        /**
         * If the seek bar already holds a position, playback resumes there unless that point is
         * within 500 ms of the end. Example: with a duration of 120000 ms, progress 60000 seeks to
         * 60000, while progress 119800 leaves a gap of 200 ms, so no seek is made. A negative
         * duration returns without starting playback.
         */
        private void onPrepared(MediaPlayer mp) {
            if (mp.getDuration() < 0) {
                return;
            }
            if (getAttachedView() != null && getAttachedView().seekBar.getProgress() > 0) {
                if ((mp.getDuration() - getAttachedView().seekBar.getProgress() < 500)) {
                    getAttachedView().postStatus(mp.getCurrentPosition(), mp.getDuration());
                } else {
                    mp.seekTo(getAttachedView().seekBar.getProgress());
                }
            } else {
                getAttachedView().postStatus(mp.getCurrentPosition(), mp.getDuration());
            }
            mp.start();
            getAttachedView().showAsPlaying();
            getAttachedView().progressing();
        }

        public AudioView getAttachedView() {
            return attachedView;
        }

        /**
         * Polling on the previously attached view is cancelled first. The item is copied from the
         * view, so the view's audioItem must be set before play, because prepareSource reads its
         * path.
         */
        public void attachView(AudioView audioView) {
            if (attachedView != null) {
                attachedView.cancelCallbacks();
            }
            this.attachedView = audioView;
            this.currentItem = audioView.audioItem;
        }

        /**
         * MediaPlayer accepts a data source only after reset, so stop and reset come first. Assets
         * are opened by file descriptor with offset and length. prepareAsync leads to onPrepared,
         * which starts playback. Failures are logged and the view shows its play button again.
         */
        public void prepareSource() {
            try {
                if (isPlaying()) {
                    stop();
                }
                reset();
            } catch (Exception e) {
                Log.e("AudioView.AudioPlayer", "preparing()", e);
            }
            try {
                if (attachedView != null) {
                    attachedView.postSeekNotEnabled();
                }
                if (FilePathUtils.isAssetPath(currentItem.path)) {
                    String path = currentItem.path.replace("file:///android_asset/", "");
                    AssetFileDescriptor afd = AppQurApplication.getInstance().getAssets().openFd(path);
                    setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                } else {
                    setDataSource(currentItem.path);
                }
                prepareAsync();
            } catch (Exception e) {
                Log.e("AudioView.AudioPlayer", "preparing(); AudioItem=" + currentItem, e);
                if (attachedView != null) {
                    attachedView.setUiPlay();
                }
            }
        }

        // Override methods
        @Override
        public void pause() {
            super.pause();
        }

        /**
         * Exceptions such as a seek in an invalid player state are logged instead of thrown.
         */
        @Override
        public void seekTo(int msec) {
            try {
                super.seekTo(msec);
            } catch (Exception e) {
                Log.e("AudioView.AudioPlayer", "seekTo()", e);
            }
        }
    }

    /**
     * Two items are equal when path and title match. autoAdvance is not compared.
     */
    public static class AudioItem {
        String title;
        String path;
        boolean autoAdvance;

        public AudioItem(String title, String path, boolean autoAdvance) {
            this.title = title;
            this.path = path;
            this.autoAdvance = autoAdvance;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null) return false;
            if (getClass() != o.getClass()) return false;

            AudioItem that = (AudioItem) o;
            return valuesEqual(that.path, this.path)
                    && valuesEqual(that.title, this.title);
        }

        /**
         * Null-safe comparison: two nulls count as equal, and one null does not match a non-null
         * value.
         */
        public static boolean valuesEqual(Object obj1, Object obj2) {
            return (obj1 == obj2 || (obj1 != null && obj1.equals(obj2)));
        }

        @Override
        public String toString() {
            return "AudioItem{ title='" + title + "', path='" + path + "'}";
        }
    }

    public static AudioItem createItem(String title, String path, boolean autoAdvance) {
        return new AudioItem(title, path, autoAdvance);
    }
}
