/*
 * Radio button that carries an integer background type and lets an optional listener veto a toggle
 * before it happens.
 */
package com.android.notes.handwritten.ui.page.paper;

import android.content.Context;
import android.util.AttributeSet;

import com.torviria.widget.selection.VRadioButton;

public class PaperStyleRadioButton extends VRadioButton {
    private OnBeforeCheckedChangeListener beforeCheckedListener;
    public PaperStyleRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PaperStyleRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaperStyleRadioButton(Context context) {
        super(context);
    }

    /**
     * Only stored and returned; nothing in this class reads it.
     */
    private int backgroundType;

    public int getBackgroundType() {
        return backgroundType;
    }

    public void setBackgroundType(int backgroundType) {
        this.backgroundType = backgroundType;
    }

    public void setOnBeforeCheckedChangeListener(OnBeforeCheckedChangeListener beforeCheckedListener) {
        this.beforeCheckedListener = beforeCheckedListener;
    }

    // 切换前先询问监听器，监听器返回 true 时拦截本次切换
    @Override
    public void toggle() {
        // Without a listener the button toggles as usual.
        if (beforeCheckedListener == null) {
            super.toggle();
            return;
        }
        if (!beforeCheckedListener.onBeforeChecked(this)) {
            super.toggle();
        }
    }

    /**
     * Implementations receive the button that is about to toggle and return true to keep its
     * current state.
     */
    public interface OnBeforeCheckedChangeListener {
        boolean onBeforeChecked(PaperStyleRadioButton radioBtn);
    }
}
