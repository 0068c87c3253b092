/*
 * Checks two template helpers in TempletUtils under Robolectric: putting a template span into an
 * EditText, and reading photo names out of a template's JSON. The first test uses HolderSpan, a
 * minimal span that is both a TemplateSpan and a SpanDataProvider; its holder string decides the
 * inserted text and so the span bounds the test expects. The second test builds a JSON object,
 * passes it as a string to forEachPhotoName, and collects each name the callback reports.
 */
package com.android.notes.templet;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.style.ReplacementSpan;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.android.notes.span.base.SpanDataProvider;
import com.android.notes.templet.span.TemplateSpan;
import com.android.notes.templet.viewdata.BaseSpanViewData;
import com.android.notes.templet.viewdata.TemplateTwoViewData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A4: a template goes into the note on a line of its own, over the text it is saved as. */
@RunWith(RobolectricTestRunner.class)
public class TempletUtilsTest {

    /**
     * A do-nothing replacement span that measures zero width and draws nothing, so only its holder
     * text and span range matter to the test; every instance reports template type 2 and the same
     * holder.
     */
    static class HolderSpan extends ReplacementSpan implements TemplateSpan, SpanDataProvider {
        /**
         * View data of template type 2, which matches what getTemplateType reports.
         */
        final BaseSpanViewData data = new TemplateTwoViewData(2);

        @Override
        public int getTemplateType() {
            return 2;
        }

        @Override
        public BaseSpanViewData getViewData() {
            return data;
        }

        @Override
        public Object duplicate() {
            // Returns a fresh span rather than this one, so the copy gets its own
            // TemplateTwoViewData.
            return new HolderSpan();
        }

        @Override
        public String getHolder() {
            return "#_TEMPLATE_START{}TEMPLATE_END_#";
        }

        @Override
        public Rect getRealBounds() {
            return new Rect();
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return 0;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                Paint paint) {
        }
    }

    @Test
    public void insertedTemplateStandsOnItsOwnLineOverItsHolder() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText("abc");
        HolderSpan span = new HolderSpan();

        // Inserts at offset 3, the end of "abc"; the expected text below shows a newline before
        // the holder and another after it.
        TempletUtils.insertTemplate(editText, span, 3);

        Editable text = editText.getEditableText();
        String holder = span.getHolder();
        assertEquals("abc\n" + holder + "\n", text.toString());
        // The span starts at 4, which is three letters plus the newline added before the holder.
        // It ends where the holder ends, before the trailing newline.
        assertEquals(4, text.getSpanStart(span));
        assertEquals(4 + holder.length(), text.getSpanEnd(span));
        // The cursor lands after the trailing newline, at the very end of the text.
        assertEquals(text.length(), editText.getSelectionStart());
    }

    @Test
    public void photoNamesAreReadFromTheTemplateJson() throws Exception {
        JSONObject json = new JSONObject();
        json.put("photo", "a.jpg");
        // Both the plain photo key and the layout-prefixed photo key are reported; layout-title is
        // not, so exactly two names come back.
        json.put("layout-photo2", "b.png");
        json.put("layout-title", "t");
        List<String> names = new ArrayList<>();

        TempletUtils.forEachPhotoName(json.toString(), names::add);

        assertEquals(2, names.size());
        assertEquals(true, names.contains("a.jpg") && names.contains("b.png"));
    }
}
