/*
 * Picker tool showing one preset colour as a circle, sized as a square icon. setFixedViewStyle
 * maps preset types 21 to 25 to a colour and a spoken name on the circle. getColor reads that
 * colour back, and setSelect marks both the circle and the tool as selected.
 */
package com.vivo.penengine.easypicker.toolview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.vivo.penengine.R;
import com.vivo.penengine.common.view.CircleColorView;

/**
 * 颜色工具实体类
 */
@SuppressLint("ViewConstructor")
public class ColorToolView extends BaseToolView {

    protected CircleColorView mCircleColor;

    public ColorToolView(Context context, int type) {
        super(context, type);
        Resources resources = context.getResources();
        mToolWidth = resources.getDimension(R.dimen.easy_picker_icon_size);
        mToolHeight = context.getResources().getDimension(R.dimen.easy_picker_icon_size);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.easy_picker_color_tool_view, this, true);
    }

    @Override
    protected void bindView() {
        super.bindView();
        mCircleColor = findViewById(R.id.tool_circle_color);
    }

    /**
     * 获得当前颜色工具的颜色值
     *
     * @return 当前颜色工具绘制的颜色值
     */
    public int getColor() {
        // Returns whatever colour was last drawn on the circle, normally the one set by
        // setFixedViewStyle.
        return mCircleColor.getDrawColor();
    }

    @Override
    public void setFixedViewStyle() {
        // Both ids stay 0 for any type outside 21 to 25, and the guard below then leaves the
        // circle's colour and description untouched.
        int color = 0;
        int content = 0;
        switch (mToolType) {
            case 21:
                color = R.color.common_color_black;
                content = R.string.color_black;
                break;
            case 22:
                color = R.color.common_color_red;
                content = R.string.color_red;
                break;
            case 23:
                color = R.color.common_color_orange;
                content = R.string.color_orange;
                break;
            case 24:
                color = R.color.common_color_green;
                content = R.string.color_green;
                break;
            case 25:
                color = R.color.common_color_blue;
                content = R.string.color_blue;
                break;
        }
        if (color != 0 && content != 0) {
            mCircleColor.setDrawColor(getContext().getColor(color));
            mCircleColor.setContentDescription(getContext().getString(content));
        }
    }

    /**
     * 根据参数设置当前颜色
     *
     * @param isSelect 当前颜色是否被选中
     */
    public void setSelect(boolean isSelect) {
        // Both the circle and the tool's selected flag follow isSelect.
        mCircleColor.setSelected(isSelect);
        // Because preset types are 8 or above, being selected does not block the hover grow in
        // BaseToolView.onHoverEvent.
        this.setToolSelected(isSelect);
    }
}
