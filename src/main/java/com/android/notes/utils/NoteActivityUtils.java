package com.android.notes.utils;

import android.app.Activity;

import com.android.notes.R;

/**
 * The transition of a note screen opened from a list: the new screen slides in from the right
 * while the list slides out to the left.
 */
public class NoteActivityUtils {

    public static void applyTransition(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(R.anim.activity_slide_right_enter, R.anim.activity_slide_left_exit);
        }
    }
}
