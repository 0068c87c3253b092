/*
 * Walks the view tree depth-first by recursion, passing each view to the action before any of its
 * children, in child order.
 */
package com.android.notes.utils;

import android.view.View;
import android.view.ViewGroup;

import java.util.function.Consumer;

/**
 * Visits a view and all views under it, parents before children.
 */
public class ViewTreeUtils {

    public static void forEachView(View root, Consumer<View> action) {
        if (root == null || action == null) {
            return;
        }
        action.accept(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // The child count is read again on every pass through the loop.
            for (int i = 0; i < group.getChildCount(); i++) {
                forEachView(group.getChildAt(i), action);
            }
        }
    }
}
