/*
 * Adds nothing to AppCompatTextView; each constructor passes its arguments straight through, so it
 * behaves and styles as that class does.
 */
package com.torviria.widget.motiontext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The library's text view for generated text (AI answers, search summaries).
 */
public class VLuminTextView extends AppCompatTextView {

    public VLuminTextView(Context context) {
        super(context);
    }

    public VLuminTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VLuminTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
