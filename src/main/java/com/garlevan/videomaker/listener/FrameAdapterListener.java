/*
 * Single callback that delivers a frame path, as a string, to its implementer.
 */
package com.garlevan.videomaker.listener;

public interface FrameAdapterListener {
    void setFrame(String framePath);

}
