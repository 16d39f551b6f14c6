/*
 * Checks that ProportionalRelativeLayout, built with a proportion attribute of 0.5, gives up part
 * of an exact width when the height bound cannot fit it, so the measured width comes from the
 * height limit instead.
 */
package com.garlevan.videomaker.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;

import com.garlevan.videomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProportionalRelativeLayoutTest {
    @Test
    public void aLowHeightBoundNarrowsTheExactWidthToKeepTheProportion() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProportionalRelativeLayout layout = new ProportionalRelativeLayout(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.proportion, "0.5").build());
        layout.addView(new View(activity), 10, 10);
        // Height may be at most 500, so with 0.5 the width that fits is 500 / 0.5 = 1000, which is
        // below the exact 1080 offered.
        layout.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST));
        assertEquals(1000, layout.getMeasuredWidth());
    }
}
