/*
 * Singleton that builds preconfigured ValueAnimators: an endless linear 0–360 spinner and a
 * one-shot linear 0–1 fade.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import kotlin.jvm.internal.Intrinsics;

public final class AnimatorFactory {
    /**
     * Created once in the static block below.
     */
    public static final AnimatorFactory INSTANCE;

    public final ValueAnimator createSpinnerAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 360.0F);
        // -1 is ValueAnimator.INFINITE, so the spinner turns a full 360 degrees every 2000 ms at
        // constant speed and never stops.
        animator.setRepeatCount(-1);
        animator.setDuration(2000L);
        animator.setInterpolator(new LinearInterpolator());
        if (animator == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        return animator;
    }

    public final ValueAnimator createFadeAnimator() {
        // No duration is set, so the fade runs for ValueAnimator's default length.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setInterpolator(new LinearInterpolator());
        if (animator == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        return animator;
    }

    static {
        AnimatorFactory instance = new AnimatorFactory();
        INSTANCE = instance;
    }
}
