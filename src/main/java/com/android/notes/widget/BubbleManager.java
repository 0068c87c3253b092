package com.android.notes.widget;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.android.notes.R;

/**
 * Shows the app's guide bubbles, one at a time: a bubble points at an anchor view of the current
 * page and is replaced by the next one, dismissed by the page or by a touch outside it.
 */
public final class BubbleManager {
    /** Whether guide bubbles may be shown at all (turned off while a guide would be in the way). */
    public static boolean guideEnabled = true;

    private static final BubbleManager INSTANCE = new BubbleManager();

    private BubblePopupWindow current;

    private BubbleManager() {
    }

    public static BubbleManager getInstance() {
        return INSTANCE;
    }

    public BubblePopupWindow getCurrentBubble() {
        return current;
    }

    public boolean isBubbleShowing() {
        return current != null && current.isShowing();
    }

    /** Shows a bubble at anchor on the page whose root is root. */
    public void showBubble(View root, View anchor) {
        showBubble(root, anchor, 0);
    }

    /** Shows a bubble at anchor, moved down by offsetY pixels. */
    public void showBubble(View root, View anchor, int offsetY) {
        show(root, anchor, offsetY, "BUBBLE_TAG_DEFAULT");
    }

    /** Shows the guide bubble of the first item of a list. */
    public void show(View list, View anchor) {
        show(list, anchor, 0, "BUBBLE_TAG_LIST");
    }

    /** Shows the multi-select guide of the notes and folders list. */
    public void showMultiSelectGuide(View anchor, View list) {
        show(list, anchor, 0, "BUBBLE_TAG_NOTES_FOLDER");
    }

    /** Moves the current bubble to a new anchor inside parent (its width may have changed). */
    public void updateBubblePosition(View parent, View anchor, int width) {
        if (!isBubbleShowing() || anchor == null) {
            return;
        }
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        current.getPopupWindow().update(loc[0], loc[1] + anchor.getHeight(), width > 0 ? width : -1, -1);
    }

    private void show(View root, View anchor, int offsetY, String tag) {
        if (anchor == null || !guideEnabled) {
            return;
        }
        dismiss();
        View content = LayoutInflater.from(anchor.getContext()).inflate(R.layout.layout_bubbles_tips, null);
        current = new BubblePopupWindow.Builder()
                .setAnchorView(anchor)
                .setContentView(content)
                .setCurrentPageRootView(root != null ? root : anchor.getRootView())
                .setGravity(Gravity.BOTTOM)
                .setOffsetY(offsetY)
                .setTag(tag)
                .setOnDismissListener(() -> { })
                .build();
        current.show();
    }

    public void dismiss() {
        if (current != null) {
            if (current.isShowing()) {
                current.getPopupWindow().dismiss();
            }
            current = null;
        }
    }

    public void dismissBubble() {
        dismiss();
    }

    /** Dismisses a bubble shown as a popup (the same single bubble). */
    public void dismissPopup() {
        dismiss();
    }
}
