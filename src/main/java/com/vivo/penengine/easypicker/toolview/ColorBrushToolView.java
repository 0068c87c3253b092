/*
 * Picker tool for a drawing pen, inflating the brush layout whose brush_color image shows the
 * pen's colour and opacity. setBrushStyle copies a Pen's colour and alpha onto that image.
 * setFixedViewStyle swaps in shadow and colour drawables by pen type, and setUnFixedViewStyle
 * picks the day or night icon. Only types 2 to 6 are handled; any other type leaves the images as
 * they were.
 */
package com.vivo.penengine.easypicker.toolview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;

/**
 * 笔刷工具的实体类
 */
@SuppressLint("ViewConstructor")
public class ColorBrushToolView extends ShadowToolView {

    protected ImageView mBrushToolColor;

    public ColorBrushToolView(Context context, int type) {
        super(context, type);
        // These assignments run after the whole constructor chain, so they overwrite any size set
        // earlier in it.
        Resources resources = context.getResources();
        mToolWidth = resources.getDimension(R.dimen.easy_picker_color_brush_width);
        mToolHeight = resources.getDimension(R.dimen.easy_picker_color_brush_height);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.easy_picker_brush_tool_view, this, true);
    }

    @Override
    protected void bindView() {
        super.bindView();
        mBrushToolColor = findViewById(R.id.brush_color);
    }

    /**
     * 根据透明度来更新UI
     *
     * @param alpha    当前画笔透明度
     * @param maxAlpha 最大透明度
     */
    public void setBrushAlphaStyle(int alpha, int maxAlpha) {
        // Maps alpha onto a 0-1 view alpha as a float ratio, e.g. 128 of 255 gives about 0.5;
        // being float division, a maxAlpha of 0 throws nothing and yields Infinity or NaN.
        mBrushToolColor.setAlpha((float) alpha * 1.0f / maxAlpha);
    }

    /**
     * 根据画笔的颜色来更新颜色
     *
     * @param pen 画笔
     */
    public void setBrushColorStyle(Pen pen) {
        // ImageView.setColorFilter(int) tints with SRC_ATOP, so the drawable's shape is kept and
        // filled with the pen colour.
        mBrushToolColor.setColorFilter(pen.getPenColor());
    }

    /**
     * 根据画笔来更新UI的整体样式
     *
     * @param pen 画笔
     */
    public void setBrushStyle(Pen pen) {
        setBrushColorStyle(pen);
        setBrushAlphaStyle(pen.getPenAlpha(), pen.getMaxAlpha());
    }

    @Override
    public void setFixedViewStyle() {
        // mToolIconShadow and mToolIcon are inherited from ShadowToolView; here both the shadow
        // and the colour layer are chosen per pen type.
        if (mToolType == 3) {
            mToolIconShadow.setImageDrawable(getContext().getDrawable(R.drawable.ic_ball_point_pen_shadow));
            mBrushToolColor.setImageDrawable(getContext().getDrawable(R.drawable.ic_ball_point_pen_color));
        } else if (mToolType == 2) {
            mToolIconShadow.setImageDrawable(getContext().getDrawable(R.drawable.ic_fountain_pen_shadow));
            mBrushToolColor.setImageDrawable(getContext().getDrawable(R.drawable.ic_fountain_pen_color));
        } else if (mToolType == 4) {
            mToolIconShadow.setImageDrawable(getContext().getDrawable(R.drawable.ic_watercolor_pen_shadow));
            mBrushToolColor.setImageDrawable(getContext().getDrawable(R.drawable.ic_watercolor_pen_color));
        } else if (mToolType == 5) {
            mToolIconShadow.setImageDrawable(getContext().getDrawable(R.drawable.ic_mark_pen_shadow));
            mBrushToolColor.setImageDrawable(getContext().getDrawable(R.drawable.ic_mark_pen_color));
        } else if (mToolType == 6) {
            mToolIconShadow.setImageDrawable(getContext().getDrawable(R.drawable.ic_pencil_shadow));
            mBrushToolColor.setImageDrawable(getContext().getDrawable(R.drawable.ic_pencil_color));
        }
    }

    @Override
    public void setUnFixedViewStyle() {
        // The superclass style is applied first, then the icon is replaced by the day or night
        // variant from mIsNightMode, so setNightMode must come before this call for a theme change
        // to show.
        super.setUnFixedViewStyle();
        if (mToolType == 3) {
            mToolIcon.setImageDrawable(mIsNightMode ?
                    getContext().getDrawable(R.drawable.ic_ball_point_pen_night)
                    : getContext().getDrawable(R.drawable.ic_ball_point_pen));
        } else if (mToolType == 2) {
            mToolIcon.setImageDrawable(mIsNightMode ?
                    getContext().getDrawable(R.drawable.ic_fountain_pen_night)
                    : getContext().getDrawable(R.drawable.ic_fountain_pen));
        } else if (mToolType == 4) {
            mToolIcon.setImageDrawable(mIsNightMode ?
                    getContext().getDrawable(R.drawable.ic_watercolor_pen_night)
                    : getContext().getDrawable(R.drawable.ic_watercolor_pen));
        } else if (mToolType == 5) {
            mToolIcon.setImageDrawable(mIsNightMode ?
                    getContext().getDrawable(R.drawable.ic_mark_pen_night)
                    : getContext().getDrawable(R.drawable.ic_mark_pen));
        } else if (mToolType == 6) {
            mToolIcon.setImageDrawable(mIsNightMode ?
                    getContext().getDrawable(R.drawable.ic_pencil_night)
                    : getContext().getDrawable(R.drawable.ic_pencil));
        }
    }
}
