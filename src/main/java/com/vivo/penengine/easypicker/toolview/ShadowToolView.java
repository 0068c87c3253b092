/*
 * Draws a brush tool item with a shadow image under its icon and keeps two pairs of values for it:
 * a target shadow alpha and top offset, set from the selection state, and a real alpha and offset
 * that the view actually shows. Selecting sets the targets to full alpha and the selected offset,
 * or to zero alpha and the unselected offset; the real values change only through their setters
 * and the hover update. The hover hooks give the base class a range that starts at the target
 * offset and ends a hover dimension below it. Each hover step is written into the real offset and
 * reported to an optional listener. Applying the style reads the real alpha, so it must be set
 * before the style is applied for a change to show.
 */
package com.vivo.penengine.easypicker.toolview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.vivo.penengine.R;
import com.vivo.penengine.easypicker.helper.LocationHelper;

/**
 * 带阴影效果的笔刷界面
 */
@SuppressLint("ViewConstructor")
public class ShadowToolView extends SimpleToolView {
    /**
     * Item在界面上的实际阴影透明度
     */
    protected float mBrushRealShadowAlpha;

    /**
     * Item的实际偏移值
     */
    protected float mBrushRealOffsetTop;

    /**
     * Item在界面上的目标阴影透明度
     */
    protected float mBrushTargetShadowAlpha;

    /**
     * Item的目标偏移值
     */
    protected float mBrushTargetOffsetTop;

    /**
     * 选中的笔刷top偏移量
     */
    private final float mSelectBrushOffsetTop;

    /**
     * 未选中的笔刷top偏移量
     */
    private final float mUnSelectBrushOffsetTop;

    /**
     * 阴影View mToolIconShadow
     */
    protected ImageView mToolIconShadow;

    /**
     * Optional listener told on each hover step; while it is null, hover steps only update the
     * real offset.
     */
    private OnBrushHoverCallback mHoverCallback;
    public ShadowToolView(Context context, int toolType) {
        super(context, toolType);
        // Both offsets are read once, in pixels, and never change, so setToolSelected only picks
        // between these two values.
        mSelectBrushOffsetTop =  context.getResources().getDimension(R.dimen.easy_picker_select_brush_offset_top);
        mUnSelectBrushOffsetTop =  context.getResources().getDimension(R.dimen.easy_picker_unselect_brush_offset_top);
    }

    @Override
    protected void bindView() {
        super.bindView();
        // super.bindView runs first, so the icon is looked up in this view's shadow layout as
        // well; the shadow field stays null until this runs, and setUnFixedViewStyle dereferences
        // it.
        mToolIconShadow = findViewById(R.id.tool_shadow);
    }

    /**
     * 获取实际偏移值
     */
    public float getBrushRealOffsetTop() {
        return mBrushRealOffsetTop;
    }

    /**
     * 获取实际阴影透明度
     */
    public float getBrushRealShadowAlpha() {
        return mBrushRealShadowAlpha;
    }

    /**
     * 获取目标偏移值
     */
    public float getBrushTargetOffsetTop() {
        return mBrushTargetOffsetTop;
    }

    /**
     * 获取目标阴影透明度
     */
    public float getBrushTargetShadowAlpha() {
        return mBrushTargetShadowAlpha;
    }

    @Override
    protected float getHoverCurValue() {
        return getBrushRealOffsetTop();
    }

    @Override
    protected float getHoverStartValue() {
        return getBrushTargetOffsetTop();
    }

    @Override
    protected float getHoverEndValue() {
        // The end value is the target offset minus the hover dimension, which is read again on
        // each call: a target of 20 px and a hover dimension of 6 px give an end of 14 px.
        return getBrushTargetOffsetTop() - getContext().getResources().getDimension(R.dimen.easy_picker_brush_hover_offset);
    }

    @Override
    protected void handleHoverUpdate(float curValue) {
        // Each hover step overwrites the real offset, so the shown offset follows the hover value
        // and not the target.
        setBrushRealOffsetTop(curValue);
        if (mHoverCallback != null) {
            mHoverCallback.onHover();
        }
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.easy_picker_shadow_tool_view, this, true);
    }

    /**
     * 设置实际偏移值
     */
    public void setBrushRealOffsetTop(float brushRealOffsetTop) {
        mBrushRealOffsetTop = brushRealOffsetTop;
    }

    /**
     * 设置实际阴影透明度
     */
    public void setBrushRealShadowAlpha(float brushRealShadowAlpha) {
        mBrushRealShadowAlpha = brushRealShadowAlpha;
    }

    public void setOnBrushHoverCallback(OnBrushHoverCallback hoverCallback) {
        mHoverCallback = hoverCallback;
    }

    @Override
    public void setToolSelected(boolean selected) {
        super.setToolSelected(selected);
        // Only the targets change here; the real alpha and offset keep their old values until a
        // caller writes them through the setters.
        mBrushTargetShadowAlpha = selected ? 1.0F : 0.0F;
        mBrushTargetOffsetTop = selected ? mSelectBrushOffsetTop : mUnSelectBrushOffsetTop;
    }

    @Override
    public void setUnFixedViewStyle() {
        // In night mode the shadow is GONE, but its alpha is still applied from the real value
        // either way.
        mToolIconShadow.setVisibility(mIsNightMode ? View.GONE : View.VISIBLE);
        mToolIconShadow.setAlpha(getBrushRealShadowAlpha());
    }

    @Override
    public void updateToolParams() {
        // Passes this view to the LocationHelper singleton so it can update the brush tool
        // parameters from it.
        LocationHelper.getInstance().updateBrushToolParams(this);
    }

    /**
     * 笔刷hover状态的回调函数
     */
    public interface OnBrushHoverCallback {
        /**
         * 笔刷hover状态
         */
        void onHover();
    }

}
