/*
 * Adds a shadow image and a vertical offset to a simple tool. Each keeps a real value, which is
 * shown now, and a target value it should reach. Selecting or unselecting the tool moves only the
 * targets; the real values change through the setters and through applyScale. Hover runs from the
 * target offset upward by the hover offset dimension, and each applied value is reported to an
 * optional HoverCallback.
 */
package com.android.notes.paintingkit.ui.easypicker.toolview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.android.notes.paintingkit.R;

import com.android.notes.paintingkit.ui.easypicker.helper.BrushToolManager;

/**
 * 带有阴影效果的 Tool View
 */
@SuppressLint("ViewConstructor")
public class ShadowToolView extends SimpleToolView {
    protected ImageView shadowView;

    /**
     * Real values start at zero and change only through the setters or applyScale.
     */
    protected float realShadowAlpha;
    protected float targetShadowAlpha;

    protected float realOffsetTop;
    protected float targetOffsetTop;

    private final float selectedOffsetTop; // 选中的 offsetTop
    private final float unselectedOffsetTop; // 未选中的 offsetTop

    private HoverCallback hoverCallback;

    public interface HoverCallback {
        void onHover();
    }

    public ShadowToolView(Context context, int toolType) {
        super(context, toolType);
        selectedOffsetTop = context.getResources().getDimension(R.dimen.easy_picker_select_brush_offset_top);
        unselectedOffsetTop = context.getResources().getDimension(R.dimen.easy_picker_unselect_brush_offset_top);
    }

    @Override
    protected void findViews() {
        super.findViews();
        shadowView = findViewById(R.id.easy_picker_brush_tool_shadow);
    }

    @Override
    protected void applyScale(float value) {
        // The incoming value is stored as the real offset top rather than used as a scale;
        // getHoverCurValue reads it back.
        setBrushRealOffsetTop(value);

        if (hoverCallback != null) {
            hoverCallback.onHover();
        }
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.paintingkit_easy_picker_shadow_tool_view, this, true);
    }

    public float getBrushRealOffsetTop() {
        return realOffsetTop;
    }

    public float getBrushRealShadowAlpha() {
        return realShadowAlpha;
    }

    public float getBrushTargetOffsetTop() {
        return targetOffsetTop;
    }

    public float getBrushTargetShadowAlpha() {
        return targetShadowAlpha;
    }

    @Override
    protected float getHoverCurValue() {
        return getBrushRealOffsetTop();
    }

    @Override
    protected float getHoverEndValue() {
        // For example, a target of 20px with a hover offset of 6px ends at 14px, a smaller top
        // offset.
        return getBrushTargetOffsetTop() - getContext().getResources().getDimension(R.dimen.easy_picker_brush_hover_offset);
    }

    @Override
    protected float getHoverStartValue() {
        return getBrushTargetOffsetTop();
    }

    @Override
    public void updateNightIcon() {
        if (shadowView != null) {
            // In night mode the shadow is hidden. Otherwise it shows the real alpha, not the
            // target alpha.
            shadowView.setVisibility(nightMode ? GONE: VISIBLE);
            shadowView.setAlpha(getBrushRealShadowAlpha());
        }
    }

    @Override
    public void registerSelf() {
        BrushToolManager.getInstance().registerShadowToolView(this);
    }

    public void setBrushRealOffsetTop(float realOffsetTop) {
        this.realOffsetTop = realOffsetTop;
    }

    public void setBrushRealShadowAlpha(float realShadowAlpha) {
        this.realShadowAlpha = realShadowAlpha;
    }

    public void setOnBrushHoverCallback(HoverCallback hoverCallback) {
        this.hoverCallback = hoverCallback;
    }

    @Override
    public void setToolSelected(boolean selected) {
        super.setToolSelected(selected);

        // Targets are set after the base call. A selected tool aims at full shadow opacity and the
        // selected offset; an unselected one aims at no shadow and the unselected offset.
        targetShadowAlpha = selected ? 1.0f : 0.0f;
        targetOffsetTop = selected ? selectedOffsetTop : unselectedOffsetTop;
    }
}
