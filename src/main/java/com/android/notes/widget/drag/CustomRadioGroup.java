package com.android.notes.widget.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import dragdrop.StyleDragListener;

/**
 * A radio group of style buttons (the font size and font colour rows): the drags and taps of its
 * draggable buttons go to one listener each.
 */
public class CustomRadioGroup extends RadioGroup {

    public CustomRadioGroup(Context context) {
        super(context);
    }

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStyleDragListener(StyleDragListener listener) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof DraggableStyleRadioButton) {
                ((DraggableStyleRadioButton<?>) child).setOnStyleDragListener(listener);
            }
        }
    }

    public void setItemOnClickListener(View.OnClickListener listener) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(listener);
        }
    }
}
