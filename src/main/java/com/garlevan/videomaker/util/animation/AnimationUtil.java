/*
 * Builds and runs a scale animation on one view through a fluent chain. with() wraps the view, and
 * the setters replace the defaults: 100 ms, scale 0.9 and a half-sine interpolator. commit()
 * creates a ViewCompat animator and forwards its start, end and cancel events to the given
 * listener. It also stores the animator so that cancel() can stop it. Because the interpolator
 * returns to zero, the view moves toward the target scale and comes back to its starting scale by
 * the end.
 */
package com.garlevan.videomaker.util.animation;

import android.view.View;
import android.view.animation.Interpolator;

import kotlin.jvm.internal.Intrinsics;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

public final class AnimationUtil {

    /**
     * Stays null until commit runs. While it is null, cancel() does nothing.
     */
    public ViewPropertyAnimatorCompat animationViewCompat;

    public AnimationListener animationListener;

    public int duration;

    public Interpolator interpolator;

    public float scaleX;

    public float scaleY;

    public final View viewGroup;

    private void defaultValues() {
        // The half-sine curve peaks at input 0.5, so the target scale is reached halfway through.
        interpolator = new CustomInterpolator();

        duration = 100;//milliseconds

        // For a view at scale 1.0, it shrinks to 90% at 50 ms and is back to 100% at 100 ms.
        scaleX = 0.9f;
        scaleY = 0.9f;
    }

    public final AnimationUtil scaleX(float scaleX) {

        this.scaleX = scaleX;

        return this;
    }

    public final AnimationUtil scaleY(float scaleY) {

        this.scaleY = scaleY;

        return this;
    }

    /**
     * The value is read only inside commit, so setters called after commit do not affect the
     * running animation.
     */
    public final AnimationUtil setDuration(int duration) {

        this.duration = duration;

        return this;
    }

    /**
     * A null interpolator throws here, not later in commit.
     */
    public final AnimationUtil setInterpolator(Interpolator value) {
        Intrinsics.checkNotNull(value, "value");
        this.interpolator = value;

        return this;
    }

    /**
     * Replaces any earlier listener. The animator starts by itself, so there is no separate start
     * call.
     */
    public final AnimationUtil commit(final AnimationListener listener) {
        Intrinsics.checkNotNull(listener, "listener");
        animationListener = listener;

        View viewGroup = this.viewGroup;
        // A null view given to with() is only detected here, when commit runs.
        if (viewGroup == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        ViewPropertyAnimatorCompat animation = ViewCompat.animate(viewGroup);

        animation.setDuration(duration);
        animation.scaleX(scaleX);
        animation.scaleY(scaleY);

        animation.setInterpolator(interpolator);

        animation.setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                Intrinsics.checkNotNull(view, "view");

                if (animationListener != null) {
                    AnimationListener listener = animationListener;
                    if (listener == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(View view) {
                Intrinsics.checkNotNull(view, "view");

                // Stops the stored animator before the listener's end hook runs.
                cancel();

                if (animationListener != null) {
                    AnimationListener listener = animationListener;
                    if (listener == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(View view) {
                Intrinsics.checkNotNull(view, "view");

                if (animationListener != null) {
                    AnimationListener listener = animationListener;
                    if (listener == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    listener.onAnimationCancel();
                }
            }

        });

        animationViewCompat = animation;

        return this;
    }

    public final void cancel() {
        if (animationViewCompat != null) {
            ViewPropertyAnimatorCompat view = animationViewCompat;
            if (view != null) {
                view.cancel();

            } else {
                Intrinsics.throwNpe();
                throw null;

            }

        }

    }

    public static final Companion Companion = new Companion();

    public AnimationUtil(View viewGroup) {
        super();

        this.viewGroup = viewGroup;

        // Defaults are set at construction, so any setter called afterwards overrides them.
        defaultValues();
    }

    /**
     * Each call returns a new instance, so no settings are shared between chains.
     */
    public static AnimationUtil with(View view) {
        return Companion.with(view);
    }

    public static final class Companion {
        public Companion() {
        }

        public final AnimationUtil with(View view) {
            return new AnimationUtil(view);
        }

    }
}
