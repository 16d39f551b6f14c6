/*
 * Resolves the absolute path of the file named ffmpeg inside the directory FileUtils.filesDir
 * returns for the given context.
 */
package com.garlevan.videomaker.ffmpeg;

import android.content.Context;

import com.garlevan.videomaker.util.FileUtils;

import java.io.File;

/** Where the ffmpeg pack puts its binary. */
public final class FFmpegFileUtils {
    public static final String FFMPEG_FILE_NAME = "ffmpeg";

    private FFmpegFileUtils() {
    }

    public static String getFFmpeg(Context context) {
        return new File(FileUtils.filesDir(context), FFMPEG_FILE_NAME).getAbsolutePath();
    }
}
