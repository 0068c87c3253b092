package com.torviria.widget.vlinearmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the widget SDK's linear menu bar (its minified member names kept, as its callers
 * use them): a row of items, each an icon over its title; a tap hands the item's action id to the
 * listener. The SDK's modes, selection state and animations are its own drawing; here they are kept
 * only as values.
 */
public class VLinearMenuView extends LinearLayout {

    /** The item click listener; it receives the action id of the tapped item. */
    public interface l_2 {
        void onItemClick(int id);
    }

    private final List<a_2> items = new ArrayList<>();
    private l_2 listener;
    private boolean showPopItemIcon;
    private int mode;
    private boolean selectedState;
    private int maxItems = Integer.MAX_VALUE;
    private Object hoverEffect;

    public VLinearMenuView(Context context) {
        this(context, null);
    }

    public VLinearMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setShowPopItemIcon(boolean show) {
        showPopItemIcon = show;
    }

    /** Adds an item. */
    public VLinearMenuView X(a_2 item) {
        items.add(item);
        return this;
    }

    /** Sets the item click listener. */
    public void U0(l_2 listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSeletedState(boolean selected) {
        selectedState = selected;
    }

    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    /** The items added, in order. */
    public List<a_2> getListMenuNew() {
        return items;
    }

    /** The hover effect of a tablet's pointer: the SDK draws it; here it is only kept. */
    public void setHoverEffect(Object hoverEffect) {
        this.hoverEffect = hoverEffect;
    }

    /** Builds the item views. */
    public void l0() {
        removeAllViews();
        for (int i = 0; i < items.size() && i < maxItems; i++) {
            a_2 item = items.get(i);
            TextView view = new TextView(getContext());
            view.setText(item.title);
            view.setGravity(Gravity.CENTER);
            if (item.icon != null) {
                item.icon.setBounds(0, 0, item.icon.getIntrinsicWidth(), item.icon.getIntrinsicHeight());
                view.setCompoundDrawables(null, item.icon, null, null);
            }
            view.setEnabled(item.enabled);
            item.view = view;
            view.setOnClickListener(v -> {
                if (listener != null && item.enabled) {
                    listener.onItemClick(item.id);
                }
            });
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
