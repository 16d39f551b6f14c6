/*
 * Sizes its RelativeLayout so that height follows a fixed height-to-width ratio of the offered
 * width. The ratio comes from a styled attribute or, by default, the app's video height over its
 * video width, and onMeasure rewrites one MeasureSpec with it before handing off to
 * RelativeLayout.
 */
package com.garlevan.videomaker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garlevan.videomaker.MyApplication;
import com.garlevan.videomaker.R;

import kotlin.jvm.internal.Intrinsics;

public final class ProportionalRelativeLayout extends RelativeLayout {
    public final float proportion;

    public ProportionalRelativeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "paramContext");
        Intrinsics.checkNotNullParameter(attributeSet, "paramAttributeSet");
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.ProportionalRelativeLayout);
        // Index 0 of the styleable; the default is a float division, e.g. a 640x360 video gives
        // 0.5625.
        this.proportion = attributes.getFloat(0, (float) MyApplication.Companion.getVideoHeight() / MyApplication.Companion.getVideoWidth());
        attributes.recycle();
    }

    // Keeps height = proportion * width, shrinking the width instead when the height would not fit
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int realHeight = MeasureSpec.getSize(heightMeasureSpec);
        int realWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Rounds up and keeps the parent's height mode: width 1080 at 0.5625 gives 607.5, so 608.
        int heightSpec = MeasureSpec.makeMeasureSpec((int) Math.ceil(proportion * realWidth), MeasureSpec.getMode(heightMeasureSpec));
        // A height size of 0 skips the comparison and uses the width-driven height.
        if (realHeight != 0) {
            int widthSpec = MeasureSpec.makeMeasureSpec((int) Math.ceil(realHeight / proportion), MeasureSpec.getMode(widthMeasureSpec));
            // Both operands are full MeasureSpec ints, so their mode bits take part in this
            // comparison.
            if (heightMeasureSpec > heightSpec) {
                super.onMeasure(widthMeasureSpec, heightSpec);
            } else
                super.onMeasure(widthSpec, heightMeasureSpec);
        } else super.onMeasure(widthMeasureSpec, heightSpec);
    }

}
