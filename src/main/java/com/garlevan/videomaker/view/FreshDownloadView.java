/*
 * Draws a 0..100 progress value as a ring with the percentage in its centre. upDateProgress clamps
 * and stores the value, then invalidates, and reset goes through it. onDraw works out the geometry
 * from the current size on each pass. One paint draws both the faint full circle and the accent
 * arc, with its colour switched between them.
 */
package com.garlevan.videomaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.garlevan.videomaker.R;

/** Circular progress: a ring that fills clockwise with the percentage written in the middle. */
public class FreshDownloadView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public FreshDownloadView(Context context) {
        this(context, null);
    }

    public FreshDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Shows [progress] percent (clamped to 0..100). */
    public void upDateProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /** Back to an empty ring. */
    public void reset() {
        upDateProgress(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        // The box is shrunk by one stroke width so the stroke, which straddles the path, stays
        // inside the square. For example, size 120 gives stroke 10 and a 110 box.
        bounds.set(0, 0, size - stroke, size - stroke);
        // Centres the box, so a view that is not square draws the ring in the middle.
        bounds.offset((getWidth() - bounds.width()) / 2f, (getHeight() - bounds.height()) / 2f);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(0x55888888);
        canvas.drawOval(bounds, ringPaint);
        ringPaint.setColor(textPaint.getColor());
        // The arc starts at -90 (twelve o'clock) and sweeps clockwise. For example, progress 25
        // sweeps 90 degrees.
        canvas.drawArc(bounds, -90f, 360f * progress / 100f, false, ringPaint);
        textPaint.setTextSize(size / 4f);
        // ascent is negative and descent positive, so subtracting half their sum puts the middle
        // of the glyphs on the ring's centre.
        canvas.drawText(progress + "%", bounds.centerX(),
                bounds.centerY() - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
    }
}
