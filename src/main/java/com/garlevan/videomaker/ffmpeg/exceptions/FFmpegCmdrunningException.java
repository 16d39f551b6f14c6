package com.garlevan.videomaker.ffmpeg.exceptions;

import unnamed.os0;

/**
 * Checked exception, so any method throwing it must declare or catch it.
 */
public final class FFmpegCmdrunningException extends Exception {
    public FFmpegCmdrunningException(String message) {
        super(message);
        os0.b(message, "message");
    }
}
