/*
 * A frame layout that blocks all touch input to itself and its children while
 * setIsParagraphEdit(true) is in effect. Otherwise events are dispatched as usual.
 */
package com.android.notes.span.fontstyle.template;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class FontStyleRootLayout extends FrameLayout {
    private boolean paragraphEditing;
    public FontStyleRootLayout(Context context) {
        super(context);
    }

    public FontStyleRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontStyleRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
       // Returning false leaves the event unconsumed, so it goes back to the parent and no child
       // sees it.
       if (paragraphEditing) {
           return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    public void setIsParagraphEdit(boolean isParagraphEditing) {
        this.paragraphEditing = isParagraphEditing;
    }
}
