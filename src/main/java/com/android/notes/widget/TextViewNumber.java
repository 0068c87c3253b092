/*
 * TextView that applies the number typeface from FontUtils in each of its three constructors, so
 * its text uses that font from creation.
 */
package com.android.notes.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.notes.utils.FontUtils;

public class TextViewNumber extends TextView {

    public TextViewNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        // Runs after super, so it replaces any typeface the XML attributes set.
        applyTypeface(context);
    }

    public TextViewNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        applyTypeface(context);
    }

    public TextViewNumber(Context context) {
        super(context);
        
        applyTypeface(context);
    }

    /**
     * Applies the number typeface to this TextView
     * @param context The context of this view
     */
    public void applyTypeface(Context context) {
        Typeface typeface = FontUtils.getTypeface();
        setTypeface(typeface);
    }
}
