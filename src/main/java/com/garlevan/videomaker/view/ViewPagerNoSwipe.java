/*
 * Gates both touch handlers on pagingEnabled, which starts true. While it is false, the pager
 * neither intercepts nor consumes touches, so swipes go to the pages' own views or go unhandled,
 * and only code changes the page.
 */
package com.garlevan.videomaker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** ViewPager whose swiping can be turned off; pages then change only through setCurrentItem. */
public class ViewPagerNoSwipe extends ViewPager {
    private boolean pagingEnabled = true;

    public ViewPagerNoSwipe(Context context) {
        super(context);
    }

    public ViewPagerNoSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getPagingEnabled() {
        return pagingEnabled;
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, the short-circuit skips super entirely, so the pager does not track the
        // gesture at all.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
