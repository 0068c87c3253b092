/*
 * Schedules a Runnable for roughly the next frame: postOnAnimation on API 16 and later, otherwise
 * a 16 ms delayed post.
 */
package com.android.notes.widget.common.PullToRefresh;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class ViewPostCompat {
    public static void post(View view, Runnable action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            PostOnAnimationHelper.post(view, action);
        } else {
            view.postDelayed(action, 16);
        }
    }

    /**
     * Keeping the API 16 call in its own class means it is reached only after the version check
     * passes.
     */
    @TargetApi(16)
    static class PostOnAnimationHelper {
        public static void post(View view, Runnable action) {
            view.postOnAnimation(action);
        }
    }
}
