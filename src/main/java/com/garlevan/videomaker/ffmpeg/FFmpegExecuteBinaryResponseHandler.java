package com.garlevan.videomaker.ffmpeg;

/** Callbacks of an ffmpeg install or run; each does nothing unless overridden. */
public class FFmpegExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
