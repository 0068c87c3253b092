package com.android.notes.handwritten.ui.page.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Looper;
import android.widget.FrameLayout;

import com.android.notes.handwritten.data.bean.HandwrittenDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A text box of a handwritten page is written: it opens with its stored text, takes what is
 * typed, and hands back the typed text as XHTML to save, with the box where it was (its height follows
 * its text).
 */
@RunWith(RobolectricTestRunner.class)
public class TextBoxEditViewTest {

    @Test
    public void typedTextIsSavedAsXhtml() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        HandwrittenDataBean data = new HandwrittenDataBean(3, "box");
        data.setRect(new RectF(40, 60, 440, 260));
        data.setXhtml("<p dir=\"ltr\">Shopping</p>");
        TextBoxEditView box = new TextBoxEditView(activity, data, page, null);
        page.addView(box, new FrameLayout.MarginLayoutParams(400, 200));
        box.setScale(1f);
        box.loadData(data, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Shopping", box.getEditText().getText().toString());

        box.getEditText().append(" list");
        HandwrittenDataBean saved = box.extractData(true);

        assertEquals("Shopping list", saved.getText());
        assertTrue(saved.getXhtml(), saved.getXhtml().contains("Shopping list"));
        assertEquals(40f, saved.getRect().left, 0f);
        assertEquals(60f, saved.getRect().top, 0f);
    }
}
