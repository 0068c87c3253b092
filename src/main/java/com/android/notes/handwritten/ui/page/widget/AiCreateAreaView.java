/*
 * Draws a movable, resizable rectangular area with a white fill, a theme-colored border, a title
 * and hint when the area is large, and a tinted icon on each corner handle. A touch inside the
 * area drags it through moveArea, and a touch on a corner scales it through resizeByHandle. On
 * release, animateBackInView slides the area back until at least boundaryWidth of it lies inside
 * the view, and AreaChangeListener is told the result. areaRect, the four drawn handle rects and
 * the four larger hit rects form shared state that every move, resize and layout pass updates
 * together. The five-argument constructor is the only one that sets the paints, listener,
 * container and scaleView that layout, drawing and aspect changes read.
 */
package com.android.notes.handwritten.ui.page.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.utils.GeometryUtils;
import com.android.notes.utils.AppContextHolder;
import com.android.notes.utils.BitmapLoader;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DisplayUtils;

import eventbus.EventBus;
import event.ActionEvent;
import annotation.Keep;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import theme.ThemeColorManager;

public class AiCreateAreaView extends View {

    /**
     * Half the side of each square corner hit area; twice this is also the smallest width or
     * height that shrinking accepts before scaleLimited flips.
     */
    private static final int handleOffset;

    /**
     * Default side length of a newly created area, before dividing by the display or view scales.
     */
    private static final int maxAreaSize;

    /**
     * Minimum part of the area, in each axis, that clampToView and animateBackInView keep inside
     * the view's bounds.
     */
    private static final int boundaryWidth;

    static {
        handleOffset = DensityUtils.dp2px(23.0f);
        maxAreaSize = DensityUtils.dp2px(200.0f);
        boundaryWidth = (int) AppContextHolder.getContext().getResources().getDimension(R.dimen.handwritten_boundary_width);
    }

    /**
     * 默认模式
     */
    private static final int MODE_NORMAL = 1;

    /**
     * 移动模式
     */
    private static final int MODE_MOVE = 2;

    /**
     * 缩放模式
     */
    private static final int MODE_SCALE = 3;

    /**
     * 控制点无效
     */
    private static final int POINT_NONE = 5;

    /**
     * Easing curve shared by both snap-back animators.
     */
    private final PathInterpolator interpolator = new PathInterpolator(0.05f, 0.6f, 0.23f, 0.98f);

    private String titleText;
    private String hintText;
    private float titleX;
    private float titleY;
    private float hintX;
    private float hintY;

    private float lastTouchX;
    private float lastTouchY;

    /**
     * Rounds a resize factor to at most two decimals when scaleLimited is set.
     */
    private DecimalFormat scaleFormat = new DecimalFormat("#.##");

    /**
     * 缩放控制点半径
     */
    private float handleRadius = DensityUtils.dp2px(7.0f);

    /**
     * 缩放控制点图片
     */
    private final Bitmap scaleIconSource = BitmapLoader.loadBitmap(R.drawable.handwritten_ic_scale);
    /**
     * Copy of the source icon sized to 2 * handleRadius; updateHandleSize replaces it only when
     * that size changes.
     */
    private Bitmap scaleIcon = scaleIconSource;
    /**
     * Source rect for drawing the icon, sized to the scaled icon so that the whole bitmap is drawn
     * into each handle circle.
     */
    private Rect handleBounds = new Rect();
    /**
     * Each corner has a drawn circle of radius handleRadius and a larger square hit area of half
     * side handleOffset, both centred on the same corner of areaRect.
     */
    private RectF topLeftHandle = new RectF();
    private RectF topLeftHitArea = new RectF();
    private RectF topRightHandle = new RectF();
    private RectF topRightHitArea = new RectF();
    private RectF bottomLeftHandle = new RectF();
    private RectF bottomLeftHitArea = new RectF();
    private RectF bottomRightHandle = new RectF();
    private RectF bottomRightHitArea = new RectF();

    /**
     * 激活的控制点(一共四个)
     */
    private int activeHandle = POINT_NONE;

    /**
     * x轴缩放比例
     */
    public float scaleFactorX = 1.0f;

    /**
     * y轴缩放比例
     */
    public float scaleFactorY = 1.0f;

    /**
     * 触摸的点
     */
    private Point touchPoint = new Point(0, 0);
    /**
     * Last value the snap-back animators applied; the setters move the area by the difference from
     * this value.
     */
    private float translateX;
    private float translateY;
    /**
     * Animators are created on first use and reused afterward, with only their start and end
     * values changed.
     */
    private ObjectAnimator translateXAnimator = null;
    private ObjectAnimator translateYAnimator = null;

    /**
     * 触摸的模式 默认为普通模式
     */
    private int touchMode = MODE_NORMAL;

    /**
     * 扩大缩小是否受限制
     */
    private boolean scaleLimited = false;

    // 画笔
    private Paint borderPaint = new Paint();
    private TextPaint textPaint = new TextPaint();
    private Paint fillPaint = new Paint();
    private Paint handlePaint = new Paint();

    // 中心矩形
    private FrameLayout container;
    /**
     * The area in this view's coordinates; the layout callback may replace the object, and it is
     * passed live to the listener.
     */
    private RectF areaRect = new RectF();

    // 颜色设置
    private int themeColor = ThemeColorManager.getInstance().getThemeColor(true);

    // 分发设置监听器
    private AreaChangeListener areaListener;

    private Rect tempRect = new Rect();
    /**
     * Measured bounds of the hint text, reused across frames.
     */
    private Rect textBounds = new Rect();

    private HandwrittenScaleView scaleView;

    public AiCreateAreaView(Context context) {
        super(context);
        this.titleText = getContext().getResources().getString(R.string.handwritten_ai_create_area);
        this.hintText = getContext().getResources().getString(R.string.handwritten_ai_create_area_adjust);
    }

    public AiCreateAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.titleText = getContext().getResources().getString(R.string.handwritten_ai_create_area);
        this.hintText = getContext().getResources().getString(R.string.handwritten_ai_create_area_adjust);
    }

    public AiCreateAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.titleText = getContext().getResources().getString(R.string.handwritten_ai_create_area);
        this.hintText = getContext().getResources().getString(R.string.handwritten_ai_create_area_adjust);
    }

    /**
     * Main constructor: the area is chosen on the first global layout, once the view and the scale
     * view have sizes, and areaChangeListener must be non-null because that callback calls it
     * unchecked.
     */
    public AiCreateAreaView(Context context, HandwrittenScaleView scaleView, RectF rect, FrameLayout container, AreaChangeListener areaChangeListener) {
        this(context);
        this.areaListener = areaChangeListener;
        this.scaleView = scaleView;
        this.container = container;
        initPaints();
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A rect with no positive width or height is treated as absent, so a default area
                // of maxAreaSize is centred instead.
                if (rect.width() <= 0.0f || rect.height() <= 0.0f) {
                    // 根据缩放视图的可见中心计算默认区域
                    if (scaleView != null && scaleView.isUnbounded() && scaleView.getScaleX() != 0.0f && scaleView.getScaleY() != 0.0f && scaleView.getScaleByRecyclerView() != 0.0f) {
                        // Maps the centre of the scale view's visible region into unscaled content
                        // coordinates, e.g. width 1000, translationX 100, scaleX 2 and recycler
                        // scale 1 give (500 - 100) / 2 = 200.
                        int centerX = (int) (((scaleView.getWidth() / 2f - scaleView.getTranslationX()) / scaleView.getScaleX()) / scaleView.getScaleByRecyclerView());
                        int centerY = (int) (((scaleView.getHeight() / 2f - scaleView.getTranslationY()) / scaleView.getScaleY()) / scaleView.getScaleByRecyclerView());
                        // Dividing the side by both scales makes the area appear maxAreaSize wide
                        // on screen at the current zoom.
                        int left = (int) (centerX - (maxAreaSize / scaleView.getScaleX() / scaleView.getScaleByRecyclerView() / 2.0f));
                        int top = (int) (centerY - (maxAreaSize / scaleView.getScaleY() / scaleView.getScaleByRecyclerView() / 2.0f));
                        areaRect = new RectF(left, top, left + maxAreaSize / scaleView.getScaleX() / scaleView.getScaleByRecyclerView(), top + maxAreaSize / scaleView.getScaleY() / scaleView.getScaleByRecyclerView());
                    } else {
                        // 以本视图中心计算默认区域
                        areaRect = new RectF(
                                (getWidth() - maxAreaSize / DeviceUtils3.getDisplayScale()) / 2.0f,
                                (getHeight() - maxAreaSize / DeviceUtils3.getDisplayScale()) / 2.0f,
                                (getWidth() + maxAreaSize / DeviceUtils3.getDisplayScale()) / 2.0f,
                                (getHeight() + maxAreaSize / DeviceUtils3.getDisplayScale()) / 2.0f);
                    }
                } else {
                    // The caller's rect object is used directly, so later moves and resizes also
                    // change it.
                    areaRect = rect;
                }
                areaListener.onAreaChanged(areaRect);
                updateLayout();
                // Removing the listener makes this initial placement run only once.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Resizes the area to targetRatio around the given centre, keeping the original shorter side
     * as the new shorter side. Example: 300x200 at 16/9 gives about 355.6x200, and at 3/4 gives
     * 200x266.7. Each side is then shrunk proportionally to fit the container, so the ratio is
     * kept: with a container width of 300, 355.6x200 becomes 300x168.75.
     */
    private void applyAspectRatio(float originalWidth, float originalHeight, float centerX, float centerY, float targetRatio) {
        float newWidth, newHeight;
        if (originalWidth >= originalHeight) {
            if (targetRatio >= 1.0f) {
                newWidth = originalHeight * targetRatio;
                newHeight = originalHeight;
            } else {
                newWidth = originalHeight;
                newHeight = originalHeight / targetRatio;
            }
        } else {
            if (targetRatio < 1.0f) {
                newWidth = originalWidth;
                newHeight = originalWidth / targetRatio;
            } else {
                newWidth = originalWidth * targetRatio;
                newHeight = originalWidth;
            }
        }
        // The container's size caps the result; the area is in this view's coordinates and is
        // compared to it directly.
        int containerHeight = container.getHeight();
        float containerWidth = container.getWidth();
        if (newWidth > containerWidth) {
            float toReduceWidth = newWidth - containerWidth;
            float ratio = toReduceWidth / newWidth;
            newHeight -= newHeight * ratio;
            newWidth -= toReduceWidth;
        }
        if (newHeight > containerHeight) {
            float toReduceHeight = newHeight - containerHeight;
            float ratio = toReduceHeight / newHeight;
            newWidth -= newWidth * ratio;
            newHeight -= toReduceHeight;
        }
        areaRect.left = centerX - newWidth / 2.0f;
        areaRect.right = centerX + newWidth / 2.0f;
        areaRect.top = centerY - newHeight / 2.0f;
        areaRect.bottom = centerY + newHeight / 2.0f;
        updateLayout();
        if (areaListener != null) {
            areaListener.onAreaChanged(areaRect);
        }
    }

    /**
     * Defers clamping to a later pass of the message loop, after the current layout work.
     */
    private void postClampToView() {
        post(() -> clampToView());
    }

    /**
     * A gap smaller than boundaryWidth means the area has moved too far past an edge. For example,
     * with width 1000, boundaryWidth 40 and left 980, leftGap is 20 and the area animates 20 to
     * the left. The x and y corrections run as separate 500 ms animations.
     */
    private void animateBackInView() {
        float leftGap = getWidth() - areaRect.left;
        float rightGap = areaRect.right;
        float topGap = getHeight() - areaRect.top;
        float bottomGap = areaRect.bottom;
        float resetDistanceX = 0.0f;
        float resetDistanceY = 0.0f;
        // Only one side per axis is corrected; the left-edge check wins if both apply.
        if (leftGap < boundaryWidth) {
            resetDistanceX = (leftGap - boundaryWidth);
        } else if (rightGap < boundaryWidth) {
            resetDistanceX = (boundaryWidth - rightGap);
        }
        if (topGap < boundaryWidth) {
            resetDistanceY = (topGap - boundaryWidth);
        } else if (bottomGap < boundaryWidth) {
            resetDistanceY = (boundaryWidth - bottomGap);
        }
        boolean hasX = true;
        boolean hasY = true;
        if (resetDistanceX == 0.0f) {
            hasX = false;
        }
        if (resetDistanceY == 0.0f) {
            hasY = false;
        }
        if (hasX) {
            // Reset before starting, so the setter's first step is measured from zero and the
            // animation's steps add up to exactly resetDistanceX.
            translateX = 0.0f;
            if (translateXAnimator == null) {
                // The property name makes ObjectAnimator call setUpdateTranslateX on each frame.
                translateXAnimator = ObjectAnimator.ofFloat(this, "updateTranslateX", 0.0f, resetDistanceX);
                translateXAnimator.setDuration(500);
                translateXAnimator.setInterpolator(interpolator);
                // The listener is added only when the animator is created, so reuse does not stack
                // listeners; when both axes animate, the listener is notified once per animator.
                translateXAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (areaListener != null) {
                            areaListener.onAreaChanged(areaRect);
                        }
                    }
                });
            } else {
                translateXAnimator.setFloatValues(0.0f, resetDistanceX);
            }
            translateXAnimator.start();
        }
        if (hasY) {
            translateY = 0.0f;
            if (translateYAnimator == null) {
                translateYAnimator = ObjectAnimator.ofFloat(this, "updateTranslateY", 0.0f, resetDistanceY);
                translateYAnimator.setDuration(500);
                translateYAnimator.setInterpolator(interpolator);
                translateYAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (areaListener != null) {
                            areaListener.onAreaChanged(areaRect);
                        }
                    }
                });
            } else {
                translateYAnimator.setFloatValues(0.0f, resetDistanceY);
            }
            translateYAnimator.start();
        }
    }

    /**
     * Coordinates are truncated to ints before the test, so a touch at x = 10.7 is checked as x =
     * 10.
     */
    private boolean isPointInArea(float x, float y) {
        touchPoint.set((int) x, (int) y);
        return areaRect.contains(touchPoint.x, touchPoint.y);
    }

    private void initPaints() {
        borderPaint.setColor(themeColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        textPaint.setColor(0xFF000000);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // An alpha of 76 out of 255 draws the text at about 30% opacity.
        textPaint.setAlpha(76);
        textPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        // SRC_IN tints the icon's opaque pixels with the theme color and keeps its transparency.
        handlePaint.setColorFilter(new PorterDuffColorFilter(themeColor, PorterDuff.Mode.SRC_IN));
        handlePaint.setAntiAlias(true);
    }

    /**
     * Returns 6 to 9 for the top-left, top-right, bottom-left and bottom-right hit areas, or
     * POINT_NONE. Any code above POINT_NONE means a handle was hit. When the area is smaller than
     * 2 * handleOffset the hit areas overlap, and the first match in this order wins.
     */
    private int hitTestHandle(float x, float y) {
        if (topLeftHitArea.contains(x, y)) {
            return 6;
        } else if (topRightHitArea.contains(x, y)) {
            return 7;
        } else if (bottomLeftHitArea.contains(x, y)) {
            return 8;
        } else if (bottomRightHitArea.contains(x, y)) {
            return 9;
        }
        return POINT_NONE;
    }

    /**
     * Uses the same gap rules as animateBackInView but moves the area at once, without animation
     * or a listener call.
     */
    private void clampToView() {
        float dx = 0.0f;
        float dy = 0.0f;

        float leftSpace = getWidth() - areaRect.left;
        float rightSpace = areaRect.right;
        float topSpace = getHeight() - areaRect.top;
        float bottomSpace = areaRect.bottom;

        if (leftSpace < boundaryWidth) {
            dx = leftSpace - boundaryWidth;
        } else if (rightSpace < boundaryWidth) {
            dx = boundaryWidth - rightSpace;
        }
        if (topSpace < boundaryWidth) {
            dy = topSpace - boundaryWidth;
        } else if (bottomSpace < boundaryWidth) {
            dy = boundaryWidth - bottomSpace;
        }
        if (dx != 0.0f || dy != 0.0f) {
            moveArea(dx, dy);
        }
    }

    private static void translateRect(RectF rect, float dx, float dy) {
        rect.left += dx;
        rect.right += dx;
        rect.top += dy;
        rect.bottom += dy;
    }

    @EventBus.Subscribe(scheduler = 5)
    @Keep
    private void receivePreviewEvent(ActionEvent event) {
        // Only reached while registered, which happens only when a scale view was given.
        if ("action_picture_popwindow_refresh".equals(event.getAction())) {
            updateLayout();
        }
    }

    /**
     * 根据方向同时上下左右改变图层大小
     *
     * @param handle 控制点
     * @param dx     横向移动距离
     * @param dy     纵向移动距离
     */
    private void resizeByHandle(int handle, float dx, float dy) {
        // A handle code outside 6 to 9 leaves these at zero, so distances are measured from the
        // view origin.
        float handleX = 0.0f;
        float handleY = 0.0f;
        float centerOfRectX = areaRect.centerX();
        float centerOfRectY = areaRect.centerY();
        switch (handle) {
            case 6:
                handleX = topLeftHitArea.centerX();
                handleY = topLeftHitArea.centerY();
                break;
            case 7:
                handleX = topRightHitArea.centerX();
                handleY = topRightHitArea.centerY();
                break;
            case 8:
                handleX = bottomLeftHitArea.centerX();
                handleY = bottomLeftHitArea.centerY();
                break;
            case 9:
                handleX = bottomRightHitArea.centerX();
                handleY = bottomRightHitArea.centerY();
                break;
            default:
                break;
        }
        // 控制点和中心位置的距离
        float stressDistance = (float) Math.sqrt(
                ((handleX - centerOfRectX) * (handleX - centerOfRectX) +
                        (handleY - centerOfRectY) * (handleY - centerOfRectY)));
        // The factor is the ratio of the dragged handle's distance from the centre to its current
        // distance; a handle 100 px from the centre dragged to 120 px gives 1.2.
        float scaleValue = (float) Math.sqrt(
                ((handleX + dx - centerOfRectX) * (handleX + dx - centerOfRectX) +
                        (handleY + dy - centerOfRectY) * (handleY + dy - centerOfRectY)));
        scaleValue = scaleValue / stressDistance;
        // 放大缩小比例受限制
        if (scaleLimited) {
            try {
                // Replaces the factor with its reciprocal rounded to two decimals, e.g. 1.25
                // becomes 0.8.
                String scaleString = scaleFormat.format(1.0f / scaleValue);
                scaleValue = Float.parseFloat(scaleString);
            } catch (NumberFormatException e) {
                // DecimalFormat uses the locale's decimal separator, so a comma-formatted string
                // fails parseFloat and BigDecimal rounds instead.
                float scale = 1.0f / scaleValue;
                scaleValue = new BigDecimal(scale).setScale(2, RoundingMode.HALF_UP).floatValue();
            }
        }
        float rectWidth = (areaRect.width()) * scaleValue;
        float rectHeight = (areaRect.height()) * scaleValue;

        // Each shrink step that reaches 2 * handleOffset in either dimension flips scaleLimited;
        // ACTION_DOWN clears it again.
        if ((rectHeight <= handleOffset * 2 || rectWidth <= handleOffset * 2) && scaleValue < 1.0f) {
            scaleLimited = !scaleLimited;
        }
        // 检测放大边界
        if (rectWidth >= getWidth() || rectHeight >= getHeight()) {
            return;
        }

        GeometryUtils.scaleRect(areaRect, scaleValue);
        // These accumulate the product of every factor applied since creation.
        scaleFactorX *= scaleValue;
        scaleFactorY *= scaleValue;
        // Handles and hit areas are only moved to the new corners; their sizes stay the same.
        bottomRightHandle.offsetTo(areaRect.right - handleRadius, areaRect.bottom - handleRadius);
        bottomRightHitArea.offsetTo(areaRect.right - handleOffset, areaRect.bottom - handleOffset);
        topLeftHandle.offsetTo(areaRect.left - handleRadius, areaRect.top - handleRadius);
        bottomLeftHitArea.offsetTo(areaRect.left - handleOffset, areaRect.bottom - handleOffset);
        topRightHandle.offsetTo(areaRect.right - handleRadius, areaRect.top - handleRadius);
        topRightHitArea.offsetTo(areaRect.right - handleOffset, areaRect.top - handleOffset);
        bottomLeftHandle.offsetTo(areaRect.left - handleRadius, areaRect.bottom - handleRadius);
        topLeftHitArea.offsetTo(areaRect.left - handleOffset, areaRect.top - handleOffset);
        invalidate();
    }

    /**
     * Animator setter: with animated values 0, 5, 12, 20, the area moves by 5, 7, then 8.
     */
    public void setUpdateTranslateX(float newTranslateX) {
        moveArea(newTranslateX - translateX, 0.0f);
        this.translateX = newTranslateX;
    }

    public void setUpdateTranslateY(float newTranslateY) {
        moveArea(0.0f, newTranslateY - translateY);
        this.translateY = newTranslateY;
    }

    /**
     * Returns the live rect, not a copy, so changes made through it alter the drawn area.
     */
    public RectF getAreaRectF() {
        return areaRect;
    }

    /**
     * Size comes first because updateHandleRects builds the handles from handleRadius.
     */
    public void updateLayout() {
        updateHandleSize();
        updateHandleRects();
    }

    /**
     * The drawn handles are updated in place, while the hit areas are replaced with new objects. A
     * clamp is then posted so that an area placed outside the view is pulled back.
     */
    public void updateHandleRects() {
        RectF centerRect = areaRect;
        // 图片拉伸的bound
        handleBounds.set(0, 0, (int) (handleRadius * 2), (int) (handleRadius * 2));
        topLeftHandle.set(centerRect.left - handleRadius, centerRect.top - handleRadius,
                centerRect.left + handleRadius, centerRect.top + handleRadius);
        topLeftHitArea = new RectF(centerRect.left - handleOffset, centerRect.top - handleOffset,
                centerRect.left + handleOffset, centerRect.top + handleOffset);
        topRightHandle.set(centerRect.right - handleRadius, centerRect.top - handleRadius,
                centerRect.right + handleRadius, centerRect.top + handleRadius);
        topRightHitArea = new RectF(centerRect.right - handleOffset, centerRect.top - handleOffset,
                centerRect.right + handleOffset, centerRect.top + handleOffset);
        bottomLeftHandle.set(centerRect.left - handleRadius, centerRect.bottom - handleRadius,
                centerRect.left + handleRadius, centerRect.bottom + handleRadius);
        bottomLeftHitArea = new RectF(centerRect.left - handleOffset, centerRect.bottom - handleOffset,
                centerRect.left + handleOffset, centerRect.bottom + handleOffset);
        bottomRightHandle.set(centerRect.right - handleRadius, centerRect.bottom - handleRadius,
                centerRect.right + handleRadius, centerRect.bottom + handleRadius);
        bottomRightHitArea = new RectF(centerRect.right - handleOffset, centerRect.bottom - handleOffset,
                centerRect.right + handleOffset, centerRect.bottom + handleOffset);
        postClampToView();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a view built with a scale view subscribes; onDetachedFromWindow unsubscribes.
        if (scaleView != null) {
            EventBus.getInstance().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Text size is reset every frame because the fitting loop below may have shrunk it on the
        // previous frame.
        this.textPaint.setTextSize(DisplayUtils.sp2px(getContext(), 12 / DeviceUtils3.getDisplayScale()));
        canvas.drawRect(areaRect, fillPaint);
        canvas.drawRect(areaRect, borderPaint);
        // Title and hint are drawn only when either side exceeds 150dp.
        if (areaRect.width() > DensityUtils.dp2px(150.0f) || areaRect.height() > DensityUtils.dp2px(150.0f)) {
            textPaint.getTextBounds(hintText, 0, hintText.length(), textBounds);
            // Shrinks the text 1 px at a time until the hint fits the area's width; the title uses
            // the same size.
            while (textBounds.width() > areaRect.width()) {
                textPaint.setTextSize(this.textPaint.getTextSize() - 1);
                textPaint.getTextBounds(hintText, 0, hintText.length(), textBounds);
            }
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Gap between the font's bottom and its descent, used to lift both baselines.
            float descent = fontMetrics.bottom - fontMetrics.descent;
            this.titleX = areaRect.centerX();
            // Places the title's baseline half a text height above the centre and the hint's 1.5
            // heights below it, so the two lines sit on either side of the centre.
            this.titleY = areaRect.centerY() - descent - textBounds.height() / 2;
            canvas.drawText(titleText, titleX, titleY, textPaint);
            this.hintX = areaRect.centerX();
            this.hintY = areaRect.centerY() - descent + textBounds.height() * 1.5f;
            canvas.drawText(hintText, hintX, hintY, textPaint);
        }
        // White circles go under the tinted icons so that the border does not show through the
        // handles.
        canvas.drawOval(topLeftHandle, fillPaint);
        canvas.drawOval(topRightHandle, fillPaint);
        canvas.drawOval(bottomLeftHandle, fillPaint);
        canvas.drawOval(bottomRightHandle, fillPaint);
        canvas.drawBitmap(scaleIcon, handleBounds, topLeftHandle, handlePaint);
        canvas.drawBitmap(scaleIcon, handleBounds, topRightHandle, handlePaint);
        canvas.drawBitmap(scaleIcon, handleBounds, bottomLeftHandle, handlePaint);
        canvas.drawBitmap(scaleIcon, handleBounds, bottomRightHandle, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getParent() != null) {
            // Keeps ancestors from taking over the gesture, e.g. for scrolling, while the area is
            // being touched.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Handles are tested before the interior, so a touch near a corner scales rather
                // than moves; a touch outside both leaves touchMode at MODE_NORMAL and is ignored.
                scaleLimited = false;
                activeHandle = hitTestHandle(x, y);

                if (activeHandle > POINT_NONE) {
                    touchMode = MODE_SCALE;
                } else {
                    if (isPointInArea(x, y)) {
                        touchMode = MODE_MOVE;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // 移动模式
                if (touchMode == MODE_MOVE) {
                    // The delta is measured from the previous event, because lastTouchX/Y are
                    // updated after every event, including ACTION_DOWN.
                    moveArea(x - lastTouchX, y - lastTouchY);
                }
                // 缩放模式
                else if (touchMode == MODE_SCALE) {
                    resizeByHandle(activeHandle, x - lastTouchX, y - lastTouchY);
                    lastTouchX = x;
                    lastTouchY = y;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Either drag mode ends by animating any out-of-bounds area back into view.
                if (touchMode == MODE_SCALE) {
                    touchMode = MODE_NORMAL;
                    animateBackInView();
                } else if (touchMode == MODE_MOVE) {
                    touchMode = MODE_NORMAL;
                    animateBackInView();
                }
                invalidate();
                // The listener receives the area as it is on release, and each snap-back animation
                // notifies it again when it ends.
                if (areaListener != null) {
                    areaListener.onAreaChanged(areaRect);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            default:
                break;
        }
        lastTouchX = x;
        lastTouchY = y;
        return true;
    }

    /**
     * 图层整体移动
     *
     * @param dx 横向距离
     * @param dy 纵向距离
     */
    public void moveArea(float dx, float dy) {
        //图层移动距离
        translateRect(areaRect, dx, dy);
        translateRect(topLeftHandle, dx, dy);
        translateRect(topRightHandle, dx, dy);
        translateRect(bottomLeftHandle, dx, dy);
        translateRect(bottomRightHandle, dx, dy);
        translateRect(topLeftHitArea, dx, dy);
        translateRect(topRightHitArea, dx, dy);
        translateRect(bottomLeftHitArea, dx, dy);
        translateRect(bottomRightHitArea, dx, dy);
        invalidate();
    }

    /**
     * Dividing by the recycler scale keeps the handles 18dp wide and the border 1dp wide on screen
     * at any zoom. Requires a non-null scaleView and overrides the initial 7dp radius.
     */
    public void updateHandleSize() {
        float scale = scaleView.getScaleByRecyclerView();
        // 控制点手柄的大小
        handleRadius = DensityUtils.dp2px(9.0f) / scale;
        int iconSize = (int) (2 * handleRadius);
        if (scaleIcon.getWidth() != iconSize || scaleIcon.getHeight() != iconSize) {
            scaleIcon = Bitmap.createScaledBitmap(scaleIconSource, iconSize, iconSize, true);
        }
        borderPaint.setStrokeWidth(DensityUtils.dp2px(1.0f) / scale);
    }

    /**
     * Ratio types 0 to 4 map to 1:1, 4:3, 3:4, 16:9 and 9:16 around the current centre; any other
     * value leaves the area unchanged.
     */
    public void setAspectRatio(int ratioType) {
        float areaWidth = areaRect.width();
        float areaHeight = areaRect.height();
        float centerX = areaRect.centerX();
        float centerY = areaRect.centerY();
        switch (ratioType) {
            case 0: {
                applyAspectRatio(areaWidth, areaHeight, centerX, centerY, 1 / 1.0f);
                break;
            }
            case 1: {
                applyAspectRatio(areaWidth, areaHeight, centerX, centerY, 4 / 3.0f);
                break;
            }
            case 2: {
                applyAspectRatio(areaWidth, areaHeight, centerX, centerY, 3 / 4.0f);
                break;
            }
            case 3: {
                applyAspectRatio(areaWidth, areaHeight, centerX, centerY, 16 / 9.0f);
                break;
            }
            case 4: {
                applyAspectRatio(areaWidth, areaHeight, centerX, centerY, 9 / 16.0f);
                break;
            }
        }
    }

    /**
     * Called with areaRect after the initial layout, after each aspect change, on touch release
     * and at the end of each snap-back animation.
     */
    public interface AreaChangeListener {
        /**
         * 图层区域变化监听器
         *
         * @param areaRectF 区域
         */
        void onAreaChanged(RectF areaRectF);
    }

}
