/*
 * A VideoView subclass that holds one swappable custom media controller in a public field that
 * other code can read.
 */
package com.garlevan.videomaker.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
	public MyMediaController mMediaController;

	@SuppressLint("NewApi")
	public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyVideoView(Context context) {
		super(context);
	}

	private void attachMediaController() {
	}

	/**
	 * Hides any controller already held, so it does not stay visible after being replaced, then
	 * stores the new one. Passing null hides the old controller and clears the field.
	 */
	public void setCustomMediaController(MyMediaController controller) {
		if (mMediaController != null) {
			mMediaController.hide();
		}
		mMediaController = controller;
		attachMediaController();
	}
}
