/*
 * Places the first child above a strip of collapsedHeight at the bottom and puts the second child,
 * the panel, at a top worked out from slideOffset and slideRange. A ViewDragHelper moves the
 * panel. onInterceptTouchEvent lets it capture only gestures that start on the drag view, and the
 * callback clamps the panel's top and turns each move back into slideOffset. After a release, or a
 * slideTo, the helper settles the panel, driven frame by frame by the settle runnable. slideRange
 * is set in onMeasure, so layout, dragging and slideTo all rely on a measure pass having run.
 */
package com.garlevan.videomaker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

import com.garlevan.videomaker.R;

/**
 * Two children: the main content (first) and a panel (second) that slides up over it. Collapsed,
 * only the bottom collapsedHeight of the panel shows, under the content; expanded, the panel's top
 * meets this layout's top. The panel is dragged by its drag view (the whole panel if none is set),
 * and a tap on the drag view toggles it. The slide offset runs from 0 (expanded) to 1 (collapsed).
 */
public class VerticalSlidingPanel extends ViewGroup {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelShown(View panel);
    }

    /**
     * Falls back to 68dp when the attribute is absent.
     */
    private final int collapsedHeight;
    private final ViewDragHelper dragHelper;
    private PanelSlideListener panelSlideListener;
    private View dragView;
    private boolean dragViewTouchEvents;
    /**
     * Starting at 1 keeps the panel collapsed until something moves it.
     */
    private float slideOffset = 1f;
    /**
     * The panel's measured height less collapsedHeight, never negative. A value of 0 leaves the
     * panel unable to move.
     */
    private int slideRange;
    private final Rect hit = new Rect();
    /**
     * Re-posts itself each frame while continueSettling reports more motion, and stops once the
     * helper reaches its target.
     */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (dragHelper.continueSettling(true)) postOnAnimation(this);
        }
    };

    public VerticalSlidingPanel(Context context) {
        this(context, null);
    }

    public VerticalSlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalSlidingPanel);
        collapsedHeight = a.getDimensionPixelSize(R.styleable.VerticalSlidingPanel_collapsedHeight,
                (int) (68 * getResources().getDisplayMetrics().density));
        a.recycle();
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    /** The panel moves only when dragged by this view; a tap on it expands or collapses. */
    public void setDragView(View view) {
        dragView = view;
        // The click toggles between the two ends: offset 0 collapses to 1, and any other offset,
        // including a stop part-way, expands to 0.
        if (view != null) view.setOnClickListener(v -> slideTo(isExpanded() ? 1f : 0f));
    }

    /** When true, the drag view's children still get taps; a drag past the touch slop moves the panel. */
    public void setEnableDragViewTouchEvents(boolean enabled) {
        dragViewTouchEvents = enabled;
    }

    public boolean isExpanded() {
        return slideOffset == 0f;
    }

    public boolean collapsePane() {
        // Returns false when there is no panel, or when the panel is laid out and
        // smoothSlideViewTo reports no movement to make.
        return slideTo(1f);
    }

    private View panel() {
        // Only the second child counts. With fewer than two children, the sliding methods do
        // nothing.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int expandedTop() {
        // For example, height 1000, no padding, collapsedHeight 68 and a 500px panel give
        // slideRange 432 and expandedTop 500. Collapsed, the top is 932, leaving 68px showing.
        return getHeight() - getPaddingBottom() - collapsedHeight - slideRange;
    }

    private boolean slideTo(float offset) {
        View panel = panel();
        if (panel == null) return false;
        // Before the first layout, the offset is only stored. onLayout then places the panel
        // there.
        if (!isLaidOut()) {
            slideOffset = offset;
            return true;
        }
        if (dragHelper.smoothSlideViewTo(panel, panel.getLeft(), expandedTop() + (int) (offset * slideRange))) {
            postOnAnimation(settle);
            return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        int widthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
        if (getChildCount() > 0) {
            // The main child ends just above the collapsed strip.
            getChildAt(0).measure(widthSpec, MeasureSpec.makeMeasureSpec(innerHeight - collapsedHeight, MeasureSpec.EXACTLY));
        }
        View panel = panel();
        if (panel != null) {
            int h = panel.getLayoutParams().height;
            // A fixed height is exact, MATCH_PARENT takes exactly the inner height, and
            // WRAP_CONTENT gets at most the inner height.
            panel.measure(widthSpec, h >= 0 ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(innerHeight, h == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST));
            slideRange = Math.max(0, panel.getMeasuredHeight() - collapsedHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            main.layout(left, getPaddingTop(), left + main.getMeasuredWidth(), getPaddingTop() + main.getMeasuredHeight());
        }
        View panel = panel();
        if (panel != null) {
            // Uses the same formula as slideTo and the clamp, so a new layout keeps the position
            // the last drag or slide stored in slideOffset.
            int top = expandedTop() + (int) (slideOffset * slideRange);
            panel.layout(left, top, left + panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }

    private boolean onDragView(MotionEvent ev) {
        View target = dragView != null ? dragView : panel();
        if (target == null || !target.isShown()) return false;
        // Compares raw screen coordinates with the target's on-screen visible rectangle, so the
        // test holds however deeply the target is nested.
        target.getGlobalVisibleRect(hit);
        return hit.contains((int) ev.getRawX(), (int) ev.getRawY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch that starts off the target cancels the helper, and the gesture goes to the
        // children.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !onDragView(ev)) {
            dragHelper.cancel();
            return false;
        }
        boolean intercept = dragHelper.shouldInterceptTouchEvent(ev);
        // With dragViewTouchEvents off, any event over the drag view is taken at once. With it on,
        // the helper takes the gesture only once it sees a drag past the touch slop.
        return intercept || (!dragViewTouchEvents && onDragView(ev));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        dragHelper.processTouchEvent(ev);
        // Claims every event, so later moves of a captured gesture keep arriving here.
        return true;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return child == panel();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            // A positive range lets the helper check vertical motion against the slop.
            return slideRange;
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // Keeps the top between the expanded and collapsed positions.
            return Math.max(expandedTop(), Math.min(expandedTop() + slideRange, top));
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            // For example, top 716 with expandedTop 500 and range 432 gives 0.5. A range of 0 pins
            // the offset at 1 rather than dividing by zero.
            slideOffset = slideRange == 0 ? 1f : (float) (top - expandedTop()) / slideRange;
            if (panelSlideListener != null) panelSlideListener.onPanelSlide(changedView, slideOffset);
            invalidate();
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // A downward fling collapses and an upward one expands. With no vertical speed, an
            // offset past 0.5 collapses.
            boolean collapse = yvel > 0 || (yvel == 0 && slideOffset > 0.5f);
            if (dragHelper.settleCapturedViewAt(releasedChild.getLeft(), expandedTop() + (collapse ? slideRange : 0))) {
                postOnAnimation(settle);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Reports only when motion stops, and only at an exact end. A stop part-way reports
            // nothing.
            if (state != ViewDragHelper.STATE_IDLE || panelSlideListener == null) return;
            if (slideOffset == 0f) panelSlideListener.onPanelExpanded(panel());
            else if (slideOffset == 1f) panelSlideListener.onPanelCollapsed(panel());
        }
    }
}
