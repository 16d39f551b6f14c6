/*
 * Shares one player reference between the buttons, the seek bar and two posted runnables. show
 * needs both a player and a parent from setAnchorView; it restarts the hide timer and the progress
 * loop, which repeats about once a second while the bar is visible, playing and not being dragged.
 * Dragging the seek bar stops the hide timer until release, when show starts both again.
 */
package com.garlevan.videomaker.control;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlevan.videomaker.R;

import java.util.Locale;

/**
 * Playback bar laid over the bottom of its anchor: play/pause, elapsed time, a seek bar, the
 * duration and a full-screen toggle. show() keeps it up for three seconds while it follows the
 * player's position.
 */
public class MyMediaController extends FrameLayout {

    /** What the controller drives; the player screen implements it. */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();
    }

    private static final int TIMEOUT = 3000;
    private MediaPlayerControl player;
    private final ImageButton pauseButton;
    private final ImageButton fullScreenButton;
    private final SeekBar progress;
    private final TextView currentTime;
    private final TextView endTime;
    /**
     * True while the user holds the seek bar; the progress loop stops reposting meanwhile.
     */
    private boolean dragging;

    private final Runnable hideRunnable = this::hide;
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            if (!dragging && getVisibility() == VISIBLE && player != null && player.isPlaying()) {
                // Lands the next update on the next whole second: at 2350 ms it waits 650 ms.
                postDelayed(this, 1000 - (pos % 1000));
            }
        }
    };

    public MyMediaController(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.media_controller, this, true);
        pauseButton = findViewById(R.id.mc_pause);
        fullScreenButton = findViewById(R.id.mc_fullscreen);
        progress = findViewById(R.id.mc_progress);
        currentTime = findViewById(R.id.mc_time_current);
        endTime = findViewById(R.id.mc_time);
        // The bar counts thousandths of the duration.
        progress.setMax(1000);
        pauseButton.setOnClickListener(v -> {
            if (player == null) return;
            if (player.isPlaying()) {
                if (player.canPause()) player.pause();
            } else {
                player.start();
            }
            show();
        });
        fullScreenButton.setOnClickListener(v -> {
            if (player == null) return;
            player.toggleFullScreen();
            show();
        });
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (!fromUser || player == null) return;
                // Turns thousandths back into milliseconds, in long so duration times value cannot
                // overflow: value 250 of a 90000 ms track seeks to 22500.
                int pos = (int) ((long) player.getDuration() * value / 1000L);
                // Seeks only if the player allows that direction; otherwise the thumb stays where
                // it was dragged until the next setProgress.
                if (pos < player.getCurrentPosition() ? player.canSeekBackward() : player.canSeekForward()) {
                    player.seekTo(pos);
                    currentTime.setText(format(pos));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
                // Keeps the bar up while the thumb is held.
                removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                show();
            }
        });
        // Hidden until show is called.
        setVisibility(GONE);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        updateButtons();
    }

    /** Puts the controller at the bottom of [anchor], over whatever it shows. */
    public void setAnchorView(ViewGroup anchor) {
        // A view can have only one parent, so it leaves the old one before joining the anchor.
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        anchor.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void show() {
        // Does nothing until both setMediaPlayer and setAnchorView have been called.
        if (player == null || getParent() == null) return;
        setVisibility(VISIBLE);
        updateButtons();
        // Removing before posting keeps a single progress loop and a single hide timer.
        removeCallbacks(progressRunnable);
        post(progressRunnable);
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, TIMEOUT);
    }

    public void hide() {
        removeCallbacks(hideRunnable);
        removeCallbacks(progressRunnable);
        setVisibility(GONE);
    }

    private int setProgress() {
        if (player == null) return 0;
        int pos = player.getCurrentPosition();
        int duration = player.getDuration();
        // Skipped when the duration is zero or unknown, avoiding division by zero; 30000 ms of
        // 120000 gives 250.
        if (duration > 0) progress.setProgress((int) (1000L * pos / duration));
        // Buffer percent 0 to 100 is scaled to the bar's 0 to 1000.
        progress.setSecondaryProgress(player.getBufferPercentage() * 10);
        currentTime.setText(format(pos));
        endTime.setText(format(duration));
        return pos;
    }

    private void updateButtons() {
        if (player == null) return;
        pauseButton.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        fullScreenButton.setSelected(player.isFullScreen());
    }

    /**
     * Whole seconds, with hours only when there are any: 3725000 ms gives 1:02:05, 65000 ms gives
     * 01:05.
     */
    private static String format(int ms) {
        int seconds = ms / 1000;
        int hours = seconds / 3600;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
