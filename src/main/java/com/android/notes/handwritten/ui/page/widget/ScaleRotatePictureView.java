/*
 * Draws one picture on a note page, cropped to a source region and rotated about its own centre,
 * and lets the user move it by dragging its body, resize it from corner handles and rotate it from
 * a side handle. bitmapRectF holds the unrotated destination box, and every handle rectangle is
 * derived from it in updateLayout and updateHandles. The drawn dots stay unrotated because onDraw
 * rotates the canvas, while the hit rectangles are turned into screen orientation so raw touch
 * points can be tested against them. onTouchEvent picks a mode on ACTION_DOWN and feeds each move
 * delta to translate, resizeByHandle or rotateByTouch; on release it animates the box back within
 * boundaryWidth of the host's edges and reports to pictureView's helper. Sizes are divided by the
 * host's scale factors in updateScale, which setBitmapData and setCropRect call before rebuilding
 * the layout.
 */
package com.android.notes.handwritten.ui.page.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.animation.PathInterpolator;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import contract.TouchMoveListener;
import theme.ThemeColorManager;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.utils.MatrixUtils;
import com.android.notes.handwritten.utils.GeometryUtils;
import com.android.notes.utils.AppContextHolder;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.BitmapLoader;
import com.android.notes.utils.StatisticsUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class ScaleRotatePictureView extends AppCompatImageView {
    /**
     * Radius of the round dots drawn at the four corners; updateScale later divides it by the
     * host's scale so it keeps a fixed on-screen size.
     */
    private float handleRadius = DensityUtils.dp2px(7f);
    /**
     * Radius of the filled circle drawn behind the rotate icon.
     */
    private float rotateHandleRadius = DensityUtils.dp2px(12f);

    /**
     * Last value the X restore animation applied; setUpdateTranslateX moves by the difference from
     * it, so it is zeroed before each animation starts.
     */
    private float translateX;
    private float translateY;
    /**
     * Margin the corner hit rectangles reach inward past a corner; together with handleRadius it
     * also sets the smallest width or height the box may shrink to, twice their sum.
     */
    private int handlePadding = DensityUtils.dp2px(4.0f);
    private EditPictureView pictureView;
    /**
     * How far the corner hit rectangles reach outward past the picture's corners, and part of the
     * extra height onMeasure reserves below.
     */
    private int rotateHandleOffset = DensityUtils.dp2px(33f);
    /**
     * Half the side of the square rotate hit area, which starts rotateIconOffset right of the box
     * and is centred on its vertical middle.
     */
    private int rotateHandleSize = DensityUtils.dp2px(23f);
    /**
     * Gap between the box's right edge and the rotate icon, bridged by a short line in onDraw.
     */
    private float rotateIconOffset = DensityUtils.dp2px(10f);
    /**
     * Position of the previous touch event; every MOVE is handled as a delta from it, and it is
     * refreshed after every event.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Easing curve shared by both restore animations.
     */
    private final PathInterpolator animInterpolator = new PathInterpolator(0.05f, 0.6f, 0.23f, 0.98f);
    /**
     * Formats with at most two decimals; resizeByHandle uses it to round the inverted scale
     * factor.
     */
    private DecimalFormat DF = new DecimalFormat("#.##");
    /**
     * 1 when idle, 2 while dragging the body, 3 while resizing from a corner and 4 while rotating;
     * onDraw hides handles depending on it.
     */
    private int touchMode = 1;
    /**
     * Least part of the picture, in pixels from the host view's edges, that clampToContainer and
     * restoreBounds keep inside; read once from resources when the class loads.
     */
    private static final int boundaryWidth = (int) AppContextHolder.getContext().getResources().getDimension(R.dimen.handwritten_boundary_width);
    private TouchMoveListener touchMoveListener;

    /**
     * Paints
     */
    private Paint strokePaint = new Paint();
    /**
     * White fill used both for the corner dots and as the paint for drawing the bitmap.
     */
    private Paint fillPaint = new Paint();
    /**
     * The SRC_IN filter tints whatever it draws to handleColor; onDraw switches its style between
     * stroking the dot rings and filling the rotate circle.
     */
    private Paint arcPaint = new Paint();

    /**
     * Handle bitmaps
     */

    private Bitmap scaleBitmap = BitmapLoader.loadBitmap(R.drawable.handwritten_ic_scale);
    private Bitmap rotateBitmap = BitmapLoader.loadBitmap(R.drawable.handwritten_ic_rotate);
    /**
     * The icon onDraw actually draws for the rotate handle; its bounds are reset every frame.
     */
    private Drawable rotateDrawable = ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.handwritten_ic_rotate);


    /**
     * Handle color
     */
    int handleColor = ThemeColorManager.getInstance().getThemeColor(true);

    /**
     * Rectangle whose size relates bitmap pixels to the units of bitmapRectF and cropRect; kept as
     * the same object passed to the constructor.
     */
    private RectF containerRect;

    /**
     * Source crop inside the bitmap, in bitmap pixels.
     */
    private Rect bitmapRect = new Rect();
    /**
     * Unrotated destination box the cropped region is drawn into, in this view's coordinates;
     * every handle is positioned from it.
     */
    private RectF bitmapRectF = new RectF();
    private Rect rotateBitmapRect = new Rect();
    private RectF rotateIconRect = new RectF();
    private RectF rotateHandleRect = new RectF();
    private Rect rotateBitmapRectSmall = new Rect();
    /**
     * The plain handles are the drawn dots, stored unrotated and drawn under onDraw's canvas
     * rotation; each CornerHandle is a larger hit rectangle kept in rotated screen position so
     * hitTestHandle can use raw touch coordinates.
     */
    private RectF topLeftHandle = new RectF();
    private RectF topLeftCornerHandle = new RectF();
    private RectF topRightHandle = new RectF();
    private RectF topRightCornerHandle = new RectF();
    private RectF bottomLeftHandle = new RectF();
    private RectF bottomLeftCornerHandle = new RectF();
    private RectF bottomRightHandle = new RectF();
    private RectF bottomRightCornerHandle = new RectF();

    /**
     * User rotation in degrees, changed by rotateByTouch and snapping; drawing and hit rectangles
     * use it plus defaultAngle, while snapping and getMatrix use it alone.
     */
    public float rotation = 0f;


    /**
     * Base angle supplied by setBitmapData and added to rotation wherever the picture is drawn or
     * hit-tested.
     */
    public float defaultAngle = 0f;
    /**
     * Running products of every scale applied by resizing or setCropRect, or values read back from
     * a matrix in setBitmapData; getMatrix builds from them.
     */
    public float scaleX = 1f, scaleY = 1f;
    /**
     * Handle hit on ACTION_DOWN: 5 for none, 6 to 9 for the top-left, top-right, bottom-left and
     * bottom-right corners, 15 for the rotate handle.
     */
    private int hitHandle = 5;
    /**
     * Scratch point reused by containsTouch; its integer fields truncate the touch coordinates.
     */
    private Point localPoint = new Point(0, 0);

    /**
     * Rebuilt in place on every getMatrix call, so a caller holding it sees later rebuilds;
     * setBitmapData copies its input into it.
     */
    public Matrix matrix = new Matrix();

    /**
     * Set when a resize has pushed the box under its minimum size, making resizeByHandle apply the
     * reciprocal of the drag ratio; cleared on each ACTION_DOWN.
     */
    private boolean inverseScale = false;
    /**
     * Degrees dragged since the last snap while rotating is true; undone on release if the hold is
     * still on.
     */
    private float accumulatedRotation = 0f;
    /**
     * True right after snapRotation, meaning the angle is held at the snap until the drag since
     * then exceeds snapMagnet.
     */
    private boolean rotating = false;
    private Matrix corMatrix = new Matrix();
    /**
     * Corner x,y pairs in the order top-left, top-right, bottom-left, bottom-right, mapped by
     * corMatrix in getMatrix.
     */
    private float[] dstBmpVerts = new float[8];
    /**
     * Restore animators reused between gestures; created on first need and cancelled and dropped
     * in release.
     */
    private ObjectAnimator translateXAnimator = null;
    private ObjectAnimator translateYAnimator = null;
    private float arcStrokeWidth = DensityUtils.dp2px(2f);
    private final Runnable snapRunnable = () -> snapRotation();
    /**
     * Guards rotateByDelta so snapRotation runs once per entry into the snap zone.
     */
    private boolean snapping = false;

    /**
     * Stores the host and container only; all handle rectangles stay empty until setBitmapData or
     * setCropRect runs updateLayout.
     */
    public ScaleRotatePictureView(EditPictureView pictureView, Context context, RectF rectF) {
        super(context);
        this.pictureView = pictureView;
        containerRect = rectF;
        init();
    }

    // 缩放resize
    private void resizeByHandle(int handle, float newX, float newY) {
        // Turns a corner drag into one uniform scale factor: the ratio of the corner's distance
        // from the box centre after adding the touch delta to its distance before, so a corner 100
        // px right of centre dragged 50 px further right gives 150 / 100 = 1.5. The corner is the
        // centre of its hit rectangle, already in rotated position, so the ratio works at any
        // angle.
        float cx = bitmapRectF.centerX();
        float cy = bitmapRectF.centerY();

        float oldX = 0;
        float oldY = 0;
        if (handle == 6) {
            oldX = topLeftCornerHandle.centerX();
            oldY = topLeftCornerHandle.centerY();
        } else if (handle == 7) {
            oldX = topRightCornerHandle.centerX();
            oldY = topRightCornerHandle.centerY();
        } else if (handle == 8) {
            oldX = bottomLeftCornerHandle.centerX();
            oldY = bottomLeftCornerHandle.centerY();
        } else if (handle == 9) {
            oldX = bottomRightCornerHandle.centerX();
            oldY = bottomRightCornerHandle.centerY();
        }

        // odx, ody are the corner's offset from the centre; ndx, ndy are that offset after the
        // touch delta, since newX and newY are deltas, not positions.
        float odx = oldX - cx;
        float ody = oldY - cy;
        float ndx = newX + oldX - cx;
        float ndy = newY + oldY - cy;

        float oLen = (float) Math.sqrt(odx * odx + ody * ody);
        float nLen = (float) Math.sqrt(ndx * ndx + ndy * ndy);
        float scale = nLen / oLen;
        // Once the box has hit its minimum size, the reciprocal is used so that continuing the
        // same inward drag grows the box again; a ratio of 0.8 becomes 1.25.
        if (inverseScale) {
            try {
                // Rounds 1/scale to at most two decimals through text; if the formatted text
                // cannot be parsed as a float, as with a locale that writes a decimal comma,
                // BigDecimal rounds half-up to two places instead.
                scale = Float.parseFloat(DF.format(1 / scale));
            } catch (NumberFormatException e) {
                BigDecimal bigDecimal = new BigDecimal(1 / scale);
                scale = bigDecimal.setScale(2, RoundingMode.HALF_UP).floatValue();
            }
        }
        float bitmapWidth = bitmapRectF.width() * scale;
        float bitmapHeight = bitmapRectF.height() * scale;

        // 如果小于角点一定距离就开始反向宽高计算
        if (bitmapHeight < (handlePadding + handleRadius) * 2 || bitmapWidth < (handlePadding + handleRadius) * 2) {
            if (scale < 1) {
                inverseScale = !inverseScale;
            }
        }
        // 超出画布宽高时不再缩放
        if (bitmapWidth > pictureView.getWidth() || bitmapHeight > pictureView.getHeight()) {
            return;
        }

        // From here the scale is committed to bitmapRectF; newRectf is a copy that is grown back
        // to the minimum if needed.
        GeometryUtils.scaleRect(bitmapRectF, scale);
        RectF newRectf = new RectF(bitmapRectF);
        boolean resizeRect = false;
        // 过小时按比例扩大到最小尺寸
        if (newRectf.width() < (handlePadding + handleRadius) * 2 || newRectf.height() < (handlePadding + handleRadius) * 2) {
            resizeRect = true;
        }
        // Grows both sides in proportion so the aspect ratio is kept: a 10×40 box with a minimum
        // of 22 gains 12 in width and 48 in height, becoming 22×88, and the height branch below is
        // then skipped.
        if (newRectf.width() < (handlePadding + handleRadius) * 2) {
            float changeWidth = (handlePadding + handleRadius) * 2 - newRectf.width();
            float changeHeight = newRectf.height() * (changeWidth / newRectf.width());
            newRectf.inset(-changeWidth / 2f, -changeHeight / 2f);
        }
        if (newRectf.height() < (handlePadding + handleRadius) * 2) {
            float changeHeight = (handlePadding + handleRadius) * 2 - newRectf.height();
            float changeWidth = newRectf.width() * (changeHeight / newRectf.height());
            newRectf.inset(-changeWidth / 2f, -changeHeight / 2f);
        }
        // The extra growth is folded into scale so that scaleX and scaleY still match the box's
        // true size.
        if (resizeRect) {
            float resizeScale = Math.max(newRectf.width() / bitmapRectF.width(), newRectf.height() / bitmapRectF.height());
            scale *= resizeScale;
            bitmapRectF = newRectf;
        }
        // 处理图片比例问题
        scaleX *= scale;
        scaleY *= scale;

        // 更新其他部分位置
        rotateIconRect = new RectF(bitmapRectF.right + rotateIconOffset, bitmapRectF.top + bitmapRectF.height() / 2f - rotateHandleRadius, bitmapRectF.right + rotateHandleRadius * 2 + rotateIconOffset, bitmapRectF.top + bitmapRectF.height() / 2f + rotateHandleRadius);
        rotateHandleRect.set(bitmapRectF.right + rotateIconOffset, bitmapRectF.top + bitmapRectF.height() / 2f - rotateHandleSize, bitmapRectF.right + rotateIconOffset + rotateHandleSize * 2, bitmapRectF.top + bitmapRectF.height() / 2f + rotateHandleSize);
        bottomRightHandle.offsetTo(bitmapRectF.right - handleRadius, bitmapRectF.bottom - handleRadius);
        bottomRightCornerHandle.offsetTo(bitmapRectF.right - (handlePadding + handleRadius), bitmapRectF.bottom - (handlePadding + handleRadius));
        bottomLeftHandle.offsetTo(bitmapRectF.left - handleRadius, bitmapRectF.bottom - handleRadius);
        bottomLeftCornerHandle.offsetTo(bitmapRectF.left - rotateHandleOffset, bitmapRectF.bottom - (handlePadding + handleRadius));
        topRightHandle.offsetTo(bitmapRectF.right - handleRadius, bitmapRectF.top - handleRadius);
        topRightCornerHandle.offsetTo(bitmapRectF.right - (handlePadding + handleRadius), bitmapRectF.top - rotateHandleOffset);
        topLeftHandle.offsetTo(bitmapRectF.left - handleRadius, bitmapRectF.top - handleRadius);
        topLeftCornerHandle.offsetTo(bitmapRectF.left - rotateHandleOffset, bitmapRectF.top - rotateHandleOffset);
        GeometryUtils.rotateRect(bottomRightCornerHandle, bitmapRectF.centerX(), bitmapRectF.centerY(), rotation + defaultAngle);
        GeometryUtils.rotateRect(bottomLeftCornerHandle, bitmapRectF.centerX(), bitmapRectF.centerY(), rotation + defaultAngle);
        GeometryUtils.rotateRect(topRightCornerHandle, bitmapRectF.centerX(), bitmapRectF.centerY(), rotation + defaultAngle);
        GeometryUtils.rotateRect(topLeftCornerHandle, bitmapRectF.centerX(), bitmapRectF.centerY(), rotation + defaultAngle);
        GeometryUtils.rotateRect(rotateHandleRect, bitmapRectF.centerX(), bitmapRectF.centerY(), rotation + defaultAngle);
        // requestLayout makes onMeasure resize the view to the new handle extents.
        requestLayout();
    }

    /**
     * Defers clampToContainer to the view's message queue, so it runs after the current call has
     * finished.
     */
    private void postClamp() {
        post(() -> clampToContainer());
    }

    /**
     * Animated counterpart of clampToContainer, run when a drag or resize ends. On each axis at
     * most one shift is chosen, so that the box's left edge ends at least boundaryWidth left of
     * the host's right edge, or its right edge at least boundaryWidth right of the host's left
     * edge, and likewise vertically.
     */
    private void restoreBounds() {
        float leftDis = 0;
        float topDis = 0;
        // rightDis is the gap from the box's left edge to the host's right edge, and bottomDis is
        // the box's right edge, i.e. its distance from the host's left edge; topBottomDis and
        // bottom do the same vertically.
        float rightDis = pictureView.getWidth() - bitmapRectF.left;
        float bottomDis = bitmapRectF.right;
        float topBottomDis = pictureView.getHeight() - bitmapRectF.top;
        float bottom = bitmapRectF.bottom;
        // With boundaryWidth 40 and a 1000-wide host, a box whose left edge sits at 980 gives
        // rightDis 20, so leftDis is -20 and the box animates 20 to the left until its left edge
        // is at 960.
        if (rightDis < boundaryWidth) {
            leftDis = rightDis - boundaryWidth;
            translateX = 0;
            // The animator drives setUpdateTranslateX by reflection on the property name;
            // translateX is reset first so the frames are applied as offsets from the current
            // position.
            if (translateXAnimator == null) {
                translateXAnimator = ObjectAnimator.ofFloat(this, "updateTranslateX", 0f, leftDis);
                translateXAnimator.setDuration(500);
                translateXAnimator.setInterpolator(animInterpolator);
            } else {
                translateXAnimator.setFloatValues(0f, leftDis);
            }
            // Old listeners are removed so a reused animator reports its end once rather than once
            // per earlier run.
            translateXAnimator.removeAllListeners();
            translateXAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    pictureView.getPictureViewHelper().onTransformEnd();
                }
            });
            translateXAnimator.start();
        } else if (bottomDis < boundaryWidth) {
            leftDis = boundaryWidth - bottomDis;
            translateX = 0;
            if (translateXAnimator == null) {
                translateXAnimator = ObjectAnimator.ofFloat(this, "updateTranslateX", 0f, leftDis);
                translateXAnimator.setDuration(500);
                translateXAnimator.setInterpolator(animInterpolator);
            } else {
                translateXAnimator.setFloatValues(0f, leftDis);
            }
            translateXAnimator.removeAllListeners();
            translateXAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    pictureView.getPictureViewHelper().onTransformEnd();
                }
            });
            translateXAnimator.start();
        }
        // Vertical correction, chosen independently of the horizontal one and animated in parallel
        // with it.
        if (topBottomDis < boundaryWidth) {
            topDis = topBottomDis - boundaryWidth;
            translateY = 0;
            if (translateYAnimator == null) {
                translateYAnimator = ObjectAnimator.ofFloat(this, "updateTranslateY", 0f, topDis);
                translateYAnimator.setDuration(500);
                translateYAnimator.setInterpolator(animInterpolator);
            } else {
                translateYAnimator.setFloatValues(0f, topDis);
            }
            translateYAnimator.removeAllListeners();
            translateYAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    pictureView.getPictureViewHelper().onTransformEnd();
                }
            });
            translateYAnimator.start();
        } else if (bottom < boundaryWidth) {
            topDis = boundaryWidth - bottom;
            translateY = 0;
            if (translateYAnimator == null) {
                translateYAnimator = ObjectAnimator.ofFloat(this, "updateTranslateY", 0f, topDis);
                translateYAnimator.setDuration(500);
                translateYAnimator.setInterpolator(animInterpolator);
            } else {
                translateYAnimator.setFloatValues(0f, topDis);
            }
            translateYAnimator.removeAllListeners();
            translateYAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    pictureView.getPictureViewHelper().onTransformEnd();
                }
            });
            translateYAnimator.start();
        }
        // With nothing to shift on either axis, the end is reported straight away; otherwise each
        // started animation reports it when it ends, so two animations give two calls.
        if (leftDis == 0 && topDis == 0){
            pictureView.getPictureViewHelper().onTransformEnd();
        }
    }

    /**
     * Maps the touch point back through the inverse of the total rotation about the box centre and
     * then tests the unrotated box, so a tilted picture is hit only inside its visible outline.
     */
    private boolean containsTouch(float x, float y) {
        localPoint.set((int) x, (int) y);
        GeometryUtils.rotatePoint(localPoint, bitmapRectF.centerX(), bitmapRectF.centerY(), -rotation-defaultAngle);
        return bitmapRectF.contains(localPoint.x, localPoint.y);
    }

    private void init() {
        initPaints();
    }

    /**
     * Only colours and styles are set here; stroke widths come from updateScale and onDraw.
     */
    private void initPaints() {
        strokePaint.setColor(handleColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);

        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        arcPaint.setColorFilter(new PorterDuffColorFilter(handleColor, PorterDuff.Mode.SRC_IN));
        arcPaint.setAntiAlias(true);
    }

    /**
     * Checks the corner hit areas before the rotate area, in this order, so where they overlap the
     * first match wins; raw view coordinates are matched against rectangles already placed in
     * rotated position.
     */
    private int hitTestHandle(float x, float y) {
        if (topLeftCornerHandle.contains(x, y)) {
            return 6;
        }
        if (topRightCornerHandle.contains(x, y)) {
            return 7;
        }
        if (bottomLeftCornerHandle.contains(x, y)) {
            return 8;
        }
        if (bottomRightCornerHandle.contains(x, y)) {
            return 9;
        }
        if (rotateHandleRect.contains(x, y)) {
            return 15;
        }
        return 5;
    }

    /**
     * Immediate, unanimated version of restoreBounds used after a layout rebuild: at most one
     * horizontal and one vertical correction, the left-edge case taking precedence over the
     * right-edge one and top over bottom. A box whose right edge is at 10 with boundaryWidth 40
     * gives dx 30, moving it right until 40 px of it lie right of the host's left edge.
     */
    private void clampToContainer() {
        float dx = 0;
        float dy = 0;

        float leftDistance = pictureView.getWidth() - bitmapRectF.left;
        float rightDistance = bitmapRectF.right;
        float topDistance = pictureView.getHeight() - bitmapRectF.top;
        float bottomDistance = bitmapRectF.bottom;

        if (leftDistance < boundaryWidth) {
            dx = leftDistance - boundaryWidth;
        } else if (rightDistance < boundaryWidth) {
            dx = boundaryWidth - rightDistance;
        }

        if (topDistance < boundaryWidth) {
            dy = topDistance - boundaryWidth;
        } else if (bottomDistance < boundaryWidth) {
            dy = boundaryWidth - bottomDistance;
        }

        // translate shifts the box and every handle together.
        if (dx != 0 || dy != 0) {
            translate(dx, dy);
        }

    }

    /**
     * 角度归正
     */
    private float snapMagnet = 3f;

    /**
     * Pulls rotation onto the nearest multiple of 90 degrees when it lies within snapMagnet (3)
     * degrees of it. Java's % keeps the sign, so -88 gives an offset of -2 and lands on -90, 1.5
     * gives -1.5 and lands on 0, and 45 falls outside both windows and is left alone. Afterwards
     * rotating is set, so the next small drags are held at the snap and counted in
     * accumulatedRotation.
     */
    private void snapRotation() {
        float offest = 0f;
        float current = rotation % 90;
        if (Math.abs(current) < snapMagnet) {
            // 0 度吸附，统一处理正负 0 就可以了。
            offest = -current;
        } else if (Math.abs(current) > 90 - snapMagnet) {
            if (current > 0) {
                // 同向吸附
                offest = 90 - current;
            } else {
                // 反向吸附
                offest = -90 - current;
            }
        }
        rotation += offest;
        accumulatedRotation = 0f;
        updateHandles();
        rotating = true;
        snapping = false;
    }

    /**
     * Setter the ObjectAnimator calls with the animated total offset; it applies only the change
     * since the previous frame, so frames at 0, -10 and -30 move the box by 0, -10 and -20.
     */
    public void setUpdateTranslateX(float x) {
        translate(x - translateX, 0);
        translateX = x;
    }

    public void setUpdateTranslateY(float y) {
        translate(0, y - translateY);
        translateY = y;
    }

    /**
     * Runs after rotation already includes degree and decides whether to snap, hold or follow.
     * Entering the snap zone with rotating false snaps once; while rotating is true the degrees
     * are counted and the handles are left in place until the count passes snapMagnet, which ends
     * the hold; otherwise the handles follow the new angle.
     */
    private void rotateByDelta(float degree) {
        float current = rotation % 90;
        if ((Math.abs(current) < snapMagnet || Math.abs(current) > 90 - snapMagnet) && !rotating) {
            if (!snapping) {
                snapRotation();
                snapping = true;
            }
            accumulatedRotation = 0f;
            updateHandles();
        } else {
            // rotation keeps changing during the hold; on release onTouchEvent subtracts
            // accumulatedRotation to fall back to the snapped angle.
            if (rotating) {
                accumulatedRotation += degree;
                if (Math.abs(accumulatedRotation) > snapMagnet) {
                    rotating = false;
                    updateHandles();
                    accumulatedRotation = 0f;
                }
                snapping = false;
            } else {
                accumulatedRotation = 0f;
                updateHandles();
                snapping = false;
            }
        }
    }

    private static void offsetRect(RectF rectF, float x, float y) {
        rectF.left += x;
        rectF.right += x;
        rectF.top += y;
        rectF.bottom += y;
    }

    /**
     * eventX and eventY are the move delta, not a position. The step angle is the angle between
     * the centre-to-rotate-handle vector and that vector plus the delta, found from their dot
     * product: a handle 100 px right of centre and a 10 px downward move give cos = 10000 / (100 ×
     * 100.5) ≈ 0.995, about 5.7 degrees.
     */
    private void rotateByTouch(float eventX, float eventY) {
        float cx = bitmapRectF.centerX();
        float cy = bitmapRectF.centerY();
        float sx = rotateHandleRect.centerX();
        float sy = rotateHandleRect.centerY();
        float dsx = sx - cx;
        float dsy = sy - cy;
        float dfx = eventX + sx - cx;
        float dfy = eventY + sy - cy;

        float cosk = (dsx * dfx + dsy * dfy)
                / ((float) Math.sqrt(dsx * dsx + dsy * dsy) * (float) Math.sqrt(dfx * dfx + dfy * dfy));
        // A ratio outside [-1, 1] has no arccosine, so such steps are dropped.
        if (cosk > 1 || cosk < -1) {
            return;
        }
        // The sign comes from the 2D cross product: with y pointing down, positive means clockwise
        // on screen, the same direction canvas.rotate uses for positive angles, so the example
        // above gives 100 × 10 > 0 and +5.7.
        float sk = dsx * dfy - dfx * dsy > 0 ? 1 : -1;
        float degree = sk * (float) Math.toDegrees(Math.acos(cosk));
        rotation += degree;
        rotateByDelta(degree);
    }

    /**
     * Re-derives the hit rectangles from bitmapRectF and the total angle: offsetTo puts each back
     * in its unrotated place at its current size, and rotateRect turns it about the centre. The
     * drawn dots and the rotate icon are not touched, so code that changes the box size
     * repositions them itself, as updateLayout and resizeByHandle do.
     */
    private void updateHandles() {
        rotateHandleRect.offsetTo(bitmapRectF.right + rotateIconOffset, bitmapRectF.top + bitmapRectF.height() / 2f - rotateHandleSize);
        bottomRightCornerHandle.offsetTo(bitmapRectF.right - (handlePadding + handleRadius), bitmapRectF.bottom - (handlePadding + handleRadius));
        bottomLeftCornerHandle.offsetTo(bitmapRectF.left - rotateHandleOffset, bitmapRectF.bottom - (handlePadding + handleRadius));
        topRightCornerHandle.offsetTo(bitmapRectF.right - (handlePadding + handleRadius), bitmapRectF.top - rotateHandleOffset);
        topLeftCornerHandle.offsetTo(bitmapRectF.left - rotateHandleOffset, bitmapRectF.top - rotateHandleOffset);
        GeometryUtils.rotateRect(bottomRightCornerHandle, bitmapRectF.centerX(), bitmapRectF.centerY(), rotation + defaultAngle);
        GeometryUtils.rotateRect(bottomLeftCornerHandle, bitmapRectF.centerX(), bitmapRectF.centerY(), rotation + defaultAngle);
        GeometryUtils.rotateRect(topRightCornerHandle, bitmapRectF.centerX(), bitmapRectF.centerY(), rotation + defaultAngle);
        GeometryUtils.rotateRect(topLeftCornerHandle, bitmapRectF.centerX(), bitmapRectF.centerY(), rotation + defaultAngle);
        GeometryUtils.rotateRect(rotateHandleRect, bitmapRectF.centerX(), bitmapRectF.centerY(), rotation + defaultAngle);
        requestLayout();
    }

    /**
     * 布局更新重置布局样式
     */
    public void updateScale() {
        {
            // Divides each dp size by the product of the host's two scale factors so handles keep
            // the same on-screen size when the page is zoomed; a product of 2 turns the 7dp dot
            // radius into 3.5dp in this view's units.
            handleRadius = DensityUtils.dp2px(7f) / (pictureView.getScale() * pictureView.getScaleByRecyclerView());
            rotateHandleRadius = DensityUtils.dp2px(12f) / (pictureView.getScale() * pictureView.getScaleByRecyclerView());
            rotateIconOffset = DensityUtils.dp2px(10f) / (pictureView.getScale() * pictureView.getScaleByRecyclerView());
        }
        {
            // Creates fresh copies of the handle bitmaps scaled to each handle's diameter,
            // truncated to whole pixels.
            scaleBitmap = Bitmap.createScaledBitmap(BitmapLoader.loadBitmap(R.drawable.handwritten_ic_scale), (int) (handleRadius * 2), (int) (handleRadius * 2), true);
            rotateBitmap = Bitmap.createScaledBitmap(BitmapLoader.loadBitmap(R.drawable.handwritten_ic_rotate), (int) (rotateHandleRadius * 2), (int) (rotateHandleRadius * 2), true);
        }
        {
            // The outline width, the rotate hit size and the corner reach get the same division;
            // the int casts truncate.
            strokePaint.setStrokeWidth(DensityUtils.dp2px(2.5f) / (pictureView.getScale() * pictureView.getScaleByRecyclerView()));
            rotateHandleSize = (int) (DensityUtils.dp2px(23f) / (pictureView.getScale() * pictureView.getScaleByRecyclerView()));
            rotateHandleOffset = (int) (DensityUtils.dp2px(33f) / (pictureView.getScale() * pictureView.getScaleByRecyclerView()));
            arcStrokeWidth = Resources.getSystem().getDisplayMetrics().density * 2.0f / (pictureView.getScale() * pictureView.getScaleByRecyclerView());
        }
    }

    // 获取当前图片自带的下边界
    public float getBitmapBottom() {
        // Lowest point among the centres of the four corner hit rectangles and the rotate hit
        // area, all in rotated position; onMeasure adds margins to it for the view height, so it
        // follows the handles rather than the bitmap edge itself.
        return Math.max(Math.max(Math.max(topLeftCornerHandle.centerY(), topRightCornerHandle.centerY()),
                Math.max(bottomLeftCornerHandle.centerY(), bottomRightCornerHandle.centerY())
        ), rotateHandleRect.centerY());
    }

    // 获取当前图片自带的左边界
    public float getBitmapLeft() {
        // Leftmost centre among the corner and rotate hit areas, in rotated position.
        return Math.min(Math.min(Math.min(topLeftCornerHandle.centerX(), topRightCornerHandle.centerX()),
                Math.min(bottomLeftCornerHandle.centerX(), bottomRightCornerHandle.centerX())
        ), rotateHandleRect.centerX());
    }

    // 获取图片裁剪的bitmapRect
    public Rect getBitmapRect() {
        // Returns the live crop itself, so changes made by a caller alter what onDraw draws.
        return bitmapRect;
    }

    // 获取图片真实的bitmapRectF
    public RectF getBitmapRectF() {
        return bitmapRectF;
    }

    // 获取当前图片自带的右边界
    public float getBitmapRight() {
        // Rightmost centre among the corner and rotate hit areas; onMeasure derives the view width
        // from it.
        return Math.max(Math.max(Math.max(topLeftCornerHandle.centerX(), topRightCornerHandle.centerX()),
                Math.max(bottomLeftCornerHandle.centerX(), bottomRightCornerHandle.centerX())
        ), rotateHandleRect.centerX());
    }

    // 获取当前图片自带的上边界
    public float getBitmapTop() {
        // Topmost centre among the corner and rotate hit areas, in rotated position.
        return Math.min(Math.min(Math.min(topLeftCornerHandle.centerY(), topRightCornerHandle.centerY()),
                Math.min(bottomLeftCornerHandle.centerY(), bottomRightCornerHandle.centerY())
        ), rotateHandleRect.centerY());
    }

    // 获得裁剪大小后的rectF
    public RectF getCropRect() {
        // Converts the pixel crop to container units: in a 2000-px-wide bitmap shown in a 500-wide
        // container, a crop left of 400 becomes 100.
        if (pictureView.getBitmap() != null) {
            return new RectF(bitmapRect.left * containerRect.width() / pictureView.getBitmap().getWidth(),
                    bitmapRect.top * containerRect.height() / pictureView.getBitmap().getHeight(),
                    bitmapRect.right * containerRect.width() / pictureView.getBitmap().getWidth(),
                    bitmapRect.bottom * containerRect.height() / pictureView.getBitmap().getHeight());
        }
        // Without a bitmap the pixel crop is returned unconverted.
        return new RectF(bitmapRect.left, bitmapRect.top, bitmapRect.right, bitmapRect.bottom);
    }

    public float getDefaultAngleAngle() {
        return defaultAngle;
    }

    /**
     * Overrides View.getMatrix to build rotate, then scale by scaleX and scaleY, then translate,
     * where the translation is the offset of the uncropped image's rotated centre from the
     * container's centre.
     */
    @Override
    public Matrix getMatrix() {
        RectF boundsRectF = getBitmapRectF();
        Rect clipBounds = getBitmapRect();
        float crossLeft = 0;
        float crossRight = 0;
        float crossTop = 0;
        float crossBottom = 0;
        if (pictureView.getBitmap() != null) {
            // 对齐计算，因为 current bitmap bounds : local clip bitmap size 放大的比例，一致
            {
                // crossLeft to crossBottom extend the box outward to where the uncropped image's
                // edges would be: a 1000-px bitmap in a 500-wide container, cropped from pixel 200
                // at scaleX 1, gives crossLeft = -200 × 0.5 = -100.
                crossLeft = (0 - clipBounds.left) * containerRect.width() / pictureView.getBitmap().getWidth() * scaleX;
                crossRight = (pictureView.getBitmap().getWidth() - clipBounds.right) * containerRect.width() / pictureView.getBitmap().getWidth() * scaleX;
                crossTop = (0 - clipBounds.top) * containerRect.height() / pictureView.getBitmap().getHeight() * scaleY;
                crossBottom = (pictureView.getBitmap().getHeight() - clipBounds.bottom) * containerRect.height() / pictureView.getBitmap().getHeight() * scaleY;
            }
        }
        RectF clipRect = new RectF(boundsRectF.left + crossLeft, boundsRectF.top + crossTop, boundsRectF.right + crossRight, boundsRectF.bottom + crossBottom);
        dstBmpVerts[0] = clipRect.left;
        dstBmpVerts[1] = clipRect.top;
        dstBmpVerts[2] = clipRect.right;
        dstBmpVerts[3] = clipRect.top;
        dstBmpVerts[4] = clipRect.left;
        dstBmpVerts[5] = clipRect.bottom;
        dstBmpVerts[6] = clipRect.right;
        dstBmpVerts[7] = clipRect.bottom;
        // Only rotation is used here, not defaultAngle, and the extended corners are turned about
        // the visible box's centre.
        corMatrix.reset();
        corMatrix.postTranslate(-boundsRectF.centerX(), -boundsRectF.centerY());
        corMatrix.postRotate(rotation);
        corMatrix.postTranslate(boundsRectF.centerX(), boundsRectF.centerY());
        corMatrix.mapPoints(dstBmpVerts);
        // Vertices 0-1 and 6-7 are opposite corners, so their midpoint is the rotated centre of
        // the extended rectangle.
        float centerTransX = (dstBmpVerts[0] + dstBmpVerts[6]) / 2 - containerRect.centerX();
        float centerTransY = (dstBmpVerts[1] + dstBmpVerts[7]) / 2 - containerRect.centerY();
        matrix.reset();
        matrix.postRotate(rotation);
        matrix.postScale(scaleX, scaleY);
        matrix.postTranslate(centerTransX, centerTransY);
        return matrix;
    }

    public float getRotateAngle() {
        return (rotation + defaultAngle);
    }

    /**
     * Restores a saved state. updateScale runs first so updateLayout builds handles at the current
     * zoom; cropRect in container units becomes bitmap pixels with truncation, the inverse of
     * getCropRect; a non-null matrix is copied and its rotation and scales read back with
     * MatrixUtils, otherwise the existing values stay.
     */
    public void setBitmapData(RectF cropRect, RectF defaultRectF, Matrix matrix, float angle) {
        updateScale();
        if (pictureView.getBitmap() != null) {
            bitmapRect.set((int) (cropRect.left * pictureView.getBitmap().getWidth() / containerRect.width()),
                    (int) (cropRect.top * pictureView.getBitmap().getHeight() / containerRect.height()),
                    (int) (cropRect.right * pictureView.getBitmap().getWidth() / containerRect.width()),
                    (int) (cropRect.bottom * pictureView.getBitmap().getHeight() / containerRect.height()));
        }
        defaultAngle = angle;
        bitmapRectF.set(defaultRectF);
        if (matrix != null) {
            this.matrix.set(matrix);
            float[] v = new float[9];
            this.matrix.getValues(v);
            rotation = MatrixUtils.getRotation(v);
            scaleX = MatrixUtils.getScaleX(v);
            scaleY = MatrixUtils.getScaleY(v);
        }
        updateLayout();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draws nothing without a host or a bitmap.
        if (pictureView == null) {
            return;
        }
        Bitmap bitmap = pictureView.getBitmap();

        if (bitmap == null) {
            return;
        }
        canvas.save();
        // Everything between save and restore is drawn in the rotated frame, which is why the
        // dots, outline and rotate icon are kept unrotated.
        canvas.rotate(rotation + defaultAngle, bitmapRectF.centerX(), bitmapRectF.centerY());
        if (!bitmap.isRecycled()) {
            // bitmapRect selects the source pixels and bitmapRectF the destination, so cropping
            // and scaling happen in this one call.
            canvas.drawBitmap(bitmap, bitmapRect, bitmapRectF, fillPaint);
        }

        // Handles appear only while the host reports the picture selected; the dots are hidden
        // while dragging (mode 2), and the rotate icon is also hidden while resizing (mode 3).
        if (pictureView.isPictureSelected()) {
            canvas.drawRect(bitmapRectF, strokePaint);
            if (touchMode != 2) {
                canvas.drawOval(topLeftHandle, fillPaint);
                canvas.drawOval(topRightHandle, fillPaint);
                canvas.drawOval(bottomLeftHandle, fillPaint);
                canvas.drawOval(bottomRightHandle, fillPaint);
                // Ring width is 4dp worth of pixels divided by the host's scale, recomputed each
                // frame; each 360-degree arc draws a full ring over a white dot.
                float w = Resources.getSystem().getDisplayMetrics().density * 4.0f / (pictureView.getScale() * pictureView.getScaleByRecyclerView());
                arcPaint.setStyle(Paint.Style.STROKE);
                arcPaint.setStrokeWidth(w);
                canvas.drawArc(topLeftHandle, -90, 360, false, arcPaint);
                canvas.drawArc(topRightHandle, -90, 360, false, arcPaint);
                canvas.drawArc(bottomLeftHandle, -90, 360, false, arcPaint);
                canvas.drawArc(bottomRightHandle, -90, 360, false, arcPaint);
            }

            if (touchMode != 3 && touchMode != 2) {
                canvas.drawLine(bitmapRectF.right, bitmapRectF.top + bitmapRectF.height() / 2f, bitmapRectF.right + rotateIconOffset, bitmapRectF.top + bitmapRectF.height() / 2f, strokePaint);
                // The same tinted paint in FILL style gives a solid circle behind the drawable.
                arcPaint.setStyle(Paint.Style.FILL);
                canvas.drawOval(rotateIconRect, arcPaint);
                // Adding 0.5 before the int cast rounds positive coordinates to the nearest pixel.
                rotateDrawable.setBounds((int) (rotateIconRect.left + 0.5f), (int) (rotateIconRect.top + 0.5f), (int) (rotateIconRect.right + 0.5f), (int) (rotateIconRect.bottom + 0.5f));
                rotateDrawable.draw(canvas);
            }
        }
        canvas.restore();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs: the size runs from the origin to the handles' right and
        // bottom extents plus room for the rotate hit area and corner margins, so the view grows
        // as the picture moves right or down.
        int desiredWidth = (int) (getBitmapRight() + rotateHandleSize * 2);
        int desiredHeight = (int) (getBitmapBottom() + rotateHandleOffset + handlePadding + handleRadius);
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getParent() != null) {
            // Stops parents from intercepting the rest of the gesture, so a scrolling container
            // does not take over a drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean intercepted = false;
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            // Resets per-gesture state and chooses the mode; handles are tested before the body,
            // so a corner area inside the box resizes rather than moves.
            case MotionEvent.ACTION_DOWN:
                intercepted = true;
                inverseScale = false;
                accumulatedRotation = 0f;
                rotating = false;
                hitHandle = hitTestHandle(x, y);
                if (hitHandle > 5) {
                    pictureView.setSelect(true);
                    if (hitHandle == 15) {
                        touchMode = 4;
                    } else {
                        touchMode = 3;
                    }
                } else if (containsTouch(x, y)) {
                    pictureView.setSelect(true);
                    touchMode = 2;
                } else {
                    // Returning false on DOWN means this view does not receive the rest of the
                    // gesture.
                    intercepted = false;
                }

                if (touchMoveListener != null) touchMoveListener.onDown();
                break;
            case MotionEvent.ACTION_MOVE:
                // Each branch gets the delta since the previous event.
                if (touchMode == 3) {
                    resizeByHandle(hitHandle, x - lastTouchX, y - lastTouchY);
                } else if (touchMode == 2) {
                    translate(x - lastTouchX, y - lastTouchY);
                } else if (touchMode == 4) {
                    rotateByTouch(x - lastTouchX, y - lastTouchY);
                }
                // The host is told about every move, whatever the mode; the change flag below is
                // set only when a listener is registered.
                pictureView.getPictureViewHelper().onTransforming();
                if (touchMoveListener != null) {
                    touchMoveListener.onMove();
                    pictureView.setIsChange(true);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Move and resize ends animate the box back inside bounds, and restoreBounds
                // reports the end itself; rotation reports it directly after undoing a held snap.
                if (touchMode == 3) {
                    touchMode = 1;
                    restoreBounds();
                    StatisticsUtils.reportEvent("040|102|5|10",true,"btm_name","2" );
                } else if (touchMode == 2) {
                    touchMode = 1;
                    restoreBounds();
                    StatisticsUtils.reportEvent("040|102|5|10",true,"btm_name","1" );
                } else if (touchMode == 4) {
                    touchMode = 1;
                    if (rotating) {
                        // Drops the degrees dragged during a snap hold, returning to the snapped
                        // angle.
                        rotation -= accumulatedRotation;
                    }
                    snapping = false;
                    StatisticsUtils.reportEvent("040|102|5|10",true,"btm_name","3" );
                    pictureView.getPictureViewHelper().onTransformEnd();
                }
                invalidate();
                if (touchMoveListener != null) touchMoveListener.onUp();
                break;
        }
        // Updated for every action, so DOWN seeds the delta of the first MOVE.
        lastTouchX = x;
        lastTouchY = y;
        return intercepted;
    }

    /**
     * Rebuilds every handle rectangle from bitmapRectF and the current sizes: dots of radius
     * handleRadius centred on the corners, and corner hit areas reaching rotateHandleOffset
     * outward and handlePadding + handleRadius inward, e.g. the top-left one spans from (left -
     * offset, top - offset) to (left + padding + radius, top + padding + radius). updateHandles
     * then turns the hit areas into rotated position, and postClamp later pulls the box back
     * inside the host.
     */
    public void updateLayout() {
        rotateBitmapRectSmall.set(0, 0, (int) (handleRadius * 2), (int) (handleRadius * 2));
        topLeftHandle.set(bitmapRectF.left - handleRadius, bitmapRectF.top - handleRadius, bitmapRectF.left + handleRadius, bitmapRectF.top + handleRadius);
        topLeftCornerHandle = new RectF(bitmapRectF.left - rotateHandleOffset, bitmapRectF.top - rotateHandleOffset, bitmapRectF.left + handlePadding + handleRadius, bitmapRectF.top + handlePadding + handleRadius);
        topRightHandle.set(bitmapRectF.right - handleRadius, bitmapRectF.top - handleRadius, bitmapRectF.right + handleRadius, bitmapRectF.top + handleRadius);
        topRightCornerHandle = new RectF(bitmapRectF.right - (handlePadding + handleRadius), bitmapRectF.top - rotateHandleOffset, bitmapRectF.right + rotateHandleOffset, bitmapRectF.top + handlePadding + handleRadius);
        bottomLeftHandle.set(bitmapRectF.left - handleRadius, bitmapRectF.bottom - handleRadius, bitmapRectF.left + handleRadius, bitmapRectF.bottom + handleRadius);
        bottomLeftCornerHandle = new RectF(bitmapRectF.left - rotateHandleOffset, bitmapRectF.bottom - (handlePadding + handleRadius), bitmapRectF.left + handlePadding + handleRadius, bitmapRectF.bottom + rotateHandleOffset);
        bottomRightHandle.set(bitmapRectF.right - handleRadius, bitmapRectF.bottom - handleRadius, bitmapRectF.right + handleRadius, bitmapRectF.bottom + handleRadius);
        bottomRightCornerHandle = new RectF(bitmapRectF.right - (handlePadding + handleRadius), bitmapRectF.bottom - (handlePadding + handleRadius), bitmapRectF.right + rotateHandleOffset, bitmapRectF.bottom + rotateHandleOffset);
        rotateBitmapRect.set(0, 0, (int) (rotateHandleRadius * 2), (int) (rotateHandleRadius * 2));
        rotateIconRect = new RectF(bitmapRectF.right + rotateIconOffset, bitmapRectF.top + bitmapRectF.height() / 2f - rotateHandleRadius, bitmapRectF.right + rotateIconOffset + rotateHandleRadius * 2, bitmapRectF.top + bitmapRectF.height() / 2f + rotateHandleRadius);
        rotateHandleRect = new RectF(bitmapRectF.right + rotateIconOffset, bitmapRectF.top + bitmapRectF.height() / 2f - rotateHandleSize, bitmapRectF.right + rotateIconOffset + rotateHandleSize * 2, bitmapRectF.top + bitmapRectF.height() / 2f + rotateHandleSize);

        updateHandles();
        postClamp();
    }

    public void setTouchMoveListener(TouchMoveListener listener) {
        this.touchMoveListener = listener;
    }

    /**
     * Recycles the scaled handle bitmaps and stops the restore animations; cancelling a running
     * ObjectAnimator also delivers onAnimationEnd, so the host's onTransformEnd can fire from
     * here.
     */
    public void release() {
        if (scaleBitmap != null && !scaleBitmap.isRecycled()) {
            scaleBitmap.recycle();
            scaleBitmap = null;
        }
        if (rotateBitmap != null && !rotateBitmap.isRecycled()) {
            rotateBitmap.recycle();
            rotateBitmap = null;
        }
        if (translateXAnimator != null) {
            translateXAnimator.cancel();
            translateXAnimator = null;
        }

        if (translateYAnimator != null) {
            translateYAnimator.cancel();
            translateYAnimator = null;
        }
    }

    /**
     * Applies a new crop and box, ignoring the call if either is null. A box larger than the host
     * is shrunk about its centre, keeping its aspect: 1200×600 in a 1000-wide host loses 200 in
     * width and 100 in height and becomes 1000×500. newBoundRectF is changed in place, and the
     * shrink ratio is multiplied into scaleX and scaleY.
     */
    public void setCropRect(Rect newClipRect, RectF newBoundRectF) {
        if (newBoundRectF == null || newClipRect == null) {
            return;
        }
        updateScale();
        RectF tempBoundsRectF = new RectF(newBoundRectF);
        if (newBoundRectF.width() > pictureView.getWidth()) {
            float reduceWidth = (newBoundRectF.width() - pictureView.getWidth());
            newBoundRectF.inset(reduceWidth / 2, newBoundRectF.height() * (reduceWidth / newBoundRectF.width()) / 2);
        }
        if (newBoundRectF.height() > pictureView.getHeight()) {
            float reduceHeight = (newBoundRectF.height() - pictureView.getHeight());
            newBoundRectF.inset(newBoundRectF.width() * (reduceHeight / newBoundRectF.height()) / 2, reduceHeight / 2);
        }
        scaleX *= newBoundRectF.width() / tempBoundsRectF.width();
        scaleY *= newBoundRectF.height() / tempBoundsRectF.height();
        bitmapRect.set(newClipRect);
        bitmapRectF.set(newBoundRectF);
        updateLayout();
    }
    /**
     * Moves the box and every handle rectangle by the same amount without re-rotating; the hit
     * areas already in rotated position stay correct because the rotation centre moves with the
     * box.
     */
    public void translate(float dx, float dy) {

        offsetRect(bitmapRectF, dx, dy);

        offsetRect(topLeftHandle, dx, dy);
        offsetRect(topRightHandle, dx, dy);

        offsetRect(bottomLeftHandle, dx, dy);
        offsetRect(bottomRightHandle, dx, dy);

        offsetRect(topLeftCornerHandle, dx, dy);
        offsetRect(topRightCornerHandle, dx, dy);
        offsetRect(bottomLeftCornerHandle, dx, dy);
        offsetRect(bottomRightCornerHandle, dx, dy);
        offsetRect(rotateHandleRect, dx, dy);
        offsetRect(rotateIconRect, dx, dy);
        // requestLayout lets onMeasure resize the view to the new extents.
        requestLayout();
    }

}
