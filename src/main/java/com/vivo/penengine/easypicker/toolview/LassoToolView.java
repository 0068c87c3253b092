/*
 * Picker tool for the lasso, sharing the brush tools' size dimensions, with a lasso shadow
 * drawable in the fixed style and a day or night lasso icon in the unfixed style.
 */
package com.vivo.penengine.easypicker.toolview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import com.vivo.penengine.R;

/**
 * 套索工具实体类
 */
@SuppressLint("ViewConstructor")
public class LassoToolView extends ShadowToolView {

    public LassoToolView(Context context, int type) {
        super(context, type);
        Resources resources = context.getResources();
        mToolWidth = resources.getDimension(R.dimen.easy_picker_color_brush_width);
        mToolHeight = resources.getDimension(R.dimen.easy_picker_color_brush_height);
    }

    @Override
    public void setFixedViewStyle() {
        mToolIconShadow.setImageDrawable(getContext().getDrawable(R.drawable.ic_lasso_shadow));
    }

    @Override
    public void setUnFixedViewStyle() {
        super.setUnFixedViewStyle();
        // The icon follows mIsNightMode as it stands, so call setNightMode before this to switch
        // themes.
        mToolIcon.setImageDrawable(mIsNightMode ?
                getContext().getDrawable(R.drawable.ic_easy_picker_night_lasso)
                : getContext().getDrawable(R.drawable.ic_easy_picker_lasso));
    }
}
