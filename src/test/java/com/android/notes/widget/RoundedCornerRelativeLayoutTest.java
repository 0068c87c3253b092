/*
 * Lays out a red 200px card in an activity, changes its radius after layout, and draws it into a
 * bitmap. Native graphics mode makes the Canvas produce real pixels. Two pixels are read: a corner
 * pixel must be transparent and the center must stay red.
 */
package com.android.notes.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** A laid-out card given a larger radius clips its content to the new corners. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedCornerRelativeLayoutTest {

    @Test
    public void aNewRadiusClipsTheCornersOfALaidOutCard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RoundedCornerRelativeLayout card = new RoundedCornerRelativeLayout(activity, null);
        View content = new View(activity);
        content.setBackgroundColor(Color.RED);
        card.addView(content, new ViewGroup.LayoutParams(200, 200));
        activity.setContentView(card, new ViewGroup.LayoutParams(200, 200));
        // Idling the main looper for 100ms lets the first layout and draw pass run, so the radius
        // change below hits a card that is already laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Raising the radius after layout, with no change of size, is the case under test; the
        // clip must follow the new value.
        card.setRadius(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // An ARGB_8888 bitmap starts with every pixel transparent, so a clipped corner reads alpha
        // 0.
        card.draw(new Canvas(bitmap));
        // (8, 8) lies inside a 16px corner but outside a 50px one.
        assertEquals(0, Color.alpha(bitmap.getPixel(8, 8)));
        // The center at (100, 100) is far from all four corners, so clipping must not touch it,
        // and opaque red comes back unchanged.
        assertEquals(Color.RED, bitmap.getPixel(100, 100));
    }
}
