/*
 * Public-field holder for one track's id, duration, title, display name and data string.
 */
package com.garlevan.videomaker.getsetdata;

public class MusicData {
    public long trackId;
    public long trackDuration;
    public String trackTitle;
    public String trackDisplayName;
    public String trackData;

    public String getTrackData() {
        return trackData;
    }
}
