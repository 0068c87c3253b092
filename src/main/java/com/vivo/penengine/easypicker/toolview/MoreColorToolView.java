/*
 * Picker button for the full colour choice, drawn as a circle showing the current colour.
 * checkEnable reads the current pen from BrushManager to decide whether the button is enabled and
 * which colour it shows. setUnFixedViewStyle dims the circle to 0.3 alpha while the button is
 * disabled.
 */
package com.vivo.penengine.easypicker.toolview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.vivo.penengine.R;
import com.vivo.penengine.common.view.CircleColorView;
import com.vivo.penengine.easypicker.helper.BrushManager;

/**
 * 更多颜色工具实体类
 */
@SuppressLint("ViewConstructor")
public class MoreColorToolView extends BaseToolView {

    protected CircleColorView mCircleMoreColor;

    public MoreColorToolView(Context context, int type) {
        super(context, type);
        Resources resources = context.getResources();
        mToolWidth = resources.getDimension(R.dimen.easy_picker_icon_size);
        mToolHeight = context.getResources().getDimension(R.dimen.easy_picker_icon_size);
        setContentDescription(getContext().getString(R.string.all_color));
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.easy_picker_more_color_tool_view, this,
                true);
    }

    @Override
    protected void bindView() {
        super.bindView();
        mCircleMoreColor = findViewById(R.id.tool_more_color);
    }

    /**
     * 根据当前笔刷及颜色的状态决定当前是否可用
     */
    public void checkEnable() {
        int type = BrushManager.getCurrentPen().getPenType();
        if (BrushManager.isLasso(type)) {
            // Lasso colour state 0 disables and deselects, 2 enables but deselects, and 1 enables
            // and shows the lasso colour; any other state leaves the view unchanged.
            int state = BrushManager.getLassoColorState();
            switch (state) {
                case 0:
                    this.setToolEnable(false);
                    this.setSelected(false);
                    break;
                case 2:
                    this.setToolEnable(true);
                    this.setSelected(false);
                    break;
                case 1:
                    this.setToolEnable(true);
                    this.selectColor(BrushManager.getLassoColor());
                    break;

            }
        } else if (BrushManager.isEraser(type)) {
            this.setToolEnable(false);
            this.setSelected(false);
        } else {
            this.setToolEnable(true);
            // For ordinary pens the button is always enabled and shows the pen's own colour.
            this.selectColor(BrushManager.getCurrentPen().getPenColor());
        }
    }

    /**
     * 选择颜色，包含效果更新和颜色更新
     *
     * @param color 颜色值
     */
    public void selectColor(int color) {
        setToolSelected(true);
        mCircleMoreColor.setSelected(true);
        mCircleMoreColor.setDrawColor(color);
    }

    @Override
    public void setSelected(boolean isSelect) {
        mCircleMoreColor.setSelected(isSelect);
    }

    @Override
    public void setUnFixedViewStyle() {
        // Reads mIsToolEnable as last set, so run checkEnable first to reflect the current pen.
        if (mIsToolEnable) {
            mCircleMoreColor.setAlpha(1.0f);
        } else {
            mCircleMoreColor.setAlpha(0.3f);
        }
    }
}
