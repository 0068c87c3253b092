package spantouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * An attachment's long-press UI: shown once by a long press and dismissed once when the touch ends,
 * so the span's pressed look (set on show, cleared on dismiss) never sticks.
 */
@RunWith(RobolectricTestRunner.class)
public class SpanTouchHandlerTest {

    @Test
    public void aLongPressShowsTheUiAndEndingTheTouchDismissesItOnce() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        Object data = new Object();
        List<String> events = new ArrayList<>();
        SpanTouchHandler handler = new SpanTouchHandler();
        handler.setStateListener(new SpanTouchHandler.StateListener() {
            @Override
            public void onDismiss(EditText et, Object d) {
                assertSame(editText, et);
                assertSame(data, d);
                events.add("dismiss");
            }

            @Override
            public void onShow(EditText et, Object d) {
                assertSame(editText, et);
                assertSame(data, d);
                events.add("show");
            }
        });

        handler.end();
        handler.startLongPress(editText, this, 10, 20, data);
        handler.end();
        handler.end();

        assertEquals(List.of("show", "dismiss"), events);
    }
}
