/*
 * Base frame for a single tool icon in the picker: it holds the tool's type, selection and enable
 * flags, size, base position and angles, and drives a hover scale animation. Subclasses plug in
 * through the inflateLayout and findViews hooks, which the constructor runs, and through the hover
 * value getters, applyScale, updateIcon and updateNightIcon. Hover enter grows the view toward
 * getHoverEndValue and hover exit shrinks it back to getHoverStartValue; neither hover nor touch
 * events are consumed.
 */
package com.android.notes.paintingkit.ui.easypicker.toolview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.android.notes.paintingkit.utils.PenUtils;

import com.android.notes.paintingkit.ui.easypicker.helper.AnimationConfig;
import com.android.notes.paintingkit.ui.easypicker.helper.BrushToolManager;

public class BaseToolView extends FrameLayout {
    /**
     * Only stored here; it decides whether a hover-enter animates for types that skip hover when
     * selected.
     */
    protected boolean toolSelected;

    /**
     * 工具所属的类型
     */
    protected int toolType;

    /**
     * 各个工具的大小信息
     */
    protected float toolWidth;
    protected float toolHeight;

    /**
     * Stored for callers; nothing in this class reads either angle.
     */
    protected float toolRealAngle;
    protected float toolTargetAngle;

    private float toolBaseX;
    private float toolBaseY;

    protected boolean nightMode;
    /**
     * When false, onHoverEvent ignores every hover event, and no animation is started or
     * cancelled.
     */
    private boolean hoverEnable = true;

    /**
     * Holds the latest hover animation so a new hover event can cancel it before starting another.
     */
    protected ValueAnimator hoverAnimator;

    protected boolean toolEnable = true;

    /**
     * toolType is assigned only after the chained constructor has already run inflateLayout and
     * findViews, so those hooks see toolType as 0.
     */
    public BaseToolView(Context context, int toolType) {
        this(context);
        this.toolType = toolType;
    }

    public BaseToolView(Context context) {
        this(context, null);
    }

    public BaseToolView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The hooks are called while the subclass is still being constructed, so an override runs
     * before the subclass's field initializers and constructor body.
     */
    public BaseToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
        findViews();
    }

    protected void inflateLayout() {
    }

    protected void findViews() {
    }

    protected float getHoverStartValue() {
        return 1f;
    }

    protected float getHoverEndValue() {
        return 1.25f;
    }

    /**
     * Reading the live scale lets a new animation start from wherever an interrupted one stopped.
     */
    protected float getHoverCurValue() {
        return getScaleX();
    }

    /**
     * The animation runs from the current scale to the end or start value over 300 ms; for
     * example, a hover exit at scale 1.1 animates from 1.1 back to 1.
     */
    protected ValueAnimator createHoverAnimator(boolean hoverIn) {
        float curValue = getHoverCurValue();
        ValueAnimator valueAnimator = ValueAnimator
                .ofFloat(curValue, hoverIn ? getHoverEndValue() : getHoverStartValue());
        valueAnimator.setDuration(300L);
        valueAnimator.setInterpolator(AnimationConfig.createInterpolator());
        valueAnimator.addUpdateListener(this::applyAnimatedScale);
        return valueAnimator;
    }

    private void applyAnimatedScale(ValueAnimator valueAnimator) {
        float scale = (float) valueAnimator.getAnimatedValue();
        applyScale(scale);
    }

    protected void applyScale(float scaleValue) {
        setScaleX(scaleValue);
        setScaleY(scaleValue);
    }

    /**
     * Every path returns false, so hover events always reach other handlers as well.
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (!hoverEnable) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER
                || event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            // A running animation is cancelled first, so enter and exit never animate at the same
            // time.
            if (hoverAnimator != null && hoverAnimator.isRunning()) {
                hoverAnimator.cancel();
            }
            // When animations are skipped, the scale is left wherever the cancelled animation
            // stopped.
            if (AnimationConfig.shouldSkipAnimation()) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                // A hover-enter is refused for a selected tool of a type that skips hover, and for
                // a disabled tool; hover-exit always animates back.
                if (PenUtils.skipsHoverWhenSelected(toolType) && toolSelected) {
                    return false;
                }
                if (!toolEnable) {
                    return false;
                }
                hoverAnimator = createHoverAnimator(true);
            } else {
                hoverAnimator = createHoverAnimator(false);
            }
            hoverAnimator.start();
        }
        return false;
    }

    public boolean isToolEnabled() {
        return toolEnable;
    }

    public boolean isToolSelected() {
        return toolSelected;
    }

    /**
     * 各个工具子类需要重写以下几个方法来实现
     */
    public void updateIcon() {
    }

    public void updateNightIcon() {
    }

    public void registerSelf() {
        BrushToolManager.getInstance().registerTool(this);
    }

    /**
     * Returning false leaves touch handling to the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /*********************** 相关Getter及Setter ****************************/
    public void setToolType(int toolType) {
        this.toolType = toolType;
    }

    /**
     * Selecting any grouped type marks every grouped tool as selected; for other targets only the
     * tool whose type matches exactly is selected.
     */
    public void setToolSelectedIfTarget(int target) {
        // grouped types are selected together
        if (PenUtils.isGroupedType(target)) {
            setToolSelected(PenUtils.isGroupedType(toolType));
        } else {
            setToolSelected(this.toolType == target);
        }
    }

    public void setToolSelected(boolean toolSelected) {
        this.toolSelected = toolSelected;
    }

    public void setToolEnable(boolean toolEnable) {
        this.toolEnable = toolEnable;
    }

    public void setToolBaseX(float toolBaseX) {
        this.toolBaseX = toolBaseX;
    }

    public void setToolBaseY(float toolBaseY) {
        this.toolBaseY = toolBaseY;
    }

    public void setToolTargetAngle(float toolTargetAngle) {
        this.toolTargetAngle = toolTargetAngle;
    }

    public void setToolRealAngle(float toolRealAngle) {
        this.toolRealAngle = toolRealAngle;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public float getToolBaseX() {
        return toolBaseX;
    }

    public float getToolBaseY() {
        return toolBaseY;
    }

    public float getToolHeight() {
        return toolHeight;
    }

    public float getToolRealAngle() {
        return toolRealAngle;
    }

    public float getToolTargetAngle() {
        return toolTargetAngle;
    }

    public int getToolType() {
        return toolType;
    }

    public float getToolWidth() {
        return toolWidth;
    }

    public void setHoverEnable(boolean hoverEnable) {
        this.hoverEnable = hoverEnable;
    }
}
