package com.garlevan.videomaker.ffmpeg.exceptions;

import kotlin.jvm.internal.Intrinsics;

/**
 * Checked exception; the message passes to Exception unchanged before checkParameterIsNotNull runs.
 */
public final class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
        Intrinsics.checkParameterIsNotNull(message, "message");
    }
}
