/*
 * Checks the colour matrices in Effects by drawing one pixel through each of them with a
 * ColorMatrixColorFilter and reading the result back from a second bitmap. Native graphics mode is
 * needed so that Robolectric really draws, and the pixel read back reflects the filter.
 */
package com.garlevan.videomaker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsTest {

    /** The colour drawn through the matrix, as the editor's image view and filter row draw it. */
    private static int filtered(float[] matrix, int color) {
        // The source is erased to the one colour and the output starts transparent, so the result
        // is only the filtered source.
        Bitmap source = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        source.eraseColor(color);
        Bitmap out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        return out.getPixel(0, 0);
    }

    @Test
    public void firstFilterKeepsColoursAndEachOtherChangesThemItsOwnWay() {
        float[][] effects = Effects.INSTANCE.getApplyingEffects();
        assertEquals(12, effects.length); // one per row of the editor's effect previews
        int color = Color.rgb(200, 120, 40);
        assertEquals(color, filtered(effects[0], color));
        Set<Integer> seen = new HashSet<>();
        seen.add(color);
        // Set.add returns false on a repeat, so each filter must give a colour that differs from
        // the original and from every earlier filter.
        for (int i = 1; i < effects.length; i++) {
            assertTrue("filter " + i, seen.add(filtered(effects[i], color)));
        }
        // Pure blue drawn through sepia must come out warm, with red above green and green above
        // blue.
        int sepia = filtered(Effects.INSTANCE.getColorMatrixSepia(), Color.BLUE);
        assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
    }
}
