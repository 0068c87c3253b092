package texthelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A delete at the start of a line is left to the view, so it takes the line break alone. */
@RunWith(RobolectricTestRunner.class)
public class TextEditHelperTest {

    @Test
    public void aDeleteRightAfterALineBreakKeepsThePreviousLine() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        Editable text = new SpannableStringBuilder("ab\ncd");

        assertFalse(new TextEditHelper(view).handleDeleteKey(view, text, 3, 3));
        assertEquals("ab\ncd", text.toString());
    }
}
