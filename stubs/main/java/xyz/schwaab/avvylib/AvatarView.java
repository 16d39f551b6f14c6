/*
 * An ImageView ringed by gradient arches that turn 4 degrees per frame while animating. Unlike the
 * library, the picture is clipped to an inset rectangle, not a circle.
 */
package xyz.schwaab.avvylib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the avatar library (not served here): an image with a ring of arches around it,
 * drawn in a gradient of the two highlight colours; while animating the arches turn.
 */
public class AvatarView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private boolean animating;
    private int borderThickness = 4;
    private int highlightColor = 0xFFE91E63;
    private int highlightColorEnd = 0xFF880E4F;
    private int distanceToBorder;
    private int numberOfArches = 1;
    private float totalArchesDegreeArea = 360f;
    private float rotation;

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
        invalidate();
    }

    public void setBorderThickness(int thickness) {
        borderThickness = thickness;
        invalidate();
    }

    public void setHighlightBorderColor(int color) {
        highlightColor = color;
        invalidate();
    }

    public void setHighlightBorderColorEnd(int color) {
        highlightColorEnd = color;
        invalidate();
    }

    public void setDistanceToBorder(int distance) {
        distanceToBorder = distance;
        invalidate();
    }

    public void setNumberOfArches(int arches) {
        numberOfArches = Math.max(1, arches);
        invalidate();
    }

    public void setTotalArchesDegreeArea(float degrees) {
        totalArchesDegreeArea = degrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int inset = borderThickness + distanceToBorder;
        canvas.save();
        canvas.clipRect(inset, inset, getWidth() - inset, getHeight() - inset);
        super.onDraw(canvas);
        canvas.restore();

        float half = borderThickness / 2f;
        ring.set(half, half, getWidth() - half, getHeight() - half);
        paint.setStrokeWidth(borderThickness);
        paint.setShader(new SweepGradient(ring.centerX(), ring.centerY(), highlightColor, highlightColorEnd));
        // The arches together cover totalArchesDegreeArea, spread evenly round the circle.
        float sweep = totalArchesDegreeArea / numberOfArches;
        float gap = (360f - totalArchesDegreeArea) / numberOfArches;
        for (int i = 0; i < numberOfArches; i++) {
            canvas.drawArc(ring, rotation + i * (sweep + gap), sweep, false, paint);
        }
        if (animating) {
            rotation = (rotation + 4f) % 360f;
            postInvalidateOnAnimation();
        }
    }
}
