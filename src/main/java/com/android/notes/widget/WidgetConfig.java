/*
 * Builds a non-focusable popup sized to its content; the private constructor leaves the Builder as
 * the only way to make one, and build falls back to an empty view when no content view was set.
 */
package com.android.notes.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A tip shown as a popup below a title-bar button: the content view given, wrapped, closing on a
 * tap outside.
 */
public class WidgetConfig extends PopupWindow {

    private WidgetConfig(View contentView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Outside touches plus a background drawable let a tap outside the popup dismiss it; the
        // transparent colour keeps the content view's own look.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static class Builder {
        private final Context context;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public WidgetConfig build() {
            return new WidgetConfig(contentView != null ? contentView : new View(context));
        }
    }
}
