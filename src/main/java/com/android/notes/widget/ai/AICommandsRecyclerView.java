/*
 * Holds the AI command list as a plain RecyclerView; both constructors pass straight to the
 * superclass. Its only change is the pointer-icon override below, which gives the whole list one
 * hover cursor whatever items it shows.
 */
package com.android.notes.widget.ai;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;

import androidx.recyclerview.widget.RecyclerView;

public class AICommandsRecyclerView extends RecyclerView {
    public AICommandsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AICommandsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Hovering the command list always shows the plain arrow whatever the child views request.
     */
    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent motionEvent, int pointIndex) {
        return PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_ARROW);
    }
}
