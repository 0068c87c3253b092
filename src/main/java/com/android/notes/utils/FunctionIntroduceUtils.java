package com.android.notes.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Opens the page that introduces the app's functions, marked as opened from inside the app.
 */
public class FunctionIntroduceUtils {
    private static final String TAG = "FunctionIntroduceUtils";
    private static final String ACTIVITY = "com.android.notes.setting.FunctionIntroduceActivity";

    /** fromKey is the boolean extra that names the page it was opened from. */
    public static void openFunctionIntroduce(Activity activity, String fromKey) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, ACTIVITY);
        intent.putExtra("extra_inner_key", 0);
        if (fromKey != null) {
            intent.putExtra(fromKey, true);
        }
        try {
            activity.startActivity(intent);
            NoteActivityUtils.applyTransition(activity);
        } catch (ActivityNotFoundException e) {
            LogUtils2.e(TAG, "openFunctionIntroduce: " + e);
        }
    }
}
