package com.android.notes.utils;

import android.view.View;

/**
 * An icon view's padding in dp, the same on every side.
 */
public class ViewStyleUtils {

    public static void applyPaddingDp(View view, int paddingDp) {
        if (view == null) {
            return;
        }
        int padding = DensityUtils.dp2px(view.getContext(), paddingDp);
        view.setPadding(padding, padding, padding, padding);
    }
}
