/*
 * Creates a RedDotPreference with the setting_badge layout and asks for its red dot before any
 * view exists. It then binds the row through getView and checks that the dot image in the returned
 * view is visible.
 */
package com.android.notes.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.android.notes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A settings row that asks for its red dot shows it when bound. */
@RunWith(RobolectricTestRunner.class)
public class RedDotPreferenceTest {

    @Test
    public void theRedDotShowsOnceAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RedDotPreference row = new RedDotPreference(activity, null);
        row.setLayoutResource(R.layout.setting_badge);
        // The request comes before binding, so the row has to keep the flag and apply it when the
        // view is built.
        row.setRedDotVisible(true);

        // A null convertView makes getView build a fresh row inside the given parent instead of
        // reusing one.
        View view = row.getView(null, new FrameLayout(activity));

        assertEquals(View.VISIBLE, view.findViewById(R.id.red_dot_img).getVisibility());
    }
}
