/*
 * Generic click callback that receives the clicked view and its typed item.
 */
package com.garlevan.videomaker.listener;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(View view, T item);
}
