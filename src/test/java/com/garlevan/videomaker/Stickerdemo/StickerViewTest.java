/*
 * Robolectric tests of StickerView that drive it with raw touch events and draw it to a bitmap.
 * Each test builds a 400x400 view holding a green bitmap and records the listener's callbacks in
 * calls. The tests check which touches the view takes: outside edit mode only the bitmap area, and
 * in edit mode also the delete, top and scale handles.
 */
package com.garlevan.videomaker.Stickerdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    private final List<String> calls = new ArrayList<>();

    /** A 400x400 sticker view with a green w x h bitmap, which starts centred. */
    private StickerView sticker(int w, int h) {
        StickerView view = new StickerView(RuntimeEnvironment.getApplication());
        // Gives the view 400x400 bounds; the coordinates in the tests assume the bitmap is centred
        // in them.
        view.layout(0, 0, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        view.setBitmap(bitmap);
        view.setOperationListener(new StickerView.OperationListener() {
            public void onDeleteClick() {
                calls.add("delete");
            }

            public void onEdit(StickerView stickerView) {
                calls.add("edit");
            }

            public void onTop(StickerView stickerView) {
                calls.add("top");
            }
        });
        return view;
    }

    private static boolean touch(StickerView view, int action, float x, float y) {
        // The result is whether the view took the event.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static boolean drag(StickerView view, float x0, float y0, float x1, float y1) {
        boolean taken = touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
        return taken;
    }

    @Test
    public void movesScalesAndRotatesAndLetsOtherTouchesThrough() {
        StickerView view = sticker(100, 20); // x 150..250, y 190..210
        // (20, 20) lies outside the bitmap, so the touch goes through.
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 20, 20));
        assertTrue(drag(view, 200, 200, 230, 200)); // now x 180..280
        assertEquals(Arrays.asList("edit"), calls);
        // After the 30 px move, x 160 is left of the new edge at 180.
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 160, 200));
        view.setInEdit(true);
        // the corner handle at (280, 210), 50, 10 from the centre: turn it 90 degrees and double it
        assertTrue(drag(view, 280, 210, 210, 300)); // now x 210..250, y 100..300
        assertEquals(Arrays.asList("edit"), calls);
        // (275, 200) was inside before the turn but is right of the new edge at 250.
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 275, 200));
        assertTrue(touch(view, MotionEvent.ACTION_DOWN, 230, 120));
        assertEquals(Arrays.asList("edit", "edit"), calls);
    }

    @Test
    public void deleteAndTopHandlesWorkOnlyInEdit() {
        StickerView view = sticker(100, 100); // 150..250 both ways
        // Just outside the top-left and top-right corners, where the handles sit, touches pass
        // through outside edit mode.
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 140, 140));
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 260, 140));
        view.setInEdit(true);
        assertTrue(touch(view, MotionEvent.ACTION_DOWN, 140, 140));
        assertTrue(touch(view, MotionEvent.ACTION_DOWN, 260, 140));
        // In edit mode the top-left handle reports delete and the top-right handle top.
        assertEquals(Arrays.asList("delete", "top"), calls);
    }

    @Test
    public void handlesAreDrawnOnlyInEdit() {
        StickerView view = sticker(100, 100);
        view.setInEdit(true);
        Bitmap editing = draw(view);
        view.setInEdit(false);
        Bitmap done = draw(view);
        assertEquals(Color.GREEN, done.getPixel(200, 200));
        assertEquals(Color.GREEN, editing.getPixel(200, 200));
        // (141, 146) lies outside the bitmap, so only the drawn delete handle makes it opaque;
        // without edit mode it stays fully transparent.
        assertEquals(255, Color.alpha(editing.getPixel(141, 146))); // the delete handle
        assertEquals(0, done.getPixel(141, 146));
    }

    private static Bitmap draw(StickerView view) {
        // A fresh bitmap starts fully transparent, so any pixel the view does not draw reads as 0.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
