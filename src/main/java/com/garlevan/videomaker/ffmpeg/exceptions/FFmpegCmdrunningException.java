/*
 * Checked exception that requires a message: the message goes to Exception, then a Kotlin
 * Intrinsics check rejects null.
 */
package com.garlevan.videomaker.ffmpeg.exceptions;

import kotlin.jvm.internal.Intrinsics;

public final class FFmpegCmdrunningException extends Exception {
    public FFmpegCmdrunningException(String message) {
        super(message);
        Intrinsics.checkParameterIsNotNull(message, "message");
    }
}
