package com.torviria.widget.sheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.notes.R;

/**
 * Stand-in for the widget SDK's bottom-sheet dialog (minified name and members kept, as its
 * callers use them): a dialog at the bottom of the window whose content sits in one rounded layout,
 * under the sheet's title.
 * The SDK's drag, blur and slide animations are its own drawing; here only the width, the maximum
 * width and the gravity take effect, the other switches are kept as values.
 */
public class a_2 extends Dialog {

    /** The sheet's placement (whether a narrower sheet sits centred). */
    public static class Behavior {
        private boolean centered = true;

        public void O(boolean centered) {
            this.centered = centered;
        }

        public boolean isCentered() {
            return centered;
        }
    }

    private final VCustomRoundRectLayout container;
    private final TextView titleView;
    private final Behavior behavior = new Behavior();
    private boolean draggable;
    private boolean expandOnShow;
    private boolean styled;
    private int maxWidth = -1;
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int gravity = Gravity.BOTTOM;

    public a_2(Context context) {
        super(context);
        container = new VCustomRoundRectLayout(context, null, 0, 0);
        container.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setId(R.id.title_tv);
        titleView.setVisibility(View.GONE);
        container.addView(titleView);
        super.setContentView(container);
    }

    /** Whether the sheet can be dragged. */
    public void e0(boolean draggable) {
        this.draggable = draggable;
    }

    @Override
    public void setContentView(View view) {
        container.removeViews(1, container.getChildCount() - 1);
        container.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public Behavior J() {
        return behavior;
    }

    /** Widest the sheet may be (-1 for the window's width). */
    public void h0(int maxWidth) {
        this.maxWidth = maxWidth;
        W();
    }

    /** Gravity of the sheet in the window. */
    public void p0(int gravity) {
        this.gravity = gravity;
        W();
    }

    /** Gravity of the content in the sheet. */
    public void j0(int gravity) {
        container.setGravity(gravity);
    }

    /** Width of the sheet. */
    public void k0(int width) {
        this.width = width;
        W();
    }

    /** Opens the sheet expanded. */
    public void G() {
        expandOnShow = true;
    }

    /** Applies the sheet's own background and corners. */
    public void Q() {
        styled = true;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleView.setText(title);
    }

    /** Shows the sheet's title (the dialog's title) above its content. */
    public void o0() {
        titleView.setVisibility(View.VISIBLE);
    }

    /** The sheet's layout, holding its title and content. */
    public VCustomRoundRectLayout K() {
        return container;
    }

    /** Applies the width, maximum width and gravity to the window again. */
    public void W() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        int applied = maxWidth > 0 && (width <= 0 || width > maxWidth) ? maxWidth : width;
        window.setLayout(applied, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(behavior.isCentered() ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : gravity);
    }
}
