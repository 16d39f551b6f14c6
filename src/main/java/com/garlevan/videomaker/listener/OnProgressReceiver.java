/*
 * Callbacks for float video and image frame progress, an image start signal, and a final result
 * string.
 */
package com.garlevan.videomaker.listener;

public interface OnProgressReceiver {
    void onVideoProgressFrameUpdate(float progress);

    void onImageProgressFrameUpdate(float progress);

    void onImageProgressFrameStarted();

    void onProgressFinish(String result);
}
