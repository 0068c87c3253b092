/*
 * An abstract checkable list row; each subclass must report its own checked state through
 * getIsChecked.
 */
package com.android.notes;

import android.content.Context;
import android.util.AttributeSet;

import com.android.notes.widget.common.list.animation.CheckableRelativeLayout;

public abstract class NoteBaseItem extends CheckableRelativeLayout {

    public NoteBaseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract boolean getIsChecked();
}
