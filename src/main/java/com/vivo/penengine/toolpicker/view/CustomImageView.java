/*
 * An ImageView that reports each down touch to an optional callback and otherwise keeps the
 * standard touch handling.
 */
package com.vivo.penengine.toolpicker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CustomImageView extends ImageView {

    private OnDownCallback mCallback;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The callback runs before the superclass sees the event, and the superclass result is
        // returned unchanged, so clicks and presses still work.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mCallback != null) {
                mCallback.onDown();
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOnDownCallback(OnDownCallback callback) {
        this.mCallback = callback;
    }

    public interface OnDownCallback {
        void onDown();
    }
}
