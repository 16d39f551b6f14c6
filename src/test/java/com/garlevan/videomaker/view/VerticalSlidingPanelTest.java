/*
 * Drives VerticalSlidingPanel through a full expand and collapse cycle inside an activity. The
 * first child is the content and the second is the sliding panel, whose header is set as the drag
 * view. A tap on the header must expand the panel and collapsePane must bring it back, with the
 * listener hearing each change once and in order.
 */
package com.garlevan.videomaker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerticalSlidingPanelTest {
    @Test
    public void aTapOnTheDragViewExpandsThePanelAndCollapsePaneBringsItBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VerticalSlidingPanel layout = new VerticalSlidingPanel(activity);
        View content = new View(activity);
        FrameLayout panel = new FrameLayout(activity);
        View header = new View(activity);
        panel.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        layout.addView(content);
        // Though the panel asks to fill the parent, the test expects its collapsed top to sit at
        // the content's bottom edge.
        layout.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        List<String> events = new ArrayList<>();
        // Only the collapse and expand callbacks record anything, so the final list checks their
        // order and that each fired exactly once.
        layout.setPanelSlideListener(new VerticalSlidingPanel.PanelSlideListener() {
            @Override public void onPanelSlide(View p, float offset) { }
            @Override public void onPanelCollapsed(View p) { events.add("collapsed"); }
            @Override public void onPanelExpanded(View p) { events.add("expanded"); }
            @Override public void onPanelAnchored(View p) { }
            @Override public void onPanelShown(View p) { }
        });
        layout.setDragView(header);
        activity.setContentView(layout);
        // Runs the pending layout pass so the views have real heights and positions before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        // collapsed: the panel starts where the content ends
        assertEquals(content.getHeight(), panel.getTop());
        assertFalse(layout.isExpanded());

        header.performClick();
        // Two seconds of looper time lets any posted slide steps run to the end before the
        // position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(layout.isExpanded());
        assertEquals(0, panel.getTop());

        layout.collapsePane();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(layout.isExpanded());
        assertEquals(content.getHeight(), panel.getTop());
        assertEquals(List.of("expanded", "collapsed"), events);
    }
}
