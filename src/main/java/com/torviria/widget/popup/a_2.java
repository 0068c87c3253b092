package com.torviria.widget.popup;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * One item of a VListPopupWindow: its title, id, icon, end icon, enabled state and red dot. An
 * optional bind callback lets the owner style the item's title view when the item is shown.
 */
public class a_2 {

    /** Called with the item's title view each time the item is bound. */
    public interface BindCallback {
        void onBind(TextView titleView);
    }

    private CharSequence title;
    private int id;
    private Drawable icon;
    private Drawable endIcon;
    private boolean enabled = true;
    private boolean redDot;
    private boolean selected;
    private BindCallback bindCallback;
    private TextView titleView;

    public a_2(CharSequence title) {
        this.title = title;
    }

    /** Sets the item id and returns the item. */
    public a_2 p(int id) {
        this.id = id;
        return this;
    }

    /** The item id. */
    public int a() {
        return id;
    }

    /** Whether the item is enabled. */
    public boolean l() {
        return enabled;
    }

    /** The title as a string. */
    public String j() {
        return title == null ? null : title.toString();
    }

    /** The title view the item is bound to (null before it is shown). */
    public TextView d() {
        return titleView;
    }

    /** Sets the bind callback. */
    public void q(BindCallback callback) {
        this.bindCallback = callback;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getEndIcon() {
        return endIcon;
    }

    public void setEndIcon(Drawable endIcon) {
        this.endIcon = endIcon;
    }

    /** Enables or disables the item. */
    public void o(boolean enabled) {
        setEnabled(enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean hasRedDot() {
        return redDot;
    }

    public void setRedDot(boolean redDot) {
        this.redDot = redDot;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    void bind(TextView view) {
        titleView = view;
        if (bindCallback != null) {
            bindCallback.onBind(view);
        }
    }
}
