/*
 * Shows a bottom dialog with two horizontally scrolling rows of image views, one view per
 * StyleItem: topItems above, segmentItems below. The items' checked flags hold the selection.
 * Every tap, setSelectedStyle or setCustomStyle call changes those flags and then rebuilds both
 * rows from scratch. A tap checks only the tapped item in its own list. It then tells the item and
 * that row's IntConsumer the item's style, and a top-row tap also ends custom-style mode.
 */
package styledialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;
import java.util.function.IntConsumer;

import styleitem.StyleItem;

/**
 * The note's style picker, at the bottom of the editor: a row of skins (the top styles) over a
 * row of paper styles (the segment styles). Picking an item marks it chosen in its row, tells the
 * item's listener and the row's callback; a custom style (a skin of its own) leaves the top row
 * unmarked. The editor hears the picker show and hide.
 */
public class StylePickerDialog extends Dialog {
    private final List<StyleItem> segmentItems;
    private final List<StyleItem> topItems;
    private final IntConsumer onTopStyleChanged;
    private final IntConsumer onSegmentStyleChanged;
    private final View anchor;
    private final Runnable onHide;
    private final LinearLayout content;
    private final LinearLayout topRow;
    private final LinearLayout segmentRow;
    /**
     * While true, no top item is drawn selected even if it is checked. Only a top-row pick or
     * setCustomStyle clears it.
     */
    private boolean customStyle;

    public StylePickerDialog(Activity activity, List<StyleItem> segmentItems, List<StyleItem> topItems,
                             IntConsumer onTopStyleChanged, IntConsumer onSegmentStyleChanged,
                             Runnable onShow, Runnable onHide, View anchor) {
        super(activity);
        this.segmentItems = segmentItems;
        this.topItems = topItems;
        this.onTopStyleChanged = onTopStyleChanged;
        this.onSegmentStyleChanged = onSegmentStyleChanged;
        this.anchor = anchor;
        this.onHide = onHide;
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        topRow = addRow(activity);
        segmentRow = addRow(activity);
        setContentView(content);
        setCanceledOnTouchOutside(true);
        setOnShowListener(dialog -> {
            if (onShow != null) {
                onShow.run();
            }
        });
        // Passing null still installs the overriding wrapper, so onHide runs on dismiss even if no
        // caller ever sets a listener.
        setOnDismissListener(null);
        bindRows();
    }

    private LinearLayout addRow(Activity activity) {
        HorizontalScrollView scroll = new HorizontalScrollView(activity);
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        scroll.addView(row);
        // Rows are added to content in call order, each inside its own scroll view, so topRow sits
        // above segmentRow.
        content.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private void bindRows() {
        bindRow(topRow, topItems, true);
        bindRow(segmentRow, segmentItems, false);
    }

    private void bindRow(LinearLayout row, List<StyleItem> items, boolean top) {
        // Old views are removed first, so rebinding never duplicates icons. getIconRes switches to
        // the checked icon.
        row.removeAllViews();
        for (StyleItem item : items) {
            ImageView view = new ImageView(getContext());
            view.setImageResource(item.getIconRes());
            // For example, with customStyle set, a checked top item shows unselected while a
            // checked segment item still shows selected.
            view.setSelected(item.isChecked() && !(top && customStyle));
            view.setOnClickListener(v -> pick(items, item, top));
            row.addView(view);
        }
    }

    private void pick(List<StyleItem> items, StyleItem picked, boolean top) {
        for (StyleItem item : items) {
            // Compares by identity, so only the tapped object is checked, even if another item
            // shares its style value.
            item.setChecked(item == picked);
        }
        if (top) {
            customStyle = false;
        }
        // The item's listener hears first, with true for showing it chosen; then the row callback
        // gets the style.
        picked.pick(true);
        IntConsumer callback = top ? onTopStyleChanged : onSegmentStyleChanged;
        if (callback != null) {
            callback.accept(picked.getStyle());
        }
        bindRows();
    }

    public void setBottomPadding(int bottomPadding) {
        content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(), bottomPadding);
    }

    /** Marks the item of either row that stands for the style. */
    public void setSelectedStyle(int style) {
        // Both lists are matched against the same value. A style present in both rows is checked
        // in each, and a value in neither leaves every item unchecked.
        for (StyleItem item : topItems) {
            item.setChecked(item.getStyle() == style);
        }
        for (StyleItem item : segmentItems) {
            item.setChecked(item.getStyle() == style);
        }
        bindRows();
    }

    public void setCustomStyle(boolean customStyle) {
        this.customStyle = customStyle;
        bindRows();
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        // A listener set later is wrapped the same way, so onHide runs before it.
        super.setOnDismissListener(dialog -> {
            if (onHide != null) {
                onHide.run();
            }
            if (listener != null) {
                listener.onDismiss(dialog);
            }
        });
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // The window takes the anchor's width once the anchor has been laid out (width above
            // 0); otherwise it matches its parent. The layout is set after super.show(), when the
            // window is showing.
            int width = anchor != null && anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
