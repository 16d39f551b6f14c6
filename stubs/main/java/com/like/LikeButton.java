/*
 * A toggle ImageView that flips its state on a tap, calls the listener and plays a scale pulse;
 * the library draws a heart or star icon with a burst of dots instead of system arrow icons.
 */
package com.like;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the LikeButton library (not served here): a toggle icon. A tap flips the liked
 * state, tells the OnLikeListener, plays a short pulse and then tells the OnAnimationEndListener.
 */
public class LikeButton extends ImageView {
    private boolean liked;
    private OnLikeListener likeListener;
    private OnAnimationEndListener animationEndListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        showState();
        setOnClickListener(v -> toggle());
    }

    public void setOnLikeListener(OnLikeListener listener) {
        likeListener = listener;
    }

    public void setOnAnimationEndListener(OnAnimationEndListener listener) {
        animationEndListener = listener;
    }

    private void toggle() {
        liked = !liked;
        showState();
        if (likeListener != null) {
            if (liked) likeListener.liked(this);
            else likeListener.unLiked(this);
        }
        setScaleX(0.8f);
        setScaleY(0.8f);
        animate().scaleX(1f).scaleY(1f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animationEndListener != null) animationEndListener.onAnimationEnd(LikeButton.this);
            }
        });
    }

    private void showState() {
        setImageResource(liked ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
    }
}
