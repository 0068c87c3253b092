package com.android.notes.todo;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * The colour popup of the to-do create screen: one dot per colour key, the current one ringed;
 * tapping a dot reports its key and closes the popup.
 */
public class AnimViewBean extends PopupWindow {

    public interface OnColorSelectListener {
        void onDismiss();

        void onColorSelected(String colorKey);
    }

    private final Context context;
    private final LinearLayout content;
    private OnColorSelectListener listener;

    public AnimViewBean(Context context) {
        super(context);
        this.context = context;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Registered once here. The lambda reads the field at close time, so a listener set later
        // by setOnColorSelectListener is still told, and onDismiss follows every close, including
        // the one after a dot click.
        super.setOnDismissListener(() -> {
            if (listener != null) {
                listener.onDismiss();
            }
        });
    }

    public void setOnColorSelectListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    /** Shows the dots under the anchor with the dot at selectedPosition ringed. */
    public void show(View anchor, int selectedPosition) {
        // Drops the dots of an earlier show, so repeated calls don't stack a second row.
        content.removeAllViews();
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are dp scaled by density: at density 2.0 a dot is 64 px with 12 px margins on each
        // side, so each dot takes 88 px of the row.
        int size = (int) (32 * density);
        int margin = (int) (6 * density);
        for (int i = 0; i < ToDoConstants.colorKeys.length; i++) {
            String colorKey = ToDoConstants.colorKeys[i];
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // Every key needs an entry in colorAccentResIds, since the looked-up value is unboxed
            // to an int resource id.
            dot.setColor(context.getColor((Integer) ToDoConstants.colorAccentResIds.get(colorKey)));
            // selectedPosition indexes colorKeys; a value outside 0..length-1, such as -1, rings
            // no dot.
            if (i == selectedPosition) {
                dot.setStroke((int) (3 * density), context.getColor(android.R.color.darker_gray));
            }
            View view = new View(context);
            view.setBackground(dot);
            view.setContentDescription(colorKey);
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onColorSelected(colorKey);
                }
                // Dismissal comes after the callback, so the listener hears onColorSelected before
                // onDismiss.
                dismiss();
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            content.addView(view, params);
        }
        showAsDropDown(anchor);
    }
}
