/*
 * Hosts the color picker magnifier in its own overlay window and turns pen drags into window moves
 * reported through a callback. init must run after the ColorPickerView child is inflated; it sizes
 * the window so the shadow from BoxShadowLayout fits around the picker, places the window at its
 * initial position and computes the drag bounds. On touch, a press outside the magnifier circle
 * asks the callback to center it on the pen, a move is clamped so the circle center stays within
 * the screenshot's size and passed on as a delta, and a release triggers pickUp through
 * performClick. After moves, updateColorPickerView converts the window position into the circle
 * center and hands it to the picker as its sampling point. The screenshot arrives through
 * setScreenshot and is recycled whenever the window stops being visible.
 */
package com.vivo.penengine.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.vivo.penengine.R;
import com.vivo.penengine.common.util.AccessibilityUtil;
import com.vivo.penengine.common.util.DisplayUtil;

/**
 * @description 自定义颜色吸取小窗布局
 */
public class ColorPickerLayout extends BoxShadowLayout {

    /**
     * Starting window position applied by resetPosition, in window layout coordinates.
     */
    public static final int LAYOUT_INIT_X = 1200;
    public static final int LAYOUT_INIT_Y = 1200;
    private int mFirstPointerId;
    private boolean mIsPointerDown;
    private float mPenX;
    private float mPenY;
    private ColorPickerLayoutCallback callback;
    public ColorPickerView mColorPickerView;
    private int mStatusBarHeight;
    public WindowManager.LayoutParams mLayoutParams;
    public Context mContext;
    /**
     * Range of allowed window origins that keeps the circle center inside the screenshot; rebuilt
     * by updateBorder.
     */
    private RectF mBorder;
    public boolean mIsShowing;
    public int mOriginalScreenshotWidth;
    public int mOriginalScreenshotHeight;
    public int mOriginalRotation;

    public ColorPickerLayout(Context context) {
        this(context, null);
    }

    public ColorPickerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    private boolean isInColorPickerView(float x, float y) {
        // The circle center in raw screen coordinates is the window origin plus the radius plus
        // the shadow margin on the start or top side, max(blur - offset, 0), with the status bar
        // height added in y; updateBorder, setParamCenterTo and updateColorPickerView use the same
        // offsets.
        final float cx = mLayoutParams.x + mColorPickerView.getCircleR()
                + Math.max(getBlurRadius() - getShadowOffsetX(), 0);
        final float cy = mLayoutParams.y + mColorPickerView.getCircleR()
                + Math.max(getBlurRadius() - getShadowOffsetY(), 0) + mStatusBarHeight;
        final float dx = cx - x, dy = cy - y;
        final double dist = Math.sqrt(dx * dx + dy * dy);
        // A point exactly on the circle's edge counts as inside.
        return dist <= mColorPickerView.getCircleR();
    }

    private void updateBorder() {
        final float cx = mColorPickerView.getCircleR() + Math.max(getBlurRadius() - getShadowOffsetX(), 0);
        final float cy = mColorPickerView.getCircleR() + Math.max(getBlurRadius() - getShadowOffsetY(), 0)
                + mStatusBarHeight;
        if (mBorder == null) {
            mBorder = new RectF();
        }
        // Window x must satisfy 0 <= x + cx < screenshot width, so the bounds are -cx to width -
        // cx; with cx 248 and width 1080 the move clamp lets the window x range from -248 up to
        // 831.
        mBorder.set(-cx, -cy, mOriginalScreenshotWidth - cx, mOriginalScreenshotHeight - cy);
    }

    public int getCentralColor() {
        return mColorPickerView.getCentralColor();
    }

    @SuppressLint("WrongConstant")
    public void init() {
        setBorderColor(0x00ffffff);

        mColorPickerView = findViewById(R.id.color_picker_view);
        shadowWidth = mColorPickerView.WIDTH;
        shadowHeight = mColorPickerView.HEIGHT;
        // The window widens by the shadow's reach on each side: WIDTH 456, shadow offset 0 and
        // blur 20 give 456 + 20 + 20 = 496, while offset 30 and blur 20 give 456 + 50 + 0 = 506.
        final int width = (int) (mColorPickerView.WIDTH + Math.max(0, getShadowOffsetX() + getBlurRadius()))
                - (int) Math.min(getShadowOffsetX() - getBlurRadius(), 0);
        final int height = (int) (mColorPickerView.HEIGHT + Math.max(0, getShadowOffsetY() + getBlurRadius()))
                - (int) Math.min(getShadowOffsetY() - getBlurRadius(), 0);
        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.width = width;
        mLayoutParams.height = height;
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // Must be known before updateBorder runs, since every offset formula adds it to y.
        mStatusBarHeight = DisplayUtil.getStatusBarHeight(mContext);
        // Not focusable, so key input keeps going to the window below, and allowed to extend past
        // the screen edges, which the negative drag bounds need.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.gravity = Gravity.START | Gravity.TOP;
        mLayoutParams.setTitle("color_picker_layout_window");
        resetPosition();
        updateBorder();
        AccessibilityUtil.accessibilityDelegate(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a stroke is tracked, events from any other pointer are swallowed so a second
        // pointer cannot move the window.
        if (mIsPointerDown && event.getPointerId(event.getActionIndex()) != mFirstPointerId) {
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                mPenX = event.getRawX();
                mPenY = event.getRawY();
                // A press inside the circle leaves the window where it is so the drag starts from
                // its current position; a press outside first recenters it under the pen.
                if (!isInColorPickerView(mPenX, mPenY)) {
                    callback.moveCenterTo(mPenX, mPenY);
                    updateColorPickerView();
                }
                // setCallback must have been called before touches arrive, because the callback is
                // used here and in later moves.
                mFirstPointerId = event.getPointerId(0);
                mIsPointerDown = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!mIsPointerDown) {
                    break;
                }
                int deltaPenX = (int) (event.getRawX() - mPenX);
                int deltaPenY = (int) (event.getRawY() - mPenY);
                // penX is the window x this move would produce; clamping it against mBorder relies
                // on mLayoutParams holding the current window position.
                final int penX = deltaPenX + mLayoutParams.x;
                final int penY = deltaPenY + mLayoutParams.y;
                if (penX < mBorder.left || penX >= mBorder.right) {
                    // Clamp into [left, right - 1] and shrink the delta to match: with left -248,
                    // window x -240 and a 20-pixel move left, the window goes to -248 and the
                    // delta becomes -8.
                    final int newPenX = (int) Math.max(mBorder.left,
                            Math.min(mBorder.right - 1, penX));
                    deltaPenX = newPenX - mLayoutParams.x;
                }
                if (penY < mBorder.top || penY >= mBorder.bottom) {
                    final int newPenY = (int) Math.max(mBorder.top,
                            Math.min(mBorder.bottom - 1, penY));
                    deltaPenY = newPenY - mLayoutParams.y;
                }
                // The pen anchor advances only by the applied, truncated delta, so fractions carry
                // into later moves, and any distance lost to clamping must be dragged back before
                // the window moves again.
                mPenX += deltaPenX;
                mPenY += deltaPenY;
                // Zero deltas skip the callback and the picker update.
                if (deltaPenX != 0 || deltaPenY != 0) {
                    callback.move(deltaPenX, deltaPenY);
                    updateColorPickerView();
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The tracked pointer lifted while another stays down; follow the remaining one.
                final int newIndex = event.getActionIndex() == 0 ? 1 : 0;
                // While a stroke is tracked, the guard at the top lets this case through only when
                // the lifting pointer is the tracked one.
                mFirstPointerId = event.getPointerId(newIndex);
                // Shifting the anchor by the gap between the lifted and remaining pointers keeps
                // the next move's delta from jumping to the new pointer's position.
                mPenX += event.getX(newIndex) - event.getX(event.getActionIndex());
                mPenY += event.getY(newIndex) - event.getY(event.getActionIndex());
                break;

            case MotionEvent.ACTION_UP:
                // Release goes through performClick so accessibility click handling sees it too.
                performClick();
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // On becoming visible the picker is re-pointed at the current window position and tracking
        // resets; on hiding, the screenshot bitmap is freed.
        if (visibility == View.VISIBLE) {
            updateColorPickerView();
            mFirstPointerId = -1;
            mIsPointerDown = false;
        } else {
            recycleScreenshot();
        }
        mIsShowing = visibility == View.VISIBLE;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // pickUp fires only after a tracked press; a click with no press recorded, such as one
        // from accessibility before any touch, runs only View's click handling.
        if (!mIsPointerDown) {
            return true;
        }
        callback.pickUp();
        return true;
    }

    public void recycleScreenshot() {
        mColorPickerView.recycleScreenshot();
    }

    public void resetPosition() {
        mLayoutParams.x = LAYOUT_INIT_X;
        mLayoutParams.y = LAYOUT_INIT_Y;
    }

    public void setCallback(ColorPickerLayoutCallback callback) {
        this.callback = callback;
    }

    public void setIsNightMode(boolean isNightMode) {
        if (mColorPickerView != null) {
            mColorPickerView.setIsNightMode(isNightMode);
        }
    }

    /**
     * Inverse of updateColorPickerView: the window origin is the requested center minus the same
     * offsets, truncated toward zero to whole pixels.
     */
    public void setParamCenterTo(float cx, float cy) {
        final float offsetX = mColorPickerView.getCircleR() + Math.max(getBlurRadius() - getShadowOffsetX(), 0);
        final float offsetY = mColorPickerView.getCircleR() + Math.max(getBlurRadius() - getShadowOffsetY(), 0)
                + mStatusBarHeight;
        mLayoutParams.x = (int) (cx - offsetX);
        mLayoutParams.y = (int) (cy - offsetY);
    }

    public void setScreenshot(Bitmap screenshot) {
        // The previous screenshot is recycled before the new one is handed over, then the drag
        // bounds are recomputed from the new size.
        recycleScreenshot();
        mColorPickerView.setScreenshot(screenshot);
        mOriginalScreenshotWidth = screenshot.getWidth();
        mOriginalScreenshotHeight = screenshot.getHeight();
        updateBorder();
    }

    public void updateColorPickerView() {
        final float offsetX = mColorPickerView.getCircleR() + Math.max(getBlurRadius() - getShadowOffsetX(), 0);
        final float offsetY = mColorPickerView.getCircleR() + Math.max(getBlurRadius() - getShadowOffsetY(), 0)
                + mStatusBarHeight;
        final float cx = mLayoutParams.x + offsetX;
        final float cy = mLayoutParams.y + offsetY;
        mColorPickerView.updateView(cx, cy);
    }

    /**
     * move receives the clamped per-event shift of the window, moveCenterTo a raw touch point to
     * center on, and pickUp the release of a tracked stroke.
     */
    public interface ColorPickerLayoutCallback {
        void move(int deltaX, int deltaY);

        void moveCenterTo(float cx, float cy);

        void pickUp();
    }
}
