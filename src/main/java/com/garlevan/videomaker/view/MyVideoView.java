/*
 * MyVideoView is a VideoView that reports playback changes to one PlayPauseListener. The
 * overridden start and pause first call the platform method and then notify the listener, if any,
 * so the callback runs after the player has been asked to change state.
 */
package com.garlevan.videomaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public final class MyVideoView extends VideoView {
    public PlayPauseListener listener;

    public interface PlayPauseListener {
        void onVideoPause();

        void onVideoPlay();
    }

    public final PlayPauseListener getListener() {
        return this.listener;
    }

    public final void setListener(PlayPauseListener playPauseListener) {
        this.listener = playPauseListener;
    }

    public MyVideoView(Context context) {
        super(context);
    }

    /**
     * Only calls through this method notify the listener; playback started any other way is not
     * reported here.
     */
    public void start() {
        super.start();
        if (this.listener != null) {
            this.listener.onVideoPlay();
        }
    }

    public MyVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * The null check lets the view be used without a listener; pause is reported even if the video
     * was already paused.
     */
    public void pause() {
        super.pause();
        if (this.listener != null) {
            this.listener.onVideoPause();
        }
    }

    public MyVideoView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * This writes the same field as setListener, so the last call wins. Passing null
     * stops notifications.
     */
    public final void setOnPlayPauseListener(PlayPauseListener playPauseListener) {
        this.listener = playPauseListener;
    }
}
