/*
 * Picker tool for the eraser, sized from the eraser dimensions, showing a shadow drawable in the
 * fixed style and a day or night eraser icon in the unfixed style.
 */
package com.vivo.penengine.easypicker.toolview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import com.vivo.penengine.R;

/**
 * 橡皮擦工具实体类
 */
@SuppressLint("ViewConstructor")
public class EraserToolView extends ShadowToolView {

    public EraserToolView(Context context, int type) {
        super(context, type);
        Resources resources = context.getResources();
        // Set after super(), so these replace any size set by the shadow base class.
        mToolWidth = resources.getDimension(R.dimen.easy_picker_eraser_width);
        mToolHeight = resources.getDimension(R.dimen.easy_picker_eraser_height);
    }

    @Override
    public void setFixedViewStyle() {
        mToolIconShadow.setImageDrawable(getContext().getDrawable(R.drawable.ic_erase_shadow));
    }

    @Override
    public void setUnFixedViewStyle() {
        super.setUnFixedViewStyle();
        mToolIcon.setImageDrawable(mIsNightMode ?
                getContext().getDrawable(R.drawable.ic_erase_night)
                : getContext().getDrawable(R.drawable.ic_erase));
    }
}
