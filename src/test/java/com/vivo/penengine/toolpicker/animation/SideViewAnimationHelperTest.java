package com.vivo.penengine.toolpicker.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The favourite-pens panel dragged across its window and released: it docks on the side of the
 * window's middle that the finger let go on, and sets off from where it was let go.
 */
@RunWith(RobolectricTestRunner.class)
public class SideViewAnimationHelperTest {
    private FrameLayout window;
    private View panel;
    private SideViewAnimationHelper helper;

    /** A 160 px window whose left edge is at screen x 160, the panel 40 px wide on its right. */
    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        window = new FrameLayout(activity);
        FrameLayout.LayoutParams windowParams = new FrameLayout.LayoutParams(160, 200);
        windowParams.leftMargin = 160;
        screen.addView(window, windowParams);
        panel = new View(activity);
        window.addView(panel, new FrameLayout.LayoutParams(40, 40, Gravity.END));
        activity.setContentView(screen, new ViewGroup.LayoutParams(320, 200));
        helper = new SideViewAnimationHelper(activity, panel, 40, 40);
        helper.setCanDrag(true);
        helper.forceDirection(false);
        layOut();
    }

    private void layOut() {
        window.measure(View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        window.layout(160, 0, 320, 200);
    }

    private void drag(float fromX, float toX) {
        helper.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        helper.onTouch(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 20, 0));
        helper.onTouch(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 20, 0));
    }

    @Test
    public void releasedLeftOfTheWindowsMiddleDocksLeft() {
        // screen x 210 is 50 px into the window, left of its middle at 80
        drag(310, 210);

        assertTrue(helper.getIsLeft());
    }

    @Test
    public void dockingOnTheOtherSideSetsOffFromWhereThePanelWasLetGo() {
        drag(310, 210);
        float letGoX = panel.getX();
        layOut();

        assertEquals(letGoX, panel.getX(), 0.5f);
    }
}
