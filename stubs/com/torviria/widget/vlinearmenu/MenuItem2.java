package com.torviria.widget.vlinearmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torviria.core.utils.VResUtils;

import menuhost.MenuEntry;

/**
 * Stand-in for the widget SDK's item of the linear menu bar: its icon, title, id and order (the
 * bar sorts by order and reports it on a click), its enabled, visible and checked state, and the
 * views it is bound to while shown, which follow that state.
 */
public class MenuItem2 implements MenuEntry {

    /** Told each time the item is bound to its views. */
    public interface OnBindListener {
        void onBind(MenuItem2 item);
    }

    private Drawable icon;
    private int iconRes;
    private CharSequence title;
    private CharSequence contentDescription;
    private final int itemId;
    private int order;
    private int position;
    private int itemType;
    private int iconSize;
    private float alpha = 1f;
    private boolean enabled = true;
    private boolean visible = true;
    private boolean checked;
    private boolean tintEnabled = true;
    private boolean textAdjusted;
    private OnBindListener onBindListener;
    private View container;
    private View itemView;
    private View anchorView;
    private ImageView iconView;
    private TextView titleView;

    /** An item known by its id only (the bar's own more button uses -1). */
    public MenuItem2(int itemId) {
        this.itemId = itemId;
    }

    /** An item shown with its icon and title; its order is also its id. */
    public MenuItem2(Drawable icon, CharSequence title, int order) {
        this(order);
        this.icon = icon;
        this.title = title;
        this.order = order;
    }

    /** The item's drawable, else its icon resource. */
    public static Drawable resolveIcon(MenuItem2 item, Context context) {
        if (item.icon != null || item.iconRes == 0) {
            return item.icon;
        }
        return VResUtils.getDrawable(context, item.iconRes);
    }

    public void bindViews(View container, View itemView, View anchorView, ImageView iconView, TextView titleView) {
        this.container = container;
        this.itemView = itemView;
        this.anchorView = anchorView;
        this.iconView = iconView;
        this.titleView = titleView;
    }

    /** The clickable view of the item while it is shown. */
    public View getItemView() {
        return itemView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public View getAnchorView() {
        return anchorView;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        for (View view : new View[]{itemView, iconView, titleView}) {
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Shows the item as selected or not, without changing its checked state. */
    public void setSelectedState(boolean selected) {
        if (container != null) {
            container.setSelected(selected);
        }
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSelectChecked(boolean checked) {
        setChecked(checked);
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    public int getOrder() {
        return order;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** 1 for the in-row more item, 0 for an ordinary one. */
    public int getItemType() {
        return itemType;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getIconSize() {
        return iconSize;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getContentDescription() {
        return contentDescription;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isTintEnabled() {
        return tintEnabled;
    }

    public void setTextAdjusted(boolean textAdjusted) {
        this.textAdjusted = textAdjusted;
    }

    public boolean isTextAdjusted() {
        return textAdjusted;
    }

    public OnBindListener getOnBindListener() {
        return onBindListener;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
