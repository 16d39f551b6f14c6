package com.like;

/** Stand-in for the LikeButton library (not served here): told when the like animation has ended. */
public interface OnAnimationEndListener {
    void onAnimationEnd(LikeButton likeButton);
}
