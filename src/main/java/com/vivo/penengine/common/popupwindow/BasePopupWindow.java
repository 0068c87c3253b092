/*
 * Abstract PopupWindow base that inflates a subclass layout and wires shared behavior around it.
 * The layout must contain a ShadowLayout and may contain a blur container. Shared behavior covers
 * dismissal on touches outside the shadow's touchable area, optional window blur, theme color,
 * system fillet updates and, on ROM 17 or later, a liquid spring drag animation. One touch
 * interceptor serves both the spring dispatch and an accessibility-event filter, which
 * updatePopupWindowIfNeed enables after show calls. Subclasses supply getLayoutId, bindView and
 * bindEvent, and owners call release to unregister the fillet listener and free the spring helper.
 */
package com.vivo.penengine.common.popupwindow;

import com.torviria.core.utils.VReflectionUtils;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torviria.animation.liquid.VLiquidSpringAnimationHelper;
import com.torviria.core.utils.VBlurUtils;
import com.vivo.penengine.R;
import com.vivo.penengine.common.manager.FilletManager;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.PopupWindowUtils;
import com.vivo.penengine.common.util.SystemPropertiesUtils;
import com.vivo.penengine.common.util.ThemeColorUtil;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.engine.entity.Shadow;

import java.util.ArrayList;
import java.util.List;

import blur.BlurOptions;
import blur.BlurRadiusConfig;

public abstract class BasePopupWindow extends PopupWindow {

    private static final String TAG = "BasePopupWindow";
    private static final String POPUP_WINDOW_TITLE = "PenEngine-PopupWindow";
    private final boolean mIsBlur;
    protected ViewGroup mBlurLayout;
    protected Context mContext;
    protected View view;
    protected ShadowLayout mShadowLayout;
    protected int mShowX; // 弹窗x
    protected int mShowY; // 弹窗y
    private FilletManager.FilletStatusListener mFilletStatusListener;

    protected int mThemeMainColor;

    private boolean mNeedAccessibilityFilter = false;

    /**
     * Views over which a gesture suppresses the spring animation; filled by
     * addLiquidDeformBlockedView, ignoring nulls and duplicates, and cleared on release.
     */
    private final List<View> mLiquidDeformBlockedViews = new ArrayList<>();

    /**
     * Decided at ACTION_DOWN and kept for the whole gesture, so later move events follow the same
     * decision even after they leave a blocked view.
     */
    private boolean mLiquidSkippedForGesture;

    private VLiquidSpringAnimationHelper mSpringHelper;

    /**
     * Accessibility-injected events are consumed only once mNeedAccessibilityFilter is set. Every
     * other path returns false, so the popup still handles the touch normally.
     */
    private final View.OnTouchListener mUnifiedTouchInterceptor = (v, event) -> {
        if (mNeedAccessibilityFilter) {
            if ((event.getFlags() & MotionEvent.FLAG_IS_ACCESSIBILITY_EVENT) != 0) {
                return true;
            }
        }
        if (mSpringHelper == null || !SystemPropertiesUtils.isRomVersionOver17()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // For example, a down at raw (120, 210) over a blocked view placed at screen (100,
            // 200) and sized 50 by 40 sets the flag, and the spring then sees none of that
            // gesture's events.
            mLiquidSkippedForGesture = shouldSkipLiquidAnimation()
                    || isTouchInAnyBlockedView(event);
        }
        if (!mLiquidSkippedForGesture) {
            try {
                mSpringHelper.onTouchEvent(event);
            } catch (Throwable t) {
                LogUtil.e(TAG, "[touchInterceptor] dispatch failed", t);
            }
        }
        // Reset when the gesture ends; a gesture with no up or cancel keeps the flag until the
        // next down overwrites it.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mLiquidSkippedForGesture = false;
        }
        return false;
    };

    /** Without the window blur, as the older pickers' popups open. */
    public BasePopupWindow(Context context) {
        this(context, false);
    }

    /**
     * The shadow layout is required before anything else, because the outside-touch listener, the
     * fillet updates and the getters all use it. bindView runs before initThemeColor, so subclass
     * views exist if applyThemeColor is reached. These abstract hooks run inside the superclass
     * constructor, so subclass field initializers have not run yet when they execute.
     */
    @SuppressLint("ClickableViewAccessibility")
    public BasePopupWindow(Context context, boolean isSetBlur) {
        mContext = context;
        mIsBlur = isSetBlur;
        view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        VReflectionUtils.setNightMode(view, 0);
        mShadowLayout = view.findViewById(R.id.shadow_layout);
        if (mShadowLayout == null) {
            throw new RuntimeException("no shadow layout");
        }
        mShadowLayout.setOnTouchListener((v, event) -> {
            // Coordinates are local to the shadow layout, so a touch outside its touchable rect,
            // such as on the shadow padding, dismisses the popup. Returning false leaves the
            // layout's normal touch handling in place.
            if (!mShadowLayout.getTouchableRect().contains((int) event.getX(), (int) event.getY())) {
                dismiss();
            }
            return false;
        });
        mBlurLayout = view.findViewById(R.id.blur_layout);
        setContentView(view);
        setWindowBlurIfNeed();
        setFocusable(false);
        setOutsideTouchable(true);
        bindView();
        initThemeColor();
        bindEvent();
        // The lambda captures this popup, so the singleton FilletManager keeps it reachable until
        // release unregisters it.
        mFilletStatusListener = () -> FilletManager.getInstance().updateFilletView(mShadowLayout);
        FilletManager.getInstance().registerFilletStatusListener(mFilletStatusListener);

        initLiquidSpringIfNeed();
    }

    private void initLiquidSpringIfNeed() {
        if (!SystemPropertiesUtils.isRomVersionOver17()) {
            LogUtil.d(TAG, "initLiquidSpringIfNeed: ROM version too low, skip");
            return;
        }
        try {
            // The interceptor is installed only when the helper is built. Any failure leaves
            // mSpringHelper null, which the interceptor treats as no animation.
            mSpringHelper = new VLiquidSpringAnimationHelper(this)
                    .setVelocityEnabled(true)
                    .setDragDirection(15)
                    .setEnableClickPressAnimation(false)
                    .setMaxDragDistance(12f)
                    .setMaxDragScale(0.02f)
                    .setDampingReference(600f)
                    .setDragReleaseParams(1.0f, 1.2f, -5);
            setTouchInterceptor(mUnifiedTouchInterceptor);
            LogUtil.i(TAG, "[initLiquidSpringIfNeed] done, PopupWindow leash channel");
        } catch (Throwable t) {
            mSpringHelper = null;
            LogUtil.e(TAG, "[initLiquidSpringIfNeed] init failed", t);
        }
    }


    private void initThemeColor() {
        ThemeColorUtil.initThemeColor(mContext, themeColor -> {
            mThemeMainColor = themeColor;
            applyThemeColor();
        });
    }

    protected void applyThemeColor() {
    }

    protected abstract void bindEvent();

    protected abstract void bindView();

    public int getArrowHeight() {
        return mShadowLayout.getArrowHeight();
    }

    public int getArrowWidth() {
        return mShadowLayout.getArrowWidth();
    }

    public int getBottomShadowPadding() {
        if (mShadowLayout == null) {
            return 0;
        }
        return mShadowLayout.getPaddingBottom();
    }

    /**
     * 子类实现，返回布局 Id
     *
     * @return Id
     */
    protected abstract int getLayoutId();

    public int getLeftShadowPadding() {
        if (mShadowLayout == null) {
            return 0;
        }
        return mShadowLayout.getPaddingLeft();
    }

    public int getRightShadowPadding() {
        if (mShadowLayout == null) {
            return 0;
        }
        return mShadowLayout.getPaddingRight();
    }

    public int getShowX() {
        return mShowX;
    }

    public int getShowY() {
        return mShowY;
    }

    public int getTopShadowPadding() {
        if (mShadowLayout == null) {
            return 0;
        }
        return mShadowLayout.getPaddingTop();
    }

    public Rect getTouchableRect() {
        return mShadowLayout == null ? null : mShadowLayout.getTouchableRect();
    }

    public void release() {
        // A showing popup is dismissed first. The spring helper is then nulled even if its release
        // throws, so later touches skip it through the null check.
        if (isShowing()) {
            dismiss();
        }
        if (mSpringHelper != null) {
            try {
                mSpringHelper.release();
            } catch (Throwable t) {
                LogUtil.e(TAG, "[release] spring release failed", t);
            } finally {
                mSpringHelper = null;
            }
        }
        mLiquidDeformBlockedViews.clear();
        FilletManager.getInstance().unregisterFilletStatusListener(mFilletStatusListener);
        mFilletStatusListener = null;
    }

    public void resetShadowRadius() {
        mShadowLayout.resetShadowRadius();
    }

    @SuppressLint("RtlHardcoded")
    public void setArrow(boolean enable, int gravity, float arrowOffset) {
        // Only the four edge gravities are accepted; any other or combined gravity leaves the
        // arrow unchanged. When blur is supported and an arrow is enabled, the blur material is
        // cleared from mBlurLayout.
        if (gravity == Gravity.LEFT || gravity == Gravity.TOP || gravity == Gravity.RIGHT || gravity == Gravity.BOTTOM) {
            mShadowLayout.setArrow(enable, gravity, arrowOffset);
            if (VBlurUtils.isSystemSupportBlur(mContext) && enable) {
                VBlurUtils.clearMaterial(mBlurLayout);
            }
        }
    }

    public void setIsNightMode(boolean isDay) {
        mShadowLayout.setIsNightMode(isDay);
        setWindowBlurIfNeed();
    }

    public void setShadowList(List<Shadow> list) {
        mShadowLayout.setShadowList(list);
    }

    public void setShadowRadius(float radius) {
        mShadowLayout.setShadowRadius(radius);
    }


    /**
     * Runs only when blur was requested at construction and the system supports it. The old
     * material is cleared before the new effect is set, using a 16 dp radius converted to pixels.
     */
    private void setWindowBlurIfNeed() {
        if (!mIsBlur) { // 没有设置模糊
            return;
        }
        if (!VBlurUtils.isSystemSupportBlur(mContext)) { // 系统不支持高斯模糊
            return;
        }
        BlurRadiusConfig blurRadiusConfig = new BlurRadiusConfig(DisplayUtil.dp2px(mContext, 16.0f));
        BlurOptions blurOptions = new BlurOptions();
        blurOptions.setBlurRadiusConfig(blurRadiusConfig);
        VBlurUtils.clearMaterial(mBlurLayout);
        VBlurUtils.setBlurEffect(
                mBlurLayout,
                4,
                blurOptions,
                true,
                true,
                false,
                false,
                null
        );
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        updatePopupWindowIfNeed();
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff) {
        super.showAsDropDown(anchor, xOff, yOff);
        updatePopupWindowIfNeed();
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff, int gravity) {
        super.showAsDropDown(anchor, xOff, yOff, gravity);
        updatePopupWindowIfNeed();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The coordinates are stored for getShowX and getShowY. Height is clamped to the parent's
        // visible frame; for example, 2000 with a frame from 80 to 1800 becomes 1720. A zero
        // visible height, or a negative size constant such as WRAP_CONTENT, leaves the height
        // unchanged.
        mShowX = x;
        mShowY = y;
        Rect visibleFrame = new Rect();
        parent.getWindowVisibleDisplayFrame(visibleFrame);
        int visibleHeight = visibleFrame.bottom - visibleFrame.top;
        int desiredHeight = getHeight();
        if (desiredHeight > visibleHeight && visibleHeight > 0) {
            LogUtil.d(TAG, "[showAtLocation] clamp height: "
                    + desiredHeight + " -> " + visibleHeight);
            setHeight(visibleHeight);
        }
        super.showAtLocation(parent, gravity, x, y);
        updatePopupWindowIfNeed();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void updatePopupWindowIfNeed() {
        // 仅对 com.vivo.extractannotate 生效
        if (!("com.vivo.extractannotate".equals(mContext.getPackageName()))) {
            return;
        }
        LogUtil.d(TAG, "updatePopupWindowIfNeed");
        PopupWindowUtils.Companion.updatePopupWindowTitle(this, POPUP_WINDOW_TITLE);
        // 开启无障碍过滤
        mNeedAccessibilityFilter = true;
        setTouchInterceptor(mUnifiedTouchInterceptor);
    }

    public void addLiquidDeformBlockedView(View view) {
        if (view == null || mLiquidDeformBlockedViews.contains(view)) {
            return;
        }
        mLiquidDeformBlockedViews.add(view);
    }

    private boolean isTouchInAnyBlockedView(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        int[] loc = new int[2];
        for (View blocked : mLiquidDeformBlockedViews) {
            blocked.getLocationOnScreen(loc);
            // Bounds are inclusive on both edges and compared in raw screen coordinates, the same
            // space that getLocationOnScreen reports.
            if (rawX >= loc[0] && rawX <= loc[0] + blocked.getWidth()
                    && rawY >= loc[1] && rawY <= loc[1] + blocked.getHeight()) {
                return true;
            }
        }
        return false;
    }

    private boolean shouldSkipLiquidAnimation() {
        // A missing helper counts as skip, but a failing query counts as not skip, so the
        // animation still runs when the library call throws.
        if (mSpringHelper == null) {
            return true;
        }
        try {
            return mSpringHelper.shouldSkipLiquidAnimation();
        } catch (Throwable t) {
            LogUtil.w(TAG, "[shouldSkipLiquidAnimation] invoke failed: " + t.getMessage());
            return false;
        }
    }
}
