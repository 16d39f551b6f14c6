/*
 * Single callback that hands a duration in seconds, as a float, to its implementer.
 */
package com.garlevan.videomaker.listener;

public interface DurationAdapterListener {
    void setDuration(float seconds);
}
