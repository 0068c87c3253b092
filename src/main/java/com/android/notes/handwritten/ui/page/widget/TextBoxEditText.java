/*
 * An edit text that forwards every selection change, after the base class handles it, to an
 * optional TextBoxEditView.TextSelectionChangedListener. On every touch it also asks its parent
 * not to intercept the rest of the gesture, so this view receives it.
 */
package com.android.notes.handwritten.ui.page.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.torviria.widget.edittext.VEditText;

public class TextBoxEditText extends VEditText {

    private TextBoxEditView.TextSelectionChangedListener listener;

    public TextBoxEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextBoxEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // The listener is optional and may be cleared by passing null.
        if (listener != null) {
            listener.onSelectionChanged(selStart, selEnd);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(getParent() != null){
            // Requested on every event because a parent ViewGroup clears the disallow flag when a
            // new gesture begins.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }

    public void setOnTextSelectionChangedListener(TextBoxEditView.TextSelectionChangedListener listener) {
        this.listener = listener;
    }
}
