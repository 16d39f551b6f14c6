package com.garlevan.videomaker.ffmpeg;

/** The CPU families an ffmpeg pack is built for. */
public enum FFmpegCpuArch {
    x86, ARMv7, NONE
}
