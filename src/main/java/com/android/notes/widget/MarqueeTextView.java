/*
 * A single-line TextView that scrolls overflowing text as a marquee when the ROM version from
 * FtBuild is 4.5 or higher; on older versions it behaves as a plain TextView.
 */
package com.android.notes.widget;

import android.content.Context;
import android.os.FtBuild;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Marquee needs single line, marquee ellipsizing and focusability; isFocused below
        // supplies the focus.
        if (FtBuild.getRomVersion() >= 4.5F) {
            setSingleLine();
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
            setFocusable(true);
        }
    }

    // rom版本4.5及以上始终视为有焦点，使跑马灯持续滚动
    @Override
    public boolean isFocused() {
        if (FtBuild.getRomVersion() >= 4.5F){
            return true;
        }else {
            return super.isFocused();
        }
    }
}
