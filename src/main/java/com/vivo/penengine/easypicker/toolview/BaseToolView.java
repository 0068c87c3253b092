/*
 * Base view for one tool in the easy picker: a FrameLayout holding the tool's type, size, angles,
 * base position, selected, enabled and night-mode flags, which grows on stylus hover. All four
 * constructors funnel into the three-argument one. That constructor calls inflateLayout() then
 * bindView() so subclasses can add their layout and look up child views. Both calls run before any
 * subclass constructor body or field initializer, and before mToolType is set. Subclasses then
 * fill the size fields and override setFixedViewStyle/setUnFixedViewStyle, while position updates
 * go through LocationHelper.
 */
package com.vivo.penengine.easypicker.toolview;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.vivo.penengine.easypicker.helper.AnimationHelper;
import com.vivo.penengine.easypicker.helper.EasyPickerUtils;
import com.vivo.penengine.easypicker.helper.LocationHelper;

/**
 * 工具实体的基类
 */
public class BaseToolView extends FrameLayout {

    /**
     * 工具类型
     */
    protected int mToolType;

    /**
     * 当前工具是否选中
     */
    protected boolean mIsToolSelected;

    /**
     * 当前工具是否可用
     */
    protected boolean mIsToolEnable = true;

    /**
     * 当前工具的宽高
     */
    protected float mToolWidth;
    protected float mToolHeight;

    /**
     * 当前工具的角度
     */
    protected float mToolRealAngle;

    /**
     * 当前工具的基准位置坐标
     */
    private float mToolBaseX;
    private float mToolBaseY;

    /**
     * 当前工具的目标位置角度
     */
    protected float mToolTargetAngle;

    /**
     * 当前是否为夜间模式
     */
    protected boolean mIsNightMode;

    /**
     * 当前获得Hover事件的动画
     */
    protected ValueAnimator mHoverAnimator;

    private boolean mIsHoverEnable = true;

    /**
     * mToolType is assigned only after the whole constructor chain has run, so inflateLayout() and
     * bindView() see it as 0.
     */
    public BaseToolView(Context context, int type) {
        this(context);
        mToolType = type;
    }

    public BaseToolView(Context context) {
        this(context, null);
    }

    public BaseToolView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These overridable calls run inside the superclass constructor: a subclass field holding
        // a view found in bindView() must have no initializer, or that initializer would run
        // afterwards and overwrite it.
        inflateLayout();
        bindView();
    }

    /**
     * 扩展此方法，完成工具的布局填充
     */
    protected void inflateLayout() {

    }

    /**
     * 扩展此方法，完成layout布局的绑定，获取ViewId
     */
    protected void bindView() {

    }

    /**
     * 根据当前悬浮状态来获得对应的动画
     * @param isStart 当前悬浮状态
     * @return ValueAnimator
     */
    protected ValueAnimator getHoverAnimator(boolean isStart) {
        // Starts from the current scale rather than a fixed value, so an exit arriving mid-grow
        // reverses smoothly; e.g. at scale 1.1 an exit animates 1.1 to 1.0 over 300 ms, and an
        // enter animates toward 1.25.
        ValueAnimator animator = ValueAnimator.ofFloat(getHoverCurValue(),
                isStart ? getHoverEndValue() : getHoverStartValue());
        animator.setDuration(300);
        animator.setInterpolator(AnimationHelper.getToolViewHoverInterpolator());
        // Each frame goes through handleHoverUpdate, so subclasses can change what the animated
        // value drives.
        animator.addUpdateListener(animation -> handleHoverUpdate((float) animation.getAnimatedValue()));
        return animator;
    }

    /**
     * 动画当前值
     */
    protected float getHoverCurValue() {
        return getScaleX();
    }

    /**
     * 动画终值
     */
    protected float getHoverEndValue() {
        return 1.25f;
    }

    /**
     * 动画初值
     */
    protected float getHoverStartValue() {
        return 1.0f;
    }

    public float getToolBaseX() {
        return mToolBaseX;
    }

    public float getToolBaseY() {
        return mToolBaseY;
    }

    /**
     * 获得当前的工具类型
     * @return 工具类型
     */
    public int getToolType() {
        return mToolType;
    }

    public float getToolWidth() {
        return mToolWidth;
    }

    public float getToolHeight() {
        return mToolHeight;
    }

    public float getToolRealAngle() {
        return mToolRealAngle;
    }

    public float getToolTargetAngle() {
        return mToolTargetAngle;
    }

    /**
     * 处理Hover动画过程
     * @param value 动画值
     */
    protected void handleHoverUpdate(float value) {
        setScaleX(value);
        setScaleY(value);
    }

    /**
     * 当前工具是否可用
     * @return true-可用 false-禁用
     */
    public boolean isToolEnable() {
        return mIsToolEnable;
    }

    public boolean isToolSelected() {
        return mIsToolSelected;
    }

    /**
     * Always returns false, so this view never consumes touches and they fall through to its
     * parent.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (!mIsHoverEnable) {
            return false;
        }
        // Only enter and exit start animations; hover move and other actions are ignored, and
        // every path returns false so the hover event is never consumed.
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER
                || event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            // A running hover animation is cancelled even when no new one is started below,
            // leaving the view at whatever scale it had reached.
            if (null != mHoverAnimator && mHoverAnimator.isRunning()) {
                mHoverAnimator.cancel();
            }
            // While AnimationHelper reports another picker animation running, hover effects are
            // suppressed.
            if (AnimationHelper.isAnyAnimationRunning()) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                // Selected tools of type below 8 do not grow on hover, except favorites; a
                // disabled tool never grows either.
                if (mToolType < 8 && mIsToolSelected
                        && !(this instanceof FavoriteBrushToolView)) {
                    return false;
                }
                if (!mIsToolEnable) {
                    return false;
                }
                mHoverAnimator = getHoverAnimator(true);
            } else {
                mHoverAnimator = getHoverAnimator(false);
            }
            mHoverAnimator.start();
        }
        return false;
    }

    /**
     * 修改基础坐标
     */
    public void setToolBaseX(float x) {
        mToolBaseX = x;
    }

    public void setToolBaseY(float y) {
        mToolBaseY = y;
    }

    public void setToolEnable(boolean enable) {
        mIsToolEnable = enable;
    }

    public void setToolRealAngle(float toolRealAngle) {
        mToolRealAngle = toolRealAngle;
    }

    public void setToolSelected(boolean isSelected) {
        mIsToolSelected = isSelected;
    }

    /**
     * 根据所选择的目标来决定是否需要为该工具设置选中效果
     *
     * @param target 目标
     */
    public void setToolSelectedIfTarget(int target) {
        // Targets 0 and 1 select any eraser-type tool; every other target selects only the tool
        // whose type equals it, e.g. target 3 selects type 3 and deselects type 4.
        switch (target) {
            case 0:
            case 1:
                setToolSelected(EasyPickerUtils.isEraser(mToolType));
                break;
            default:
                setToolSelected(mToolType == target);
        }
    }

    public void setHoverEnable(boolean enable) {
        mIsHoverEnable = enable;
    }

    public void setToolTargetAngle(float targetAngle) {
        mToolTargetAngle = targetAngle;
    }

    public void setToolType(int toolType) {
        mToolType = toolType;
    }

    /**
     * 当前View处于固定状态时调用方法
     */
    public void setFixedViewStyle() {

    }

    /**
     * 当前View处于待选择状态时调用方法
     */
    public void setUnFixedViewStyle() {

    }

    /**
     * 根据参数来决定当前日夜模式
     * @param isNightMode true—夜晚模式 false-白天模式
     */
    public void setNightMode(boolean isNightMode) {
        mIsNightMode = isNightMode;
    }

    /**
     * 更新工具位置参数
     */
    public void updateToolParams() {
        LocationHelper.getInstance().updateToolParams(this);
    }
}
