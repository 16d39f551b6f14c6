/*
 * Sizes itself from an aspect ratio instead of from its drawable. The two-argument constructor
 * reads both terms from XML attributes, and the one-argument constructor keeps the defaults.
 */
package com.garlevan.videomaker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garlevan.videomaker.R;

/**
 * ImageView that keeps the video's aspect ratio (aspectRatioWidth:aspectRatioHeight, 640:360 unless
 * set), fitting the largest such box inside the space it is given.
 */
public class PreviewImageView extends ImageView {
    private int aspectRatioWidth = 640;
    private int aspectRatioHeight = 360;

    public PreviewImageView(Context context) {
        super(context);
    }

    public PreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreviewImageView);
        aspectRatioWidth = a.getInt(R.styleable.PreviewImageView_aspectRatioWidth, aspectRatioWidth);
        aspectRatioHeight = a.getInt(R.styleable.PreviewImageView_aspectRatioHeight, aspectRatioHeight);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width comes first and height follows. For example, width 1080 at 640:360 gives 607,
        // after integer division drops the remainder.
        int height = width * aspectRatioHeight / aspectRatioWidth;
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        // An UNSPECIFIED height sets no limit. Otherwise a box that is too tall is capped and its
        // width is recomputed: a maximum of 400 gives width 711.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && height > maxHeight) {
            height = maxHeight;
            width = height * aspectRatioWidth / aspectRatioHeight;
        }
        setMeasuredDimension(width, height);
    }
}
