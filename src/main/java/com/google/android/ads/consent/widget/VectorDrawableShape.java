/*
 * Builds a rounded, stroked background drawable from settings gathered through chained calls. Each
 * setter stores a value and returns the same instance, and apply() reads that stored state to
 * build a GradientDrawable wrapped in a LayerDrawable. The colour and radius setters also set the
 * isMultipleColors and isMultipleCornerRadius flags, so the last colour call and the last radius
 * call decide which branch apply() takes. BorderDrawable is a separate, simpler builder whose
 * values go to a GradientDrawable without dp conversion. Companion's factories back the static
 * setupShape and setupBorderDrawable entry points.
 */
package com.google.android.ads.consent.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import kotlin.jvm.internal.Intrinsics;

public final class VectorDrawableShape {
    /**
     * Gradient colours, read by apply() only while isMultipleColors is true; the constructor
     * starts it as a single white entry.
     */
    public int[] bgColors;
    /**
     * Radius in dp for all four corners, used only while isMultipleCornerRadius is false; a null
     * here makes apply() throw.
     */
    public Integer radius;
    /**
     * Top and bottom radii in dp, used only while isMultipleCornerRadius is true; either one left
     * unset stays 0.
     */
    public int radiusTop;
    public int radiusBottom;
    public int bgColor;
    public Boolean isMultipleColors;
    public Boolean isMultipleCornerRadius;
    public static final Companion Companion;
    /**
     * Padding in dp, ordered start, top, end, bottom; the array always has four entries and the
     * setters overwrite it in place.
     */
    public final int[] padding;
    public final DisplayMetrics displayMetrics;

    /**
     * Converts dp to pixels, and the result is truncated; e.g. 8 dp at density 2.75 gives 22
     * px.
     */
    private final int dimension(float dp) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.displayMetrics);
    }

    public final Drawable apply() {
        GradientDrawable bgRectShape = new GradientDrawable();
        // A linear gradient, along the orientation; the colors blend only when
        // isMultipleColors is true.
        bgRectShape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // RIGHT_LEFT places the first entry of bgColors at the right edge and blends toward the
        // last at the left.
        bgRectShape.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
        Boolean isMultiple = this.isMultipleColors;
        // The constructor sets both flags to false, so a null here comes only from assigning the
        // public field directly, and apply() then throws.
        if (isMultiple == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            if (isMultiple) {
                bgRectShape.setColors(this.bgColors);
            } else {
                bgRectShape.setColor(this.bgColor);
            }

            // The stroke width goes through the truncating dimension(): at density 4 it is
            // (int)1.2 = 1 px, and at densities below about 3.34 it becomes 0.
            bgRectShape.setStroke(this.dimension(0.3F), Color.parseColor("#3B4045"));
            isMultiple = this.isMultipleCornerRadius;
            if (isMultiple == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                if (!isMultiple) {
                    Integer radiusValue = this.radius;
                    if (radiusValue == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                   // GradientDrawable takes eight values, an x/y pair for each corner, so this
                   // rounds every corner the same; for example, radius 8 at density 2 gives 16 px.
                   bgRectShape.setCornerRadii(new float[]{this.dimension(radiusValue), this.dimension(radiusValue), this.dimension(radiusValue), this.dimension(radiusValue), this.dimension(radiusValue), this.dimension(radiusValue), this.dimension(radiusValue), this.dimension(radiusValue)});
                } else {
                    // The first two pairs are the top-left and top-right corners and the last two
                    // are bottom-right and bottom-left, so cornerRadiusTop(12) alone leaves the
                    // bottom corners square.
                    bgRectShape.setCornerRadii(new float[]{this.dimension(this.radiusTop), this.dimension(this.radiusTop),
                            this.dimension(this.radiusTop), this.dimension(this.radiusTop),this.dimension(this.radiusBottom), this.dimension(this.radiusBottom), this.dimension(this.radiusBottom), this.dimension(this.radiusBottom)});
                }
                Drawable[] layers = new Drawable[]{bgRectShape};
                LayerDrawable layerDrawable = new LayerDrawable(layers);
                // LayerDrawable.setPadding exists only from API 23, so on older devices the stored
                // padding is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    layerDrawable.setPadding(this.dimension(this.padding[0]), this.dimension(this.padding[1]), this.dimension(this.padding[2]), this.dimension(this.padding[3]));
                }
                layerDrawable.setLayerInset(0, 0,0, 0, 0);
            return layerDrawable;
          }
        }
    }

    /**
     * Switches apply() to the solid colour; any earlier bgColors stays stored but is not read.
     */
    public final VectorDrawableShape backgroundColor(int color) {
        this.bgColor = color;
        this.isMultipleColors = false;
        return this;
    }

    public final VectorDrawableShape backgroundColors(int[] colors) {
        Intrinsics.checkParameterIsNotNull(colors, "colors");
        this.bgColors = colors;
        this.isMultipleColors = true;
        return this;
    }

    /**
     * Stores a null without checking it; the failure surfaces later, when apply() reads the
     * radius.
     */
    public final VectorDrawableShape cornerRadius(Integer radius) {
        this.radius = radius;
        this.isMultipleCornerRadius = false;
        return this;
    }

    /**
     * The flag is set before the null check, so a null argument throws but still leaves
     * isMultipleCornerRadius true.
     */
    public final VectorDrawableShape cornerRadiusBottom(Integer radius) {
        this.isMultipleCornerRadius = true;
        if (radius == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            this.radiusBottom = radius;
            return this;
        }
    }

    public final VectorDrawableShape cornerRadiusTop(Integer radius) {
        this.isMultipleCornerRadius = true;
        if (radius == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            this.radiusTop = radius;
            return this;
        }
    }

    /**
     * Uses the same dp value for all four sides; padding(4) at density 2 gives 8 px on each side.
     */
    public final VectorDrawableShape padding(int padding) {
        this.padding[0] = padding;
        this.padding[1] = padding;
        this.padding[2] = padding;
        this.padding[3] = padding;
        return this;
    }

    /**
     * The values reach LayerDrawable.setPadding as left, top, right and bottom, so start and end
     * do not swap in right-to-left layouts.
     */
    public final VectorDrawableShape padding(int paddingStart, int paddingTop, int paddingEnd, int paddingBottom) {
        this.padding[0] = paddingStart;
        this.padding[1] = paddingTop;
        this.padding[2] = paddingEnd;
        this.padding[3] = paddingBottom;
        return this;
    }

    static {
        Companion = new Companion();
    }

    /**
     * Defaults are a solid white fill, square corners and zero padding; the display metrics are
     * read once here and reused by every dimension() call.
     */
    public VectorDrawableShape(Context context) {
        if (context == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        this.padding = new int[4];
        this.radius = 0;
        this.isMultipleCornerRadius = false;
        this.isMultipleColors = false;
        this.bgColor = Color.WHITE;
        this.bgColors = new int[]{Color.WHITE};
        Resources resources = context.getResources();
        Intrinsics.checkExpressionValueIsNotNull(resources, "context!!.resources");
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Intrinsics.checkExpressionValueIsNotNull(displayMetrics, "context!!.resources.displayMetrics");
        this.displayMetrics = displayMetrics;
    }

    public static VectorDrawableShape setupShape(Context context) {
        return Companion.setupShape(context);
    }

    public static BorderDrawable setupBorderDrawable() {
        return Companion.setupBorderDrawable();
    }

    /**
     * A stateless factory; the static methods on the outer class delegate to the single instance
     * created in the static initializer.
     */
    public static final class Companion {
        public final BorderDrawable setupBorderDrawable() {
            return new BorderDrawable();
        }

        public final VectorDrawableShape setupShape(Context context) {
            return new VectorDrawableShape(context);
        }

        public Companion() {
        }
    }

    /**
     * Its radius and stroke width are passed on as raw pixels, with no dp conversion.
     */
    public static final class BorderDrawable {
        public int backgroundColor;
        public float radius;
        public int strokeWidth;
        public int strokeColor;

        public final BorderDrawable setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public final BorderDrawable setCornerRadius(float radius) {
            this.radius = radius;
            return this;
        }

        public final BorderDrawable setStroke(int width, int color) {
            this.strokeWidth = width;
            this.strokeColor = color;
            return this;
        }

        public final BorderDrawable setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public final BorderDrawable setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        /**
         * Builds a new GradientDrawable on each call, so repeated calls return independent
         * drawables.
         */
        public final Drawable apply() {
            GradientDrawable rectShape = new GradientDrawable();
            rectShape.setColor(this.backgroundColor);
            rectShape.setCornerRadius(this.radius);
            rectShape.setStroke(this.strokeWidth, this.strokeColor);
            return rectShape;
        }

        /**
         * Stroke width starts at 1 px, while the background and stroke colours stay 0, which is
         * transparent, until they are set.
         */
        public BorderDrawable() {
            this.strokeWidth = 1;
        }
    }
}
