package com.android.notes.widget;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A text without font padding is measured in an ordinary layout: a short title in a row that has
 * room for it keeps the width of its ink.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoPaddingTextViewTest {

    @Test
    public void aShortTitleIsMeasuredWithinItsRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoPaddingTextView title = new NoPaddingTextView(activity, null);
        title.setText("Notes");

        title.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        assertTrue(title.getMeasuredWidth() > 0 && title.getMeasuredWidth() <= 300);
    }

    @Test
    public void aTitleInARowNarrowerThanOneLetterIsMeasured() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoPaddingTextView title = new NoPaddingTextView(activity, null);
        title.setText("Notes");

        title.measure(View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }
}
