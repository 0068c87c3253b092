/*
 * Shows a circular color swatch for one of five preset colors, chosen by toolType 20000 to 20004.
 * The swatch view holds the color and its selected look, while the inherited flag mirrors the
 * selection.
 */
package com.android.notes.paintingkit.ui.easypicker.toolview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;

import com.android.notes.paintingkit.R;
import com.android.notes.paintingkit.ui.toolbar.PenColorView;
import com.android.notes.utils.LogUtils2;

@SuppressLint("ViewConstructor")
public class ColorToolView extends BaseToolView {

    protected PenColorView colorView;

    public ColorToolView(Context context, int toolType) {
        super(context, toolType);
        toolWidth = context.getResources().getDimension(R.dimen.easy_picker_icon_size);
        toolHeight = context.getResources().getDimension(R.dimen.easy_picker_icon_size);
    }

    @Override
    protected void findViews() {
        super.findViews();
        colorView = findViewById(R.id.tool_circle_color);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.paintingkit_easy_picker_color_tool_view, this, true);
    }

    /**
     * Returns whatever color the swatch last received, so updateIcon must run first for the preset
     * color to be reported.
     */
    public int getColor() {
        return colorView.getDrawColor();
    }

    /**
     * Any toolType outside 20000 to 20004 leaves the swatch color unchanged.
     */
    @Override
    public void updateIcon() {
        if (toolType == 20000) {
            colorView.setDrawColor(getContext().getColor(R.color.common_color_black));
        } else if (toolType == 20001) {
            colorView.setDrawColor(getContext().getColor(R.color.common_color_red));
        } else if (toolType == 20002) {
            colorView.setDrawColor(getContext().getColor(R.color.common_color_orange));
        } else if (toolType == 20003) {
            colorView.setDrawColor(getContext().getColor(R.color.common_color_green));
        } else if (toolType == 20004) {
            colorView.setDrawColor(getContext().getColor(R.color.common_color_blue));
        }
    }

    /**
     * Both the swatch and the tool's selected flag follow the given state.
     */
    public void setSelect(boolean select) {
        colorView.setColorSelected(select);
        // Only stores the flag; hover handling reads it.
        setToolSelected(select);
        LogUtils2.log("ColorToolView","<setSelect>==select\uff1a"+select+" ,mToolType\uff1a"+toolType);
    }
}
