/*
 * Tab item view that shows only an icon: on construction it inflates its own layout into itself
 * and keeps the icon ImageView, which it exposes through the tab interface and updates in setIcon.
 * It offers no text view and does nothing with text.
 */
package com.android.notes.guide.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.notes.R;
import com.torviria.widget.tabs.b_2;

public class CustomerTabItem extends LinearLayout implements b_2{

    private ImageView iconView;


    public CustomerTabItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CustomerTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        // The shorter constructors all end in the four-argument form with zero defaults, so
        // initView runs once per instance.
        this(context, attrs, defStyleAttr, 0);
    }

    public CustomerTabItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
        // so findViewById can reach the icon.
        LayoutInflater.from(context).inflate(R.layout.customer_tab, this, true);
        iconView = findViewById(R.id.iv_icon);
    }

    @Override
    public ImageView getIconView() {
        return iconView;
    }

    @Override
    public TextView getTextView() {
        // There is no text view in this item, so callers get null.
        return null;
    }

    /**
     * 设置图标
     *
     * @param icon 图标Drawable
     */
    public void setIcon(Drawable icon) {
        // Guards against a layout without the icon view, where findViewById left iconView null.
        if (iconView != null) {
            iconView.setImageDrawable(icon);
        }
    }

    @Override
    public void setText(CharSequence text) {

    }
}
