/*
 * Non-interactive view that reads a watermark type and a handwritten flag from its layout
 * attributes, then starts hidden and leaves touch and hover events unconsumed for other views.
 */
package com.android.notes.gptkit.watermark;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.notes.common.R;

public class WatermarkView extends View {

    /** 水印类型 */
    private final int waterMarkType;
    /** 手写 */
    private boolean isHandwritten;

    public WatermarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WatermarkView);
        // Falls back to type 1 and to not handwritten when the attributes are absent from the
        // layout.
        waterMarkType = a.getInt(R.styleable.WatermarkView_water_mark_type, 1);
        isHandwritten = a.getBoolean(R.styleable.WatermarkView_isHandwritten,false);
        // Recycling releases the styled-attribute array once both values are held in fields.
        a.recycle();

        setEnabled(false);
        setFocusableInTouchMode(false);
        setClickable(false);
        setFocusable(false);

        // Starts GONE, so it takes no layout space until a caller makes it visible.
        setVisibility(GONE);
    }

    @Override
    public boolean onHoverEvent(MotionEvent motionEvent) {
        // Returning false leaves the event unconsumed, so it is not handled by this view.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
