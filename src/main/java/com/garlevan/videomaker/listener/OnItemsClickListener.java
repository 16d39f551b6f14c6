/*
 * Click and long-click callbacks that identify an item by its view and integer index.
 */
package com.garlevan.videomaker.listener;

import android.view.View;

public interface OnItemsClickListener {

    void onItemClick(View view, int index);

    void onLongItemClick(View view, int index);

}
