package com.android.notes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells its listener when its visibility is set (the tablet editor dims a
 * panel's entry icon while the panel shows).
 */
public class CustomRelativeLayout extends RelativeLayout {
    private VisibilityListener visibilityListener;

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visibility);
        }
    }

    public interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }
}
