/*
 * Single no-argument callback that asks its implementer to reset.
 */
package com.garlevan.videomaker.listener;

public interface ThemeAdapterListener {
    void reset();
}
