package com.torviria.widget.motiontext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The library's edit text for generated text (transcripts the user can edit).
 */
public class VLuminEditText extends AppCompatEditText {

    public VLuminEditText(Context context) {
        super(context);
    }

    public VLuminEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VLuminEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
