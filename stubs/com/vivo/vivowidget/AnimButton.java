package com.vivo.vivowidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/** Stand-in for the vendor widget library's animated button: a button that shrinks slightly while pressed. */
public class AnimButton extends Button {

    private boolean allowAnim = true;

    public AnimButton(Context context) {
        super(context);
    }

    public AnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAllowAnim(boolean allow) {
        allowAnim = allow;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (allowAnim && isEnabled()) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).start();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                animate().scaleX(1f).scaleY(1f).setDuration(150).start();
            }
        }
        return super.onTouchEvent(event);
    }
}
