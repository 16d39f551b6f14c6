/*
 * Reads background, text color and text size once from the library's button style and copies them
 * onto any Button passed to applyStyle.
 */
package com.google.android.ads.consent.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.Button;

import com.google.android.ads.consent.R;

/** A holder for button style information. */
public class ButtonStyleHolder implements StyleHolder<Button> {
    public final Drawable background;
    public final ColorStateList textColor;
    public final int textSize;

    public ButtonStyleHolder(Context context) {
        TypedArray typedArray = context.obtainStyledAttributes(R.style.button,
                R.styleable.ButtonStyleHolder);
        Resources resources = context.getResources();
        this.background = typedArray.getDrawable(R.styleable.ButtonStyleHolder_android_background);
        this.textColor = typedArray.getColorStateList(R.styleable.ButtonStyleHolder_android_textColor);
        // Falls back to standard_text_size when the style sets no text size; either way the value
        // is in pixels.
        this.textSize = typedArray.getDimensionPixelSize(R.styleable.ButtonStyleHolder_android_textSize,
                resources.getDimensionPixelSize(R.dimen.standard_text_size));
        // Returns the TypedArray for reuse, so it must not be read after this.
        typedArray.recycle();
    }

    @Override
    public void applyStyle(Button button) {
        button.setBackground(background);
        button.setTextColor(textColor);
        // Uses the pixel unit because textSize is already in pixels: a stored 42 stays 42px,
        // whereas SP would scale it again.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
