package com.android.notes.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Margins of a view; a view without layout parameters yet gets margin parameters that fill its
 * width and wrap its content.
 */
public class MarginUtils {

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        ViewGroup.MarginLayoutParams margins;
        if (params instanceof ViewGroup.MarginLayoutParams) {
            margins = (ViewGroup.MarginLayoutParams) params;
        } else if (params != null) {
            margins = new ViewGroup.MarginLayoutParams(params);
        } else {
            margins = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        margins.setMargins(left, top, right, bottom);
        view.setLayoutParams(margins);
    }
}
