package com.google.android.ads.consent.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.R;
import kotlin.jvm.internal.Intrinsics;

/**
 * Toolbar that draws its title in its own TextView and keeps it horizontally centred over the full
 * bar width.
 */
public final class CustomToolbar extends Toolbar {
    public final TextView titleView;

    public CustomToolbar(Context context) {
        this(context, null, R.attr.toolbarStyle);
    }

    public CustomToolbar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.toolbarStyle);
    }

    public CustomToolbar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.titleView = new TextView(context);
        //noinspection recycle
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, new int[]{R.attr.titleTextAppearance}, defStyleAttr, 0);
        int styleResID = 0;
        try {
            // Index 0 because only one attribute is requested; 0 means no title appearance is set.
            styleResID = typedArray.getResourceId(0, 0);
        } finally {
            typedArray.recycle();
        }

        // With no resolved style the TextView keeps its default look.
        if (styleResID > 0) {
            this.titleView.setTextAppearance(context, styleResID);
        }

        // WRAP_CONTENT makes the view's width equal its text width, which the centring in
        // onLayout relies on.
        super.addView(this.titleView, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT));
        // A layout's title, set on the base Toolbar while titleView was null, moves to titleView.
        this.titleView.setText(this.getTitle());
        super.setTitle(null);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centres over the whole toolbar, ignoring navigation icons; e.g. bar 1080, title 300
        // gives x = 390.
        this.titleView.setX((this.getWidth() - this.titleView.getWidth()) / 2);
    }

    @Override
    public void setTitle(CharSequence title) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        // Only the custom TextView gets the text. The base constructor calls this for a layout's
        // title before titleView exists; the constructor then moves that one over.
        if (this.titleView == null) super.setTitle(title);
        else this.titleView.setText(title);
    }

    public final void setTypeface(Typeface face) {
        Intrinsics.checkParameterIsNotNull(face, "face");
        this.titleView.setTypeface(face);
    }
}
