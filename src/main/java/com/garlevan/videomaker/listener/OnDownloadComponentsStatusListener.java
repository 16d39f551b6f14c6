/*
 * Callback contract for status text, integer progress, completion, and failure or timeout with a
 * path.
 */
package com.garlevan.videomaker.listener;

public interface OnDownloadComponentsStatusListener {
    void onStatus(String msg);
    void onProgress(int progress);
    void onFailed(String path);
    void onCompleted();

    void onTimeOut(String path);
}
