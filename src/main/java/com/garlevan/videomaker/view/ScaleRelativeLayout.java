/*
 * A RelativeLayout that measures itself into the largest box of a width:height ratio that fits the
 * offered space, with the ratio held in static fields. Every instance reads and writes the same
 * pair through Companion, so each inflation with an AttributeSet overwrites the ratio for all
 * instances, and every measure pass uses whatever was written last.
 */
package com.garlevan.videomaker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garlevan.videomaker.MyApplication;
import com.garlevan.videomaker.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final  class ScaleRelativeLayout extends RelativeLayout {
    public static final Companion Companion = new Companion(null);
    /**
     * Static, so shared by every instance; 640:360 holds until init or the Companion setters
     * change it.
     */
    public static int aspectRatioHeight = 360;
    public static int aspectRatioWidth = 640;

    /**
     * Does not call init, so this instance uses whatever ratio the static fields already hold.
     */
    public ScaleRelativeLayout(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public ScaleRelativeLayout(Context context,  AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
        init(context, attrs);
    }

    public ScaleRelativeLayout(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
        init(context, attrs);
    }

    @SuppressLint({"NewApi"})
    public ScaleRelativeLayout(Context context,  AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attributeSet) {
        // Attributes come from the PreviewImageView styleable; index 1 sets width and index 0
        // height, each falling back to the app's video size.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.PreviewImageView);
        try {
            Companion.setAspectRatioWidth(typedArray.getInt(1, MyApplication.Companion.getVideoWidth()));
            Companion.setAspectRatioHeight(typedArray.getInt(0, MyApplication.Companion.getVideoHeight()));
        } finally {
            typedArray.recycle();
        }
    }

    @Override // android.view.View
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (Companion.getAspectRatioHeight() == Companion.getAspectRatioWidth()) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Width-driven height, truncated: for 640:360 and width 720, 360*720/640 = 405.
        int newHeight = (int) (((float) (Companion.getAspectRatioHeight() * widthSize)) / ((float) Companion.getAspectRatioWidth()));
        // If that exceeds the offered height, height is clamped and width scaled back: height 300
        // gives 640*300/360 = 533.3, so 533.
        if (newHeight > heightSize) {
            newHeight = heightSize;
            widthSize = (int) (((float) (Companion.getAspectRatioWidth() * heightSize)) / ((float) Companion.getAspectRatioHeight()));
        }
        // Both specs use EXACTLY, so children get the fitted box.
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Holds the static accessors; the constructor taking a DefaultConstructorMarker only delegates
     * to the no-argument one.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final int getAspectRatioHeight() {
            return ScaleRelativeLayout.aspectRatioHeight;
        }

        public final int getAspectRatioWidth() {
            return ScaleRelativeLayout.aspectRatioWidth;
        }

        public final void setAspectRatioHeight(int aspectRatioHeight) {
            ScaleRelativeLayout.aspectRatioHeight = aspectRatioHeight;
        }

        public final void setAspectRatioWidth(int aspectRatioWidth) {
            ScaleRelativeLayout.aspectRatioWidth = aspectRatioWidth;
        }
    }
}
