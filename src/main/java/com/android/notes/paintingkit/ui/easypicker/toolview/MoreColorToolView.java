/*
 * Swatch for a custom color that tracks the current pen. refreshState asks the pen manager whether
 * the current pen type supports color; if it does, the swatch is enabled and shows the pen's color
 * as selected, otherwise it is disabled and deselected. updateNightIcon then renders the enabled
 * state as full or reduced opacity.
 */
package com.android.notes.paintingkit.ui.easypicker.toolview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;

import com.android.notes.paintingkit.R;
import com.android.notes.paintingkit.common.entity.PenData;
import com.android.notes.paintingkit.ui.toolbar.PenColorView;

import com.android.notes.paintingkit.manager.PenManager;

@SuppressLint("ViewConstructor")
public class MoreColorToolView extends BaseToolView {

    protected PenColorView colorView;

    public MoreColorToolView(Context context, int toolType) {
        super(context, toolType);
        toolWidth = context.getResources().getDimension(R.dimen.easy_picker_icon_size);
        toolHeight = context.getResources().getDimension(R.dimen.easy_picker_icon_size);
    }

    @Override
    protected void findViews() {
        super.findViews();
        colorView = findViewById(R.id.tool_more_color);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.paintingkit_easy_picker_more_color_tool_view, this, true);
    }

    /**
     * Ignores nightMode; it only dims the swatch to 0.3 opacity when the tool is disabled, so it
     * must run after refreshState for the enabled state to show.
     */
    @Override
    public void updateNightIcon() {
        if(toolEnable) {
            colorView.setAlpha(1);
        }else {
            colorView.setAlpha(0.3f);
        }
    }

    public void refreshState() {
        if (!PenData.supportsColor(PenManager.getInstance().getCurrentPenType(mContext))) {
            // setSelected here only clears the swatch's selected look; the inherited toolSelected
            // flag keeps its old value.
            setToolEnable(false);
            setSelected(false);
        } else {
            setToolEnable(true);
            int moreColor = PenManager.getInstance().getCurrentPenData(mContext).getColor();
            selectColor(moreColor);
        }
    }

    /**
     * Marks both the tool flag and the swatch as selected and shows the given color.
     */
    public void selectColor(int moreColor) {
        setToolSelected(true);
        colorView.setColorSelected(true);
        colorView.setDrawColor(moreColor);
    }

    /**
     * Does not call super, so the view's own selected state is left unchanged and only the swatch
     * is affected.
     */
    @Override
    public void setSelected(boolean select) {
        colorView.setColorSelected(select);
    }
}
