/*
 * A text span that applies a given typeface both when text is measured and when it is drawn. Any
 * bold or italic that the paint's previous typeface had but the new one lacks is simulated on the
 * paint.
 */
package com.garlevan.videomaker.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public final class CustomTypefaceSpan extends TypefaceSpan
{

    public final Typeface newType;

    public CustomTypefaceSpan(String family, Typeface newType)
    {
        super(family);

        this.newType = newType;
    }

    /**
     * Example: if the old style is BOLD_ITALIC (3) and tf is BOLD (1), then 3 & ~1 = 2, so only
     * italic is faked, with a skew of -0.25.
     */
    private void applyCustomTypeFace(Paint paint, Typeface tf)
    {
        int oldTs;
        Typeface old = paint.getTypeface();
        if (old == null)
        {
            oldTs = 0;
        } else
        {
            oldTs = old.getStyle();
        }

        // Fake the styles the old typeface had but the new one lacks
        int ts = oldTs & ~tf.getStyle();
        if (((ts & Typeface.BOLD)) != 0)
            paint.setFakeBoldText(true);
        if (((ts & Typeface.ITALIC)) != 0)
            paint.setTextSkewX(-0.25f);
        paint.setTypeface(tf);
    }

    /**
     * Both overrides apply the same change, so measured widths match the drawn text.
     */
    @Override
    public void updateDrawState(TextPaint ds)
    {
        applyCustomTypeFace(ds, newType);
    }

    @Override
    public void updateMeasureState(TextPaint paint)
    {
        applyCustomTypeFace(paint, newType);
    }

}
