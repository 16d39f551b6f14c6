package com.garlevan.videomaker.ffmpeg;

import android.os.Build;

/** Picks the ffmpeg pack for the device's CPU from its supported ABIs. */
public final class FFmpegCpuArchHelper {
    private FFmpegCpuArchHelper() {
    }

    public static FFmpegCpuArch getCpuArch() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("x86")) {
                return FFmpegCpuArch.x86;
            }
            if (abi.equals("armeabi-v7a") || abi.equals("arm64-v8a")) {
                return FFmpegCpuArch.ARMv7;
            }
        }
        return FFmpegCpuArch.NONE;
    }
}
