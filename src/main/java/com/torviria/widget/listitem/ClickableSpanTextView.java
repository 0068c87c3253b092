/*
 * Finds the clickable span under each touch point through the text layout and clicks it only when
 * the finger goes down and up on the same span. While a span is pressed, the view keeps the
 * gesture for itself. Touches that start off any span fall through to normal text view handling,
 * so the view's own click and the list item still respond.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose clickable spans (links inside a list item's text) answer taps, while a tap
 * on the rest of the text goes to the view (and the list item) as usual.
 */
public class ClickableSpanTextView extends AppCompatTextView {

    /**
     * The span under the last ACTION_DOWN, or null; it is cleared on up or cancel.
     */
    private ClickableSpan pressed;

    public ClickableSpanTextView(Context context) {
        super(context);
    }

    public ClickableSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableSpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ClickableSpan span = spanAt(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = span;
                break;
            case MotionEvent.ACTION_UP:
                // Down and up must hit the same span object; lifting on another span or on plain
                // text clicks nothing.
                if (pressed != null && pressed == span) {
                    pressed = null;
                    span.onClick(this);
                    return true;
                }
                pressed = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = null;
                break;
            default:
                break;
        }
        // Returning true while a span is pressed keeps the rest of the gesture coming to this
        // view.
        return pressed != null || super.onTouchEvent(event);
    }

    private ClickableSpan spanAt(MotionEvent event) {
        if (!(getText() instanceof Spanned) || getLayout() == null) {
            return null;
        }
        // Converts view coordinates to layout coordinates by removing the padding and adding the
        // scroll offset.
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        Layout layout = getLayout();
        int line = layout.getLineForVertical(y);
        // Without this check, a touch past the end of a short line would map to its last character
        // and could click a span at the line end.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
