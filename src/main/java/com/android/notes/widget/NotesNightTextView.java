/*
 * A text view whose night-mode handling goes through StaticUtils.switchViewNightMode. Construction
 * applies mode 0, and setIsSupportNightModel reapplies it with 1 when supported and 0 when not.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.notes.utils.StaticUtils;

public class NotesNightTextView extends AppCompatTextView {

    /**
     * Still false at the constructors' applyNightMode call, since field initializers run before
     * the constructor body.
     */
    private boolean nightModelSupported = false;

    public NotesNightTextView(Context context) {
        super(context);
        applyNightMode();
    }

    public NotesNightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyNightMode();
    }

    public NotesNightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyNightMode();
    }

    private void applyNightMode() {
        StaticUtils.switchViewNightMode(this, nightModelSupported ? 1 : 0);
    }

 /**
 * 是否支持适配夜间模式
 * @param supported
 * */
    public void setIsSupportNightModel(boolean supported){
        nightModelSupported = supported;
        applyNightMode();
    }
   
}
