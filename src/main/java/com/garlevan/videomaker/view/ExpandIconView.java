/*
 * Draws a two-stroke chevron whose shape depends only on the fraction field. setFraction clamps
 * its target and either applies it at once or runs a 150 ms ValueAnimator that writes each frame's
 * value into fraction and redraws. onDraw rebuilds the path from fraction and the padded size on
 * every draw, so a size change needs no extra handling.
 */
package com.garlevan.videomaker.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.garlevan.videomaker.R;

/**
 * A chevron that morphs with a fraction: 0 points down, 0.5 is a flat line, 1 points up.
 */
public class ExpandIconView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float fraction;
    private ValueAnimator animator;

    public ExpandIconView(Context context) {
        this(context, null);
    }

    public ExpandIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** Sets the shape to [fraction] (0..1), sliding to it when [animate] is true. */
    public void setFraction(float fraction, boolean animate) {
        float target = Math.max(0f, Math.min(1f, fraction));
        // A running slide is stopped first, so at most one animator writes fraction at a time.
        if (animator != null) animator.cancel();
        if (!animate) {
            this.fraction = target;
            invalidate();
            return;
        }
        // The slide starts from the current fraction, so changing the target mid-slide carries on
        // from where the shape is instead of jumping.
        animator = ValueAnimator.ofFloat(this.fraction, target).setDuration(150);
        animator.addUpdateListener(a -> {
            this.fraction = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The smaller side sets the icon's size, so it stays square and centred in a view that is
        // not square.
        float size = Math.min(w, h);
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // the tip moves from a quarter below the centre (down) to a quarter above it (up)
        float tip = size / 4f * (1f - 2f * fraction);
        // The ends are pulled in by one stroke width, so the round caps stay inside the square of
        // side size.
        paint.setStrokeWidth(size / 8f);
        path.reset();
        // The ends sit at cy - tip/2 and the point at cy + tip/2. For example, size 40 and
        // fraction 0 give tip 10: ends at cy-5 and point at cy+5, pointing down. Fraction 1 flips
        // the signs.
        path.moveTo(cx - size / 2f + paint.getStrokeWidth(), cy - tip / 2f);
        path.lineTo(cx, cy + tip / 2f);
        path.lineTo(cx + size / 2f - paint.getStrokeWidth(), cy - tip / 2f);
        canvas.drawPath(path, paint);
    }
}
