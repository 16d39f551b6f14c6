/*
 * A CardView that measures itself into the largest box of a width:height ratio that fits the space
 * the parent offers. The ratio starts at 640:360, is replaced from styled attributes when an
 * AttributeSet is given, and can be changed through the setters. onMeasure reads the two fields on
 * each pass and hands CardView exact specs.
 */
package com.garlevan.videomaker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import com.garlevan.videomaker.MyApplication;
import com.garlevan.videomaker.R;

import kotlin.jvm.internal.Intrinsics;

public final  class ScaleCardLayout extends CardView {
    public int aspectRatioHeight;
    public int aspectRatioWidth;

    public ScaleCardLayout(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.aspectRatioWidth = 640;
        this.aspectRatioHeight = 360;
    }

    public ScaleCardLayout(Context context,  AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attributeSet, "attributeSet");
        this.aspectRatioWidth = 640;
        this.aspectRatioHeight = 360;
        init(context, attributeSet);
    }

    public ScaleCardLayout(Context context,  AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attributeSet, "attributeSet");
        this.aspectRatioWidth = 640;
        this.aspectRatioHeight = 360;
        init(context, attributeSet);
    }

    private void init(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ScaleCardLayout);
        try {
            // Attribute index 1 is the width and index 0 the height; each falls back to the app's
            // video size when absent.
            this.aspectRatioWidth = typedArray.getInt(1, MyApplication.Companion.getVideoWidth());
            this.aspectRatioHeight = typedArray.getInt(0, MyApplication.Companion.getVideoHeight());
        } finally {
            typedArray.recycle();
        }
    }

    public final int getAspectRatioHeight() {
        return this.aspectRatioHeight;
    }

    public final int getAspectRatioWidth() {
        return this.aspectRatioWidth;
    }

    @Override // android.view.View
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.aspectRatioHeight == this.aspectRatioWidth) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Width-driven height, truncated: 640:360 at width 1080 gives 607.5, so 607.
        int newHeight = (int) (((float) (this.aspectRatioHeight * widthSize)) / ((float) this.aspectRatioWidth));
        // Too tall for the offered height, so height is clamped and width derived from it: with
        // 500 available, 640*500/360 = 888.9, so 888. A height size of 0 clamps both sides to 0.
        if (newHeight > heightSize) {
            newHeight = heightSize;
            widthSize = (int) (((float) (this.aspectRatioWidth * heightSize)) / ((float) this.aspectRatioHeight));
        }
        // EXACTLY gives the card and its children exactly the computed box.
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Setters only store the value; it takes effect at the next measure pass.
     */
    public final void setAspectRatioHeight(int aspectRatioHeight) {
        this.aspectRatioHeight = aspectRatioHeight;
    }

    public final void setAspectRatioWidth(int aspectRatioWidth) {
        this.aspectRatioWidth = aspectRatioWidth;
    }
}
