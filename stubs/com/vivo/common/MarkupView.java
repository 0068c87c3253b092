package com.vivo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Stand-in for the vendor framework's bottom action bar: a delete layout shows one (left)
 * button across the bar, a check layout shows a left and a right button side by side.
 */
public class MarkupView extends LinearLayout {

    private final Button leftButton;
    private final Button rightButton;

    public MarkupView(Context context) {
        this(context, null);
    }

    public MarkupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        leftButton = new Button(context);
        rightButton = new Button(context);
        addView(leftButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(rightButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        rightButton.setVisibility(GONE);
    }

    public void initDeleteLayout() {
        leftButton.setVisibility(VISIBLE);
        rightButton.setVisibility(GONE);
    }

    public void initCheckLayout() {
        leftButton.setVisibility(VISIBLE);
        rightButton.setVisibility(VISIBLE);
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public Button getRightButton() {
        return rightButton;
    }
}
