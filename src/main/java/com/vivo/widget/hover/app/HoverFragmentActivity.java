package com.vivo.widget.hover.app;

import android.os.Bundle;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.base.HoverEventHelper;

/**
 * FragmentActivity that owns the hover effect of its window and feeds it the window's hover and
 * touch events. Subclasses supply their own helper through setHoverEventHelper().
 */
public class HoverFragmentActivity extends FragmentActivity {
    private HoverEffect hoverEffect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hoverEffect = new HoverEffect((ViewGroup) getWindow().getDecorView(), setHoverEventHelper());
    }

    /** Returns the helper this activity's hover effect should use; null keeps the default one. */
    public HoverEventHelper setHoverEventHelper() {
        return null;
    }

    public HoverEventHelper getHoverEventHelper() {
        return hoverEffect != null ? hoverEffect.getHoverEventHelper() : null;
    }

    public HoverEffect getHoverEffect() {
        return hoverEffect;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        if (hoverEffect != null && ev.isFromSource(InputDevice.SOURCE_CLASS_POINTER)) {
            hoverEffect.dispatchHoverEvent(ev);
        }
        return super.dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (hoverEffect != null) {
            hoverEffect.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
