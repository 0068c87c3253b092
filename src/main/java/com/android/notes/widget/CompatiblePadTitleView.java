/*
 * A toolbar that, on pads only, adds 6 dp to its existing left padding when constructed, keeping
 * its other padding values unchanged.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DisplayUtils;

public class CompatiblePadTitleView extends NotesVToolbar {

    public CompatiblePadTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (DeviceUtils3.isPad()) {
            setPadding(getPaddingLeft() + DisplayUtils.dpToPx(6), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }
    }

}
