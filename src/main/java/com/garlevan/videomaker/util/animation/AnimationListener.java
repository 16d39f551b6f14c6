/*
 * Empty start, cancel and end hooks; subclasses override only what they need.
 */
package com.garlevan.videomaker.util.animation;

public abstract class AnimationListener {

    public void onAnimationStart() {

    }

    public void onAnimationCancel() {

    }

    public void onAnimationEnd() {

    }
}
