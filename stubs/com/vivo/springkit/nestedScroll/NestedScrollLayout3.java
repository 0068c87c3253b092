package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the spring SDK's third over-scroll container: the same behaviour as {@link NestedScrollLayout}. */
public class NestedScrollLayout3 extends NestedScrollLayout {

    public NestedScrollLayout3(Context context) {
        super(context);
    }

    public NestedScrollLayout3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollLayout3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
