/*
 * Shows one image icon for action tools and picks its drawable from the tool type, the enabled
 * flag and night mode. updateNightIcon sets the undo, redo and back images. Any other tool type
 * keeps whatever the layout supplies.
 */
package com.android.notes.paintingkit.ui.easypicker.toolview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.android.notes.paintingkit.R;

/**
 * 简单图标 Tool View（撤销、重做、返回等）
 */
@SuppressLint("ViewConstructor")
public class SimpleToolView extends BaseToolView {
    protected ImageView iconView;

    public SimpleToolView(Context context, int toolType) {
        super(context, toolType);
        // Width and height both take the square icon size.
        toolWidth = context.getResources().getDimension(R.dimen.easy_picker_icon_size);
        toolHeight = context.getResources().getDimension(R.dimen.easy_picker_icon_size);
    }

    @Override
    protected void findViews() {
        super.findViews();

        iconView = findViewById(R.id.easy_picker_brush_tool_icon);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.easy_picker_simple_tool_view, this, true);
    }

    @Override
    public void updateNightIcon() {
        // Nothing changes if the layout has no icon view.
        if (iconView != null) {
            switch (toolType) {
                case 10000: // 撤销
                    // Enabled undo and redo use selector backgrounds so the look changes when
                    // pressed. Disabled ones use a single fixed drawable.
                    if (toolEnable) {
                        iconView.setBackgroundResource(nightMode ? R.drawable.undo_press_night_selector : R.drawable.undo_press_selector);
                    } else {
                        iconView.setBackgroundResource(nightMode ? R.drawable.ic_undo_press_night : R.drawable.ic_undo_press);
                    }
                    break;
                case 10001: // 重做
                    if (toolEnable) {
                        iconView.setBackgroundResource(nightMode ? R.drawable.redo_press_night_selector : R.drawable.redo_press_selector);
                    } else {
                        iconView.setBackgroundResource(nightMode ? R.drawable.ic_redo_press_night : R.drawable.ic_redo_press);
                    }
                    break;
                case 10004: // 返回
                    // The back icon is set as the image, not the background, and ignores the
                    // enabled flag.
                    iconView.setImageResource(nightMode ? R.drawable.ic_easy_picker_night_back : R.drawable.ic_easy_picker_back);
                    break;
            }
        }
    }
}
