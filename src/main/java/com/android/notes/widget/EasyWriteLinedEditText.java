/*
 * A LinedEditText with only the two-argument constructor added.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;

public class EasyWriteLinedEditText extends LinedEditText {

    public EasyWriteLinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
