/*
 * Wires an AnimationItem to a bare view with start offset 0, offset 48 and end offset -60, and
 * applies it at fraction 1. It checks that the view's translation X equals the offset of 48, not
 * the end offset.
 */
package com.android.notes.widget.common.list.animation;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimationItemTest {
    @Test
    public void inEditModeTheRowSlidesByItsOffset() {
        AnimationItem item = new AnimationItem();
        View row = new View(RuntimeEnvironment.getApplication());
        item.setTargetView(row);
        item.setOffsetStart(0);
        item.setOffsetX(48);
        item.setOffsetEnd(-60);
        item.apply(1f);
        assertEquals(48f, row.getTranslationX(), 0f);
    }
}
