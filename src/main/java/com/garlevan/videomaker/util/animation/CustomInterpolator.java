package com.garlevan.videomaker.util.animation;

import android.view.animation.Interpolator;

/**
 * Turns the animation into a pulse: the full target value at the midpoint, and back to the start
 * at the end.
 */
public final class CustomInterpolator implements Interpolator {
    public final float mCycles;

    // sin(2 * PI * cycles * input): with half a cycle the value rises from 0 to 1 and falls back to 0
    @Override
    public float getInterpolation(float input) {
        return (float) Math.sin(2.0 * mCycles * Math.PI * input);
    }

    public CustomInterpolator() {
        super();
        // Input 0.5 gives sin(PI/2) = 1, and input 1 gives sin(PI) ≈ 0.
        this.mCycles = 0.5F;
    }
}
