/*
 * Extends link handling so that a TouchableClickSpan under the finger shows its pressed colors
 * while touched and its default colors after release. Click dispatch is left to
 * LinkMovementMethod. Each down, move, up or cancel maps the touch point to a character offset and
 * updates the span at that offset. Up and cancel also clear the pressed flag on every such span in
 * the text.
 */
package com.vivo.penengine.common.view;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.torviria.core.utils.VThemeIconUtils;

public class TouchableLinkMovementMethod extends LinkMovementMethod {

    public static MovementMethod getInstance() {
        // Returns a new instance on each call rather than a shared one.
        return new TouchableLinkMovementMethod();
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
            || action == MotionEvent.ACTION_CANCEL
            || action == MotionEvent.ACTION_UP) {
            // Converts view coordinates to layout coordinates by subtracting the total padding and
            // then adding the scroll. For example, x = 50 with 10 px of left padding and no scroll
            // gives 40.
            int x = (int) event.getX();
            int y = (int) event.getY();
            final int totalPaddingLeft = widget.getTotalPaddingLeft();
            final int totalPaddingTop = widget.getTotalPaddingTop();
            x -= totalPaddingLeft;
            y -= totalPaddingTop;
            final int scrollX = widget.getScrollX();
            final int scrollY = widget.getScrollY();
            x += scrollX;
            y += scrollY;
            final Layout layout = widget.getLayout();
            final int line = layout.getLineForVertical(y);
            final int off = layout.getOffsetForHorizontal(line, x);
            final TouchableClickSpan[] touchableSpans = buffer.getSpans(off, off, TouchableClickSpan.class);
            if (touchableSpans != null && touchableSpans.length != 0) {
                final TouchableClickSpan touchableSpan = touchableSpans[0];
                // Both states' text color is replaced with the theme main color on every touch
                // event over the span.
                touchableSpan.setTextColor(VThemeIconUtils.getThemeMainColor(widget.getContext()));
                final boolean touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
                final boolean result = touchableSpan.setTouching(touching);
                if (result) {
                    widget.postInvalidate();
                }
            }
            // Only the span under the finger is updated above, so a finger that slid off a span
            // would leave its pressed flag set. Clearing all spans on release covers that case.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                boolean released = false;
                for (TouchableClickSpan span : buffer.getSpans(0, buffer.length(), TouchableClickSpan.class)) {
                    released |= span.setTouching(false);
                }
                if (released) {
                    widget.postInvalidate();
                }
            }
        }
        // Always delegates, so link clicks still go through LinkMovementMethod.
        return super.onTouchEvent(widget, buffer, event);
    }
}
