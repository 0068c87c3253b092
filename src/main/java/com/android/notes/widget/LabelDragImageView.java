/*
 * ImageView that follows the finger while being dragged, moving itself with setX and setY so that
 * it stays inside its parent's bounds. It consumes every touch event it receives. Down records the
 * pointer, move clamps and applies the new position, and a cancel that arrives right after an up
 * is swallowed.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可拖拽的ImageView，拖动范围限制在父布局内
 */
@Deprecated
public class LabelDragImageView extends AppCompatImageView {
    private float lastRawX;
    private float lastRawY;
    private int parentWidth;
    private int parentHeight;
    private int[] parentLocation;
    /**
     * Becomes true on the first move and is never reset anywhere in this class.
     */
    public boolean dragging = false;
    private int lastAction = -1;

    public LabelDragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelDragImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // lastAction is updated only after this check, so the guard compares this cancel against
        // the event that came before it.
        if (event.getAction() == MotionEvent.ACTION_CANCEL && lastAction == MotionEvent.ACTION_UP) {
            // 抬起后紧随的取消事件直接消费
            return true;
        }
        lastAction = event.getAction();
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = rawX;
                lastRawY = rawY;
                break;

            case MotionEvent.ACTION_UP:
                break;

            case MotionEvent.ACTION_MOVE:
                dragging = true;
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    float offsetX;
                    float offsetY;
                    parentWidth = parent.getWidth();
                    parentHeight = parent.getHeight();
                    // The parent's screen position is looked up once and then reused for every
                    // later drag.
                    if (parentLocation == null) {
                        parentLocation = new int[2];
                        parent.getLocationOnScreen(parentLocation);
                    }
                    // The view is placed so that its bottom-right corner sits at the finger, in
                    // parent coordinates, and is then clamped to the range from 0 to the parent
                    // size minus its own size. Example: a parent 400 wide at screen x 0 and a view
                    // 50 wide; a finger at raw x 30 gives -20, clamped to 0, and a finger at 420
                    // gives 370, clamped to 350.
                    offsetX = rawX - parentLocation[0] - getWidth();
                    offsetY = rawY - parentLocation[1] - getHeight();
                    int realWidth = (getWidth());
                    int realHeight = (getHeight());
                    int maxX = parentWidth - realWidth;
                    int maxY = parentHeight - realHeight;
                    offsetX = Math.max(0, Math.min(offsetX, maxX));
                    offsetY = Math.max(0, Math.min(offsetY, maxY));
                    setX(offsetX);
                    setY(offsetY);
                }
                lastRawX = rawX;
                lastRawY = rawY;
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    public void setOnDragUpListener(OnDragUpListener listener) {
    }

    public interface OnDragUpListener {
    }

}
