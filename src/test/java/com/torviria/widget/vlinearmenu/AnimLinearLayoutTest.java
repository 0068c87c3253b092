/*
 * Under native graphics, real pixels are drawn. Lays out an AnimLinearLayout with its stroke on
 * and no background in a 100x100 parent, draws it into a bitmap and checks a pixel near the left
 * edge. It also builds the layout from an attribute set that names a platform interpolator
 * resource.
 */
package com.torviria.widget.vlinearmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The stroke shows without a background, and any interpolator can be named. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimLinearLayoutTest {

    @Test
    public void theStrokeIsDrawnWithoutABackground() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The layout gets no background of its own, so the pixel can only be blue if the stroke is
        // painted.
        FrameLayout parent = new FrameLayout(activity);
        AnimLinearLayout layout = new AnimLinearLayout(activity);
        layout.setStrokeEnable(true);
        layout.setStrokeColor(Color.BLUE);
        parent.addView(layout, new FrameLayout.LayoutParams(100, 100));
        // Measure and layout come before draw, otherwise the views keep zero size and nothing is
        // painted.
        parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 100, 100);

        // ARGB_8888 stores eight bits per channel, so the read pixel can equal Color.BLUE exactly.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Drawing the parent runs the normal draw pass over the child, the same path a window
        // takes.
        parent.draw(new Canvas(bitmap));

        // The 9px stroke runs along the left edge.
        assertEquals(Color.BLUE, bitmap.getPixel(2, 50));
    }

    @Test
    public void aPlainInterpolatorAttributeInflates() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // interpolatorDown points at a platform anim resource, and the test only requires that
        // construction succeeds.
        assertNotNull(new AnimLinearLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.interpolatorDown, "@android:anim/accelerate_interpolator").build()));
    }
}
