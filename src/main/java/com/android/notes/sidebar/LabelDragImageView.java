/*
 * An image view the user drags around inside its parent. It stays clamped to the parent's bounds
 * and reports each move and the end of a drag to a DragListener. Movement is the change in raw
 * screen coordinates between successive events, so scrolling or moving the parent does not skew
 * it. Every touch event is consumed.
 */
package com.android.notes.sidebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

public class LabelDragImageView extends AppCompatImageView {

    private DragListener dragListener;

    /**
     * Set on the first ACTION_MOVE. Cleared on up or cancel when a listener is set.
     */
    public boolean dragging = false;
    private float downX;
    private float downY;
    private int parentWidth;
    private int parentHeight;

    public LabelDragImageView(Context context) {
        super(context);
    }

    public LabelDragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelDragImageView(Context context, AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The previous action, kept only for the cancel-after-up check.
     */
    private int lastAction = -1;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // A cancel that directly follows an up is ignored
        if (event.getAction() == MotionEvent.ACTION_CANCEL && lastAction == MotionEvent.ACTION_UP) {
            return true;
        }
        lastAction = event.getAction();

        // Raw coordinates are cut to whole pixels before they are used.
        float rawX = (int) event.getRawX();
        float rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = rawX;
                downY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                // The parent's size is read on every move, so a parent that resizes is handled.
                // With no parent, the last size is used, and that is 0 until a move has seen one.
                if (getParent() != null) {
                    ViewGroup parent = (ViewGroup) getParent();
                    parentHeight = parent.getHeight();
                    parentWidth = parent.getWidth();
                }
                // Example: downX 100, rawX 130 gives moveX 30. With getX() 50, newX is 80. A
                // parent 300 wide and a view 60 wide cap newX at 240.
                float moveX = rawX - downX;
                float moveY = rawY - downY;
                dragging = true;
                float newX = getX() + moveX;
                float newY = getY() + moveY;

                if (newX < 0) {
                    newX = 0;
                } else if (newX > (parentWidth - getWidth())) {
                    newX = parentWidth - getWidth();
                }

                if (newY < 0) {
                    newY = 0;
                } else if ((newY + getHeight()) > parentHeight) {
                    newY = parentHeight - getHeight();
                }
                setX(newX);
                setY(newY);

                // The reference point moves to this event, so the next move adds only its own
                // delta.
                downX = rawX;
                downY = rawY;
                if (dragListener != null && dragging) {
                    dragListener.onDragMove(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragListener != null && dragging) {
                    dragListener.onDragUp(event);
                    dragging = false;
                }
                break;
        }
        // Returning true for ACTION_DOWN is what keeps the rest of the gesture coming to this
        // view.
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    public void setOnDragUpListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Both callbacks receive the raw MotionEvent, and only while a drag is in progress.
     */
    public interface DragListener {
        void onDragUp(MotionEvent ev);

        void onDragMove(MotionEvent ev);
    }
}
