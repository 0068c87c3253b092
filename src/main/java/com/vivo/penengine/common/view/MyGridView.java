package com.vivo.penengine.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import androidx.core.view.ViewCompat;

/**
 * <pre>
 *     desc   : 自定义GridView控件
 * </pre>
 */
public class MyGridView extends GridView {
    /**
     * Instantiates a new My grid view.
     *
     * @param context the context
     */
    public MyGridView(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new My grid view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public MyGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new My grid view.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewCompat.setLayoutDirection(this, ViewCompat.LAYOUT_DIRECTION_LTR);
    }

    /**
     * Move events are consumed here and never reach the grid or its children, so dragging does not
     * scroll it; down, up and cancel still pass through, so taps keep working.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE){
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
