/*
 * Keeps the sticker's whole placement in one Matrix that drawing, hit tests and gestures share.
 * setBitmap and onSizeChanged both call place, which centres the bitmap only once the view has a
 * size, so the order of those two calls does not matter. A touch-down picks a mode, each later
 * move changes the matrix by its step from the previous point, and the listener hears of delete,
 * bring-to-top and the start of a drag.
 */
package com.garlevan.videomaker.Stickerdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker over the picture: a bitmap the user drags, and scales and rotates by its corner
 * handle. The view fills its parent and starts with the bitmap centred. In edit mode it draws a
 * frame with three handles: delete at the top left, bring to top at the top right, scale and rotate
 * at the bottom right. Touches outside the bitmap and its handles are not taken, so they reach the
 * views below.
 */
public class StickerView extends View {

    /**
     * Told what the handles and drags ask for; the view neither removes nor reorders itself, so
     * that is left to the implementer.
     */
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int SCALE_ROTATE = 2;

    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Handle size is 12 dp in pixels: at density 2 that is 24 px, giving a 4 px frame line, 28.8
     * px labels and a 36 px touch radius.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    /**
     * True once the first centring is done, so later size changes keep the user's moves; setBitmap
     * clears it.
     */
    private boolean placed;
    private boolean inEdit;
    private int mode = NONE;
    private float lastX;
    private float lastY;
    private OperationListener operationListener;

    public StickerView(Context context) {
        super(context);
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(handleRadius / 6);
        framePaint.setColor(Color.WHITE);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(handleRadius * 1.2f);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Cleared so the new bitmap is centred again; if the view has no size yet, onSizeChanged
        // does the centring later.
        placed = false;
        place();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /** Centres the bitmap once the view has a size, shrunk to fit if it is larger than the view. */
    private void place() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Fits within 80% of the view but never enlarges: a 2000x500 bitmap in a 1000x500 view
        // gets min(1, 0.4, 0.8) = 0.4, then the shift (100, 150) centres its 800x200 result.
        float scale = Math.min(1f, Math.min(getWidth() * 0.8f / bitmap.getWidth(), getHeight() * 0.8f / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    /** The bitmap's corners on the view: top left, top right, bottom right, bottom left, as x, y pairs. */
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (!inEdit) {
            return;
        }
        float[] c = corners();
        // Draws four edges; the modulo joins the last corner to the first, so i = 6 draws from
        // c[6], c[7] to c[0], c[1].
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
        }
        drawHandle(canvas, c[0], c[1], Color.RED, "×");
        drawHandle(canvas, c[2], c[3], Color.BLUE, "↑");
        drawHandle(canvas, c[4], c[5], 0xFF2E7D32, "↻");
    }

    private void drawHandle(Canvas canvas, float x, float y, int color, String label) {
        handlePaint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
        // Shifts the baseline by half of ascent plus descent so the label is centred on y rather
        // than sitting on it.
        canvas.drawText(label, x, y - (labelPaint.ascent() + labelPaint.descent()) / 2, labelPaint);
    }

    private boolean onHandle(float[] corners, int index, float x, float y) {
        // The hit radius is 1.5 times the drawn one; outside edit mode no handle is hit, so only
        // the bitmap itself takes touches.
        return inEdit && Math.hypot(x - corners[index], y - corners[index + 1]) <= handleRadius * 1.5f;
    }

    private boolean onBitmap(float x, float y) {
        // Maps the touch back through the inverse matrix, so the test runs on the bitmap's own
        // rectangle however it has been scaled or turned.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Delete is tested first, then top, then scale; where handles overlap on a tiny
                // sticker the earlier one wins.
                if (onHandle(c, 0, x, y)) {
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                    return true;
                }
                if (onHandle(c, 2, x, y)) {
                    if (operationListener != null) {
                        operationListener.onTop(this);
                    }
                    return true;
                }
                if (onHandle(c, 4, x, y)) {
                    mode = SCALE_ROTATE;
                } else if (onBitmap(x, y)) {
                    mode = MOVE;
                    if (operationListener != null) {
                        operationListener.onEdit(this);
                    }
                } else {
                    // Refusing the down means this view gets nothing more of the gesture, and it
                    // goes to the views below.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE_ROTATE) {
                    // Scales and turns about the bitmap's centre in view coordinates; the factor
                    // is the finger's distance now over before, so moving from 100 px to 150 px
                    // away scales by 1.5, and a zero earlier distance is skipped.
                    float[] centre = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(centre);
                    double before = Math.hypot(lastX - centre[0], lastY - centre[1]);
                    if (before > 0) {
                        float scale = (float) (Math.hypot(x - centre[0], y - centre[1]) / before);
                        matrix.postScale(scale, scale, centre[0], centre[1]);
                    }
                    float angle = (float) Math.toDegrees(Math.atan2(y - centre[1], x - centre[0])
                            - Math.atan2(lastY - centre[1], lastX - centre[0]));
                    matrix.postRotate(angle, centre[0], centre[1]);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Kept after every event, the down included, so the first move steps from where the finger
        // landed.
        lastX = x;
        lastY = y;
        return true;
    }
}
