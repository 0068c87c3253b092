package com.android.notes.todo.view;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A shadow layout without a background of its own still draws its shadow. */
@RunWith(RobolectricTestRunner.class)
public class ShadowLayoutTest {

    @Test
    public void aLayoutWithoutABackgroundDrawsItsShadow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLayout layout = new ShadowLayout(activity, null);

        assertFalse(layout.willNotDraw());
    }
}
