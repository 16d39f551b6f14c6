/*
 * Turns single taps on RecyclerView rows into OnItemsClickListener.onItemClick calls, passing the
 * touched child and its adapter position. Every intercepted event is fed to a GestureDetector
 * whose listener returns true only from onSingleTapUp. When that happens over a child, the
 * callback fires. The listener always returns false from interception, so the RecyclerView and its
 * children keep handling the touch stream. onLongItemClick is never called from this class.
 */
package com.garlevan.videomaker.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    public final OnItemsClickListener mListener;
    public GestureDetector mGestureDetector;

    public RecyclerItemClickListener(Context context, RecyclerView recyclerView, OnItemsClickListener onItemsClickListener) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(recyclerView, "recyclerView");
        mListener = onItemsClickListener;
        // Only the true result of onSingleTapUp matters to the detector here; the recyclerView
        // argument is null-checked but not kept.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                Intrinsics.checkParameterIsNotNull(motionEvent, "e");
                return true;
            }
        });
    }

    public final GestureDetector getMGestureDetector() {
        return this.mGestureDetector;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        Intrinsics.checkParameterIsNotNull(recyclerView, "view");
        Intrinsics.checkParameterIsNotNull(motionEvent, "e");
        View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        // Fires only when all three hold: a child lies under the touch point, a listener is set,
        // and the detector reports the event as a single tap-up. getChildAdapterPosition can
        // return RecyclerView.NO_POSITION (-1) for a child that is no longer bound.
        if (!(child == null || mListener == null || !mGestureDetector.onTouchEvent(motionEvent))) {
            mListener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // Returning false leaves onTouchEvent unused and lets the RecyclerView keep handling the
        // gesture.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        Intrinsics.checkParameterIsNotNull(recyclerView, "view");
        Intrinsics.checkParameterIsNotNull(motionEvent, "motionEvent");
    }

    /**
     * Replacing the detector changes which gestures trigger onItemClick; the new detector must not
     * be null.
     */
    public final void setMGestureDetector(GestureDetector gestureDetector) {
        Intrinsics.checkParameterIsNotNull(gestureDetector, "<set-?>");
        mGestureDetector = gestureDetector;
    }
}
