/*
 * A Toolbar that shows its title in its own TextView and centers that view across the full toolbar
 * width on every layout. The TextView takes the theme's title text appearance when one is set, and
 * setTitle writes to it once it exists.
 */
package com.google.android.ads.consent.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.R;
import kotlin.jvm.internal.Intrinsics;

public final class CenteredToolbar extends Toolbar {

    public final TextView titleView;

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);
        // This runs after super.onLayout so both widths are current; e.g. a 1080px toolbar and a
        // 300px title give x = 390, measured from the toolbar's own left edge.
        titleView.setX((getWidth() - titleView.getWidth())/2);
    }

    @Override
    public void setTitle(CharSequence title) {

        Intrinsics.checkParameterIsNotNull(title, "title");
        // The base constructor calls this for a layout's title before titleView exists; the
        // constructor then moves that one over.
        if (titleView == null) super.setTitle(title);
        else titleView.setText(title);
    }

    public CenteredToolbar(Context context) {
        this(context, null, R.attr.toolbarStyle);
    }

    public CenteredToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public CenteredToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.titleView = new TextView(context);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, new int[]{R.attr.titleTextAppearance}, defStyleAttr, 0);

        int resourceId;
        try {
            // Gives 0 when neither attrs nor the default style names a title appearance; the
            // finally block recycles the array even if the read throws.
            resourceId = typedArray.getResourceId(0, 0);
        } finally {
            typedArray.recycle();
        }

        if (resourceId > 0) {
            this.titleView.setTextAppearance(context, resourceId);
        }

        this.addView(this.titleView, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT));
        // A layout's title, set on the base Toolbar while titleView was null, moves to titleView.
        titleView.setText(getTitle());
        // super.setTitle bypasses this class's null check and clears the base title, so it doesn't
        // draw beside the centered one.
        super.setTitle(null);
    }
}
