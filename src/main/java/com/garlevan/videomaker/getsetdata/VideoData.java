/*
 * Serializable public-field holder for a video's full path, name, duration and date value.
 */
package com.garlevan.videomaker.getsetdata;

import java.io.Serializable;

public class VideoData implements Serializable {

    public String videoFullPath;

    public String videoName;

    public long videoDuration;

    public long date;
}
