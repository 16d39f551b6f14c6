package com.garlevan.videomaker.ffmpeg.exceptions;

import unnamed.os0;

/**
 * Checked exception; the message passes to Exception unchanged before os0.b runs.
 */
public final class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
        os0.b(message, "message");
    }
}
