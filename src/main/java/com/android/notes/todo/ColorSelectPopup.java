package com.android.notes.todo;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import todoutils.ColorKeyAllocator;

/**
 * The colour choice of the to-do being edited: a row of the to-do colours by the anchor, the
 * current one outlined. A tap picks a colour; in multi mode the popup stays for another pick.
 */
public class ColorSelectPopup {

    public interface Listener {
        void onDismiss();

        void onColorSelected(String colorKey);
    }

    private final Activity activity;
    private PopupWindow popup;
    private Listener listener;
    private boolean multiMode;

    public ColorSelectPopup(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public void show(View anchor, int selectedIndex) {
        LinearLayout row = new LinearLayout(activity);
        // A 36 dp swatch: at density 3.0 it is 108 px, and the selected swatch's outline is 108 /
        // 8 = 13 px by integer division.
        int size = Math.round(36 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < ToDoConstants.colorKeys.length; i++) {
            String key = ToDoConstants.colorKeys[i];
            View swatch = new View(activity);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(ColorKeyAllocator.getColorByKey(ToDoConstants.colorAccentResIds, key));
            if (i == selectedIndex) {
                // An opaque black ring marks selectedIndex; an index outside the keys outlines
                // nothing.
                dot.setStroke(size / 8, 0xFF000000);
            }
            swatch.setBackground(dot);
            swatch.setContentDescription(key);
            swatch.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onColorSelected(key);
                }
                // multiMode is read at tap time, so changing it while the popup is open changes
                // what the next tap does.
                if (!multiMode) {
                    dismiss();
                }
            });
            row.addView(swatch, new LinearLayout.LayoutParams(size, size));
        }
        // The height is fixed to one swatch, and the last argument makes the window focusable.
        popup = new PopupWindow(row, LinearLayout.LayoutParams.WRAP_CONTENT, size, true);
        popup.setOnDismissListener(() -> {
            if (listener != null) {
                listener.onDismiss();
            }
        });
        popup.showAsDropDown(anchor);
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    /**
     * Does nothing before the first show or once the popup has closed, so callers need not check
     * isShowing first.
     */
    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
