/*
 * Clips every child it draws to a rounded rectangle covering its own bounds. The constructors set
 * the radius and allocate the Path and RectF once. onSizeChanged rebuilds the path for each new
 * size, and drawChild clips each child to it, so drawing relies on initView having run and on a
 * size change having filled the path.
 */
package com.garlevan.videomaker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.garlevan.videomaker.R;

import kotlin.jvm.internal.Intrinsics;

public final class RoundedFrameLayout extends FrameLayout {
    /**
     * Applies only when no AttributeSet is passed; with attributes, initView replaces it, using 0
     * if the attribute is absent.
     */
    public float mCornerRadius = 12.0f;
    public Path mPath;
    public RectF mRect;

    public RoundedFrameLayout(Context context) {
        super(context,  null, 0);
        Intrinsics.checkNotNullParameter(context, "context");
        initView(null);
    }

    public RoundedFrameLayout(Context context,  AttributeSet attrs) {
        super(context, attrs, 0);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
        initView(attrs);
    }

    public RoundedFrameLayout(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedFrameLayout);
            try {
                // getDimension converts to pixels, e.g. 8dp becomes 24px at a density of 3.
                this.mCornerRadius = typedArray.getDimension(0, 0.0f);
            } finally {
                typedArray.recycle();
            }
        }
        this.mPath = new Path();
        this.mRect = new RectF();
        // ViewGroups skip their own draw pass by default; clearing that flag makes this view take
        // part in drawing.
        setWillNotDraw(false);
    }

    @Override // android.view.ViewGroup
    public boolean drawChild(Canvas canvas,  View child, long drawingTime) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Intrinsics.checkNotNullParameter(child, "child");
        // Saving first and restoring to this count afterwards limits the clip to the drawing of
        // this one child.
        int save = canvas.save();
        Path path = this.mPath;
        if (path == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        canvas.clipPath(path);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(save);
        return result;
    }

    @Override // android.view.View
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Path path = this.mPath;
        if (path == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // Reset drops the previous outline; without it each resize would add another rounded
        // rectangle to the same path.
        path.reset();
        RectF rectF = this.mRect;
        if (rectF == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        rectF.set(0.0f, 0.0f, (float) w, (float) h);
        Path path2 = this.mPath;
        if (path2 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        RectF rectF2 = this.mRect;
        if (rectF2 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        float f = this.mCornerRadius;
        // Same radius on both axes, with the rectangle in local coordinates from 0,0 to w,h.
        path2.addRoundRect(rectF2, f, f, Path.Direction.CCW);
        Path path3 = this.mPath;
        if (path3 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        path3.close();
    }

    public final void setCornerRadius(float cornerRadius) {
        // Only stores the value; the path picks it up at the next onSizeChanged.
        this.mCornerRadius = cornerRadius;
    }
}
