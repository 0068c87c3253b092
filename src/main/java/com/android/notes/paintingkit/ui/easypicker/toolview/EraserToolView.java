/*
 * Eraser tool that sets the inherited shadow and icon images to eraser drawables, with the icon
 * following nightMode. Unlike the brush view, it does not null-check those views, so both must
 * exist in the inflated layout.
 */
package com.android.notes.paintingkit.ui.easypicker.toolview;

import android.annotation.SuppressLint;
import android.content.Context;

import com.android.notes.paintingkit.R;

@SuppressLint("ViewConstructor")
public class EraserToolView extends ShadowToolView{


    public EraserToolView(Context context, int toolType) {
        super(context, toolType);
        // Size comes from eraser-specific dimensions rather than the brush ones.
        toolWidth = context.getResources().getDimension(R.dimen.easy_picker_eraser_width);
        toolHeight = context.getResources().getDimension(R.dimen.easy_picker_eraser_height);
    }

    @Override
    public void updateIcon() {
        shadowView.setImageDrawable(getContext().getDrawable(R.drawable.ic_erase_shadow));
    }

    @Override
    public void updateNightIcon() {
        super.updateNightIcon();
        iconView.setImageDrawable(nightMode
                ? getContext().getDrawable(R.drawable.ic_erase_night)
                : getContext().getDrawable(R.drawable.ic_erase));
    }

}
