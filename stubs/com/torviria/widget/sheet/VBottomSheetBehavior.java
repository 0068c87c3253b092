package com.torviria.widget.sheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Stand-in for the widget SDK's bottom-sheet behavior: the served material behavior (its states
 * 3 expanded, 4 collapsed, 6 half expanded, and whether it fits its contents).
 */
public class VBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public VBottomSheetBehavior() {
        super();
    }

    public VBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
