/*
 * Checks BitmapSizing's sample size and scale arithmetic for a 1000 x 500 source against a 200 x
 * 200 target, under both scale modes, with and without power-of-two rounding.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapSizingTest {
    private static final ImageSize SOURCE = new ImageSize(1000, 500);
    private static final ImageSize TARGET = new ImageSize(200, 200);

    @Test
    public void sampleSizesFollowTheScaleModeAndTheTextureLimit() {
        // No GL here reports no size, so the floor of 2048 applies.
        assertEquals(2048, BitmapSizing.maxTextureSize.width());

        // The width ratio is 5 and the height ratio 2.5. FIT_INSIDE follows the larger ratio,
        // giving 5 or its power-of-two floor 4, while CROP follows the smaller, giving 2 either
        // way.
        assertEquals(4, BitmapSizing.calculateSampleSize(SOURCE, TARGET, ScaleMode.FIT_INSIDE, true));
        assertEquals(2, BitmapSizing.calculateSampleSize(SOURCE, TARGET, ScaleMode.CROP, true));
        assertEquals(5, BitmapSizing.calculateSampleSize(SOURCE, TARGET, ScaleMode.FIT_INSIDE, false));
        assertEquals(2, BitmapSizing.calculateSampleSize(SOURCE, TARGET, ScaleMode.CROP, false));
        assertEquals(1, BitmapSizing.calculateSampleSize(new ImageSize(100, 100), TARGET, ScaleMode.FIT_INSIDE, false));

        // 5000 is about 2.44 times the 2048 floor; the test expects 3 without power-of-two
        // rounding and 4 with it.
        assertEquals(4, BitmapSizing.computeSampleSize(5000, 1000, 1, true));
        assertEquals(3, BitmapSizing.computeSampleSize(5000, 1000, 1, false));
        assertEquals(3, BitmapSizing.computeMaxSampleSize(new ImageSize(5000, 3000)));
    }

    @Test
    public void scaleShrinksAndUpScalesOnlyWhenAllowed() {
        // Fit inside takes the smaller of 200/1000 and 200/500, so 0.2. For the 100 x 50 image
        // that would be 2, capped to 1 unless upscaling is allowed.
        assertEquals(0.2f, BitmapSizing.computeScale(SOURCE, TARGET, ScaleMode.FIT_INSIDE, false), 1e-6f);
        ImageSize small = new ImageSize(100, 50);
        assertEquals(1f, BitmapSizing.computeScale(small, TARGET, ScaleMode.FIT_INSIDE, false), 0f);
        assertEquals(2f, BitmapSizing.computeScale(small, TARGET, ScaleMode.FIT_INSIDE, true), 1e-6f);

        // A width of 0 from the provider falls back to the target's 200, while its height of 300
        // is kept.
        ImageSize resolved = BitmapSizing.resolveTargetSize(new SizeProvider() {
            @Override
            public int getWidth() {
                return 0;
            }

            @Override
            public int getHeight() {
                return 300;
            }
        }, TARGET);
        assertEquals(200, resolved.width());
        assertEquals(300, resolved.height());
    }
}
