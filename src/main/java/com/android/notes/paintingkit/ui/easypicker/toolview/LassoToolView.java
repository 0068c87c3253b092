/*
 * Lasso tool that sets the inherited shadow and icon images to lasso drawables, with the icon
 * switching on nightMode.
 */
package com.android.notes.paintingkit.ui.easypicker.toolview;

import android.annotation.SuppressLint;
import android.content.Context;

import com.android.notes.paintingkit.R;

@SuppressLint("ViewConstructor")
public class LassoToolView extends ShadowToolView {

    public LassoToolView(Context context, int toolType) {
        super(context, toolType);
        // Reuses the color brush dimensions, so the lasso is laid out at the same size as a pen.
        toolWidth = context.getResources().getDimension(R.dimen.easy_picker_color_brush_width);
        toolHeight = context.getResources().getDimension(R.dimen.easy_picker_color_brush_height);
    }

    @Override
    public void updateIcon(){
        shadowView.setImageDrawable(getContext().getDrawable(R.drawable.ic_lasso_shadow));
    }

    @Override
    public void updateNightIcon() {
        super.updateNightIcon();
        iconView.setImageDrawable(nightMode
                ? getContext().getDrawable(R.drawable.ic_easy_picker_night_lasso)
                : getContext().getDrawable(R.drawable.ic_easy_picker_lasso));
    }

}
