/*
 * Single callback that delivers a view, a filter index and a float matrix together.
 */
package com.garlevan.videomaker.listener;

import android.view.View;

public interface FilterAdapterListener {
    public void setFilter(View view, int filterIndex, float[] matrix);

}
