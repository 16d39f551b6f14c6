/*
 * A crop screen with a draggable frame. Unlike the library, it reads only a file path rather than
 * loading the uri through the content resolver, decodes the whole picture on the main thread, has
 * no rotate or flip actions, and returns the cropped file's uri as the intent data rather than in
 * a result extra.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for Android-Image-Cropper's crop screen (see CropImage): it shows the picture of the
 * intent's file uri with a crop frame the user drags by its corners or moves, and on "Crop" writes
 * the framed part as a JPEG in the cache folder and returns RESULT_OK with that file's uri.
 * Back returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getData().getPath());
        // An unreadable picture ends with RESULT_CANCELED and no data. The library returns its
        // error result code carrying the exception instead.
        if (bitmap == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getCharSequenceExtra(CropImage.EXTRA_TITLE));
        root.addView(title);
        cropView = new CropView(this, bitmap);
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> crop());
        root.addView(crop);
        setContentView(root);
    }

    private void crop() {
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropView.cropped().compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }

    /** The picture fitted in the view, with the crop frame over it (view coordinates). */
    static final class CropView extends View {
        private final Bitmap bitmap;
        private final RectF image = new RectF();
        private final RectF frame = new RectF();
        private final Paint shade = new Paint();
        private final Paint border = new Paint();
        private final float grab;
        private int corner = -1;
        private boolean moving;
        private float lastX;
        private float lastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            grab = 24 * getResources().getDisplayMetrics().density;
            shade.setColor(0x99000000);
            border.setColor(Color.WHITE);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(grab / 8);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float bw = bitmap.getWidth() * scale;
            float bh = bitmap.getHeight() * scale;
            image.set((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
            frame.set(image);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, image, null);
            canvas.drawRect(image.left, image.top, image.right, frame.top, shade);
            canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, shade);
            canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, shade);
            canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, shade);
            canvas.drawRect(frame, border);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                float[] corners = {frame.left, frame.top, frame.right, frame.top, frame.right, frame.bottom, frame.left, frame.bottom};
                corner = -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(x - corners[2 * i], y - corners[2 * i + 1]) <= grab) {
                        corner = i;
                    }
                }
                moving = corner < 0 && frame.contains(x, y);
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float min = grab * 2;
                if (corner == 0 || corner == 3) {
                    frame.left = Math.max(image.left, Math.min(x, frame.right - min));
                } else if (corner >= 0) {
                    frame.right = Math.min(image.right, Math.max(x, frame.left + min));
                }
                if (corner == 0 || corner == 1) {
                    frame.top = Math.max(image.top, Math.min(y, frame.bottom - min));
                } else if (corner >= 0) {
                    frame.bottom = Math.min(image.bottom, Math.max(y, frame.top + min));
                }
                if (moving) {
                    float dx = Math.max(image.left - frame.left, Math.min(x - lastX, image.right - frame.right));
                    float dy = Math.max(image.top - frame.top, Math.min(y - lastY, image.bottom - frame.bottom));
                    frame.offset(dx, dy);
                }
                invalidate();
            }
            lastX = x;
            lastY = y;
            return true;
        }

        /** The part of the picture inside the frame, at the picture's own resolution. */
        Bitmap cropped() {
            float scale = bitmap.getWidth() / image.width();
            int left = Math.round((frame.left - image.left) * scale);
            int top = Math.round((frame.top - image.top) * scale);
            int width = Math.min(bitmap.getWidth() - left, Math.max(1, Math.round(frame.width() * scale)));
            int height = Math.min(bitmap.getHeight() - top, Math.max(1, Math.round(frame.height() * scale)));
            return Bitmap.createBitmap(bitmap, left, top, width, height);
        }
    }
}
