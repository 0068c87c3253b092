/*
 * Shows a picture under a crop frame that can be rotated, dims the picture outside the frame,
 * draws corner and edge handles, and turns drags into frame resizing or picture panning.
 * setTransform sets up the state: it reads rotation and scale from a matrix, sets cropRect, builds
 * the picture corners into baseCorners, and anchors lastMatrix and rotateMatrix through
 * resetCropCorners. On a touch, getTouchMode picks a mode code (5 none, 6 to 13 handles, 14 pan).
 * Each ACTION_MOVE goes through handleDrag to resizeCrop and adjustCropRect, or to moveCrop, and
 * ACTION_UP commits a pan into baseCorners. cropRect and cropCorners share one unrotated frame
 * that pivots on the crop centre, so drawing, hit tests, bound checks and getRect compare them
 * directly.
 */
package com.android.notes.handwritten.ui.page.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import contract.TouchMoveListener;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.utils.GeometryUtils;
import com.android.notes.handwritten.utils.DimenUtils;
import com.android.notes.handwritten.utils.MatrixUtils;
import com.android.notes.utils.BitmapLoader;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.StatisticsUtils;

import theme.ThemeColorManager;

/**
 * 图片裁剪 View，实现图片裁剪框的绘制、手势处理、四角/边中点拖动缩放及裁剪结果计算。
 *
 */
public class CropPictureView extends View {
    /**
     * Serves three purposes: the hit radius around handles, the smallest width or height
     * resizeCrop allows, and the margin onMeasure adds past the picture's far corner.
     */
    private static final int touchTolerance = DensityUtils.dp2px(17.0f);
    /**
     * Supplies the picture bitmap, the zoom factors used by updateScale and the transform
     * callbacks fired from onTouchEvent.
     */
    private EditPictureView pictureView;
    /**
     * These four handle sizes start in dp pixels; updateScale divides them by the current zoom so
     * the handles keep one on-screen size.
     */
    private float iconMargin = DensityUtils.dp2px(4.0f);
    private float cornerIconSize = DensityUtils.dp2px(30.0f);
    private float edgeIconLength = DensityUtils.dp2px(30.0f);
    private float edgeIconThickness = DensityUtils.dp2px(4.0f);
    private Matrix rotateMatrix = new Matrix();                          // 以裁剪框中心为轴的旋转矩阵
    /**
     * Rotation about the crop centre as it stood at the last resetCropCorners. adjustCropRect maps
     * baseCorners through it to find where the picture sits on screen while the frame is being
     * resized.
     */
    private Matrix lastMatrix = new Matrix();
    private Rect bitmapRect = new Rect();                                // 原图宽高矩形
    private RectF cropRect = new RectF();                                // 裁剪框（未旋转坐标系）
    /**
     * Scratch target rectangle that resizeCrop and clampCropToBitmap fill before handing it to
     * adjustCropRect.
     */
    private RectF tempRect = new RectF();
    /**
     * Source rectangles covering the whole of each handle bitmap, filled by updateIconBounds and
     * used by drawHandles.
     */
    private Rect cornerIconBounds = new Rect();
    private Rect horizontalIconBounds = new Rect();
    private Rect verticalIconBounds = new Rect();
    /**
     * Handle artwork loaded at construction; updateScale replaces each one with a copy scaled to
     * the current zoom.
     */
    private Bitmap topLeftIcon = BitmapLoader.b(R.drawable.handwritten_ic_lefttop);
    private Bitmap topRightIcon = BitmapLoader.b(R.drawable.handwritten_ic_righttop);
    private Bitmap bottomLeftIcon = BitmapLoader.b(R.drawable.handwritten_ic_leftbottom);
    private Bitmap bottomRightIcon = BitmapLoader.b(R.drawable.handwritten_ic_rightbottom);
    private Bitmap topBottomIcon = BitmapLoader.b(R.drawable.handwritten_ic_topbottom);
    private Bitmap leftRightIcon = BitmapLoader.b(R.drawable.handwritten_ic_leftright);
    private RectF initialRect = new RectF();

    /**
     * Read once when the view is created, then used as the border colour and, through an SRC_IN
     * colour filter, to tint the handle icons.
     */
    int themeColor = ThemeColorManager.getInstance().getThemeColor(true);
    /**
     * 裁剪框边框画笔
     */
    private Paint borderPaint = new Paint();
    /**
     * 裁剪框外部图片区域蒙层画笔（半透明黑）
     */
    private Paint maskPaint = new Paint();
    /**
     * Opaque black paint: draws the picture at full alpha and paints the crop rectangle into the
     * layer that the SRC_OUT mask then cuts against.
     */
    private Paint shadePaint = new Paint();
    private Paint iconPaint = new Paint();
    /**
     * Kept as a single instance and attached to maskPaint only while the mask is drawn.
     */
    private final PorterDuffXfermode srcOutMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
    /**
     * Pairs with lastTouchY; both are refreshed after every event, so each ACTION_MOVE delta is
     * measured from the previous event, down included.
     */
    private float lastTouchX;
    /**
     * 上次触摸点（屏幕坐标），用于计算拖动增量
     */
    private float lastTouchY;
    private TouchMoveListener touchMoveListener;
    /**
     * Mode code chosen on ACTION_DOWN; 5 means idle. onDraw shows the thirds grid only for handle
     * modes 6 to 13.
     */
    private int dragMode = 5;
    /**
     * Rotation read from the transform matrix; extraRotation is added on top. Every rotation in
     * this class uses their sum.
     */
    private float rotation = 0f;
    private float extraRotation = 0f;
    /**
     * 图片显示区域四个角的坐标（未旋转坐标系），顺序：左上->右上->左下->右下
     */
    private float[] cropCorners = new float[8];
    /**
     * Picture corners as last committed by setTransform or by the end of a pan, in the same order
     * as cropCorners. Only resetCropCorners and adjustCropRect read them, and always through
     * lastMatrix.
     */
    private float[] baseCorners = new float[8];
    /**
     * Scratch buffer for the getBitmap* queries, which overwrite it on every call.
     */
    private float[] bitmapCorners = new float[8];
    /**
     * Scale taken from the transform matrix; setTransform uses it to convert bitmap pixels into
     * container units.
     */
    private float scaleX;
    private float scaleY;
    /**
     * Picture rectangle rebuilt from cropCorners at the start of each onDraw; getTouchMode tests
     * pan hits against the copy from the last draw.
     */
    private RectF bitmapRectF = new RectF();
    /**
     * Picture corners after rotation about the crop centre, refreshed by updateCornerPoints during
     * measure and read by getBitmapMaxRight and getBitmapMaxBottom.
     */
    private Point topLeftPoint = new Point(0, 0);
    private Point bottomLeftPoint = new Point(0, 0);
    private Point topRightPoint = new Point(0, 0);
    private Point bottomRightPoint = new Point(0, 0);

    /**
     * The crop state stays empty until setTransform runs; the constructor only records the bitmap
     * size and the initial display rectangle.
     */
    public CropPictureView(EditPictureView pv, Context context, RectF initialRect) {
        super(context);
        pictureView = pv;
        if (pv.getBitmap() != null) {
            // If there is no bitmap yet, bitmapRect stays all zero here; setTransform fills it in
            // later.
            bitmapRect.set(0, 0, pictureView.getBitmap().getWidth(), pictureView.getBitmap().getHeight());
        }
        // Copies the four values instead of keeping the caller's object, so later changes to that
        // rectangle do not reach getCropRect or setTransform.
        this.initialRect.set(initialRect.left, initialRect.top, initialRect.right, initialRect.bottom);
        init();

    }

    /**
     * 计算拖拽某个手柄时，手柄到裁剪框中心距离的变化量
     * <p>
     * 裁剪框支持旋转，需要根据旋转角度反算实际移动距离
     *
     * @param dx    屏幕触摸点移动的 X 增量
     * @param dy    屏幕触摸点移动的 Y 增量
     * @param index 手柄索引
     * @return 手柄到裁剪框中心距离的变化量
     */
    private float computeDragDelta(float dx, float dy, int index) {
        // Measures from the crop centre because adjustCropRect keeps the frame symmetric around a
        // moving centre, so only the change in the handle's distance from the centre matters.
        float[] start = {
                cropRect.centerX(), cropRect.centerY()
        };
        float[] end;
        if (index == 11) {
            end = new float[]{cropRect.right, cropRect.centerY()};
        } else if (index == 10) {
            end = new float[]{cropRect.left, cropRect.centerY()};
        } else if (index == 12) {
            end = new float[]{cropRect.centerX(), cropRect.top};
        } else if (index == 13) {
            end = new float[]{cropRect.centerX(), cropRect.bottom};
        } else if (index == 6) {
            end = new float[]{cropRect.left, cropRect.top};
        } else if (index == 7) {
            end = new float[]{cropRect.right, cropRect.top};
        } else if (index == 8) {
            end = new float[]{cropRect.left, cropRect.bottom};
        } else {
            end = new float[]{cropRect.right, cropRect.bottom};
        }


        // The incoming delta is last minus current. A finger moving right gives a negative dx.
        float[] point = {
                dx, dy
        };

        // Undoes the frame's rotation so the screen delta is expressed along the crop rectangle's
        // own axes before it is added to the handle.
        Matrix rotateInMatrix = new Matrix();
        rotateInMatrix.postRotate(-rotation - extraRotation);
        rotateInMatrix.mapPoints(point);

        dx = point[0];
        dy = point[1];

        float[] newEnd;
        if (index == 11) {
            newEnd = new float[]{cropRect.right + dx, cropRect.centerY() + dy};
        } else if (index == 10) {
            newEnd = new float[]{cropRect.left + dx, cropRect.centerY() + dy};
        } else if (index == 12) {
            newEnd = new float[]{cropRect.centerX() + dx, cropRect.top + dy};
        } else if (index == 13) {
            newEnd = new float[]{cropRect.centerX() + dx, cropRect.bottom + dy};
        } else if (index == 6) {
            newEnd = new float[]{cropRect.left + dx, cropRect.top + dy};
        } else if (index == 7) {
            newEnd = new float[]{cropRect.right + dx, cropRect.top + dy};
        } else if (index == 8) {
            newEnd = new float[]{cropRect.left + dx, cropRect.bottom + dy};
        } else {
            newEnd = new float[]{cropRect.right + dx, cropRect.bottom + dy};
        }

        // Worked example with no rotation and the right-edge handle 100 from the centre: the
        // finger moves right by 10, so dx is -10 and newEnd is 90 from the centre, which returns
        // -10. resizeCrop then does right -= delta and grows the frame by 10. A sideways component
        // of the drag changes the distance only slightly, so it barely counts.
        double originDistance = GeometryUtils.distance(start, end);
        double newDistance = GeometryUtils.distance(start, newEnd);
        return (float) (newDistance - originDistance);
    }

    /**
     * 绘制裁剪框四个角及边缘中点的图标手柄
     *
     * @param canvas 绘制画布
     * @param rect   裁剪框矩形（未旋转）
     */
    private void drawHandles(Canvas canvas, RectF rect) {
        // Each corner icon sticks out iconMargin past the frame and reaches cornerIconSize minus
        // iconMargin inward. Each edge bar is centred on its side with edgeIconLength along the
        // side and edgeIconThickness across it.
        float l = rect.left;
        float r = rect.right;
        float t = rect.top;
        float b = rect.bottom;
        float cx = rect.centerX();
        float cy = rect.centerY();

        // The canvas is already rotated by rotateMatrix in onDraw, so these rectangles are laid
        // out in the unrotated crop frame.
        RectF dstRect = new RectF(r - cornerIconSize + iconMargin, t - iconMargin,
                r + iconMargin, t + cornerIconSize - iconMargin);
        canvas.drawBitmap(topRightIcon, cornerIconBounds, dstRect, iconPaint);
        dstRect = new RectF(r - cornerIconSize + iconMargin, b - cornerIconSize + iconMargin,
                r + iconMargin, b + iconMargin);
        canvas.drawBitmap(bottomRightIcon, cornerIconBounds, dstRect, iconPaint);
        dstRect = new RectF(l - iconMargin, t - iconMargin,
                l + cornerIconSize - iconMargin, t + cornerIconSize - iconMargin);
        canvas.drawBitmap(topLeftIcon, cornerIconBounds, dstRect, iconPaint);
        dstRect = new RectF(l - iconMargin, b - cornerIconSize + iconMargin,
                l + cornerIconSize - iconMargin, b + iconMargin);
        canvas.drawBitmap(bottomLeftIcon, cornerIconBounds, dstRect, iconPaint);

        dstRect = new RectF(l - iconMargin, cy - edgeIconLength / 2,
                l - iconMargin + edgeIconThickness, cy + edgeIconLength / 2);
        canvas.drawBitmap(leftRightIcon, verticalIconBounds, dstRect, iconPaint);
        dstRect = new RectF(cx - edgeIconLength / 2, t - iconMargin,
                cx + edgeIconLength / 2, t + edgeIconThickness - iconMargin);
        canvas.drawBitmap(topBottomIcon, horizontalIconBounds, dstRect, iconPaint);

        dstRect = new RectF(r + iconMargin - edgeIconThickness, cy - edgeIconLength / 2,
                r + iconMargin, cy + edgeIconLength / 2);
        canvas.drawBitmap(leftRightIcon, verticalIconBounds, dstRect, iconPaint);
        dstRect = new RectF(cx - edgeIconLength / 2, b - edgeIconThickness + iconMargin,
                cx + edgeIconLength / 2, b + iconMargin);
        canvas.drawBitmap(topBottomIcon, horizontalIconBounds, dstRect, iconPaint);
    }

    /**
     * 判断触摸点对应的操作模式
     * <p>
     * 将屏幕坐标还原到裁剪框未旋转坐标系后，分别检测是否命中手柄或图片区域
     *
     * @param x 触摸点 X
     * @param y 触摸点 Y
     * @return 操作模式（5=无操作，6~13=拖动角或边，14=拖动图片）
     */
    private int getTouchMode(float x, float y) {
        float[] dst = {
                x, y
        };
        // Undoes the rotation around the crop centre, so the touch can be tested against the
        // axis-aligned cropRect.
        Matrix originMatrix = new Matrix();
        originMatrix.postTranslate(-cropRect.centerX(), -cropRect.centerY());

        originMatrix.postRotate(-rotation - extraRotation);
        originMatrix.postTranslate(cropRect.centerX(), cropRect.centerY());
        originMatrix.mapPoints(dst);
        x = dst[0];
        y = dst[1];
        RectF realRect = cropRect;
        // Corners are tested first, in the order top-right, bottom-right, top-left, bottom-left.
        // When the frame is smaller than two tolerances the zones overlap, and the first match
        // wins.
        if (Math.abs(realRect.right - x) < touchTolerance && Math.abs(realRect.top - y) < touchTolerance) {
            return 7;
        } else if (Math.abs(realRect.right - x) < touchTolerance && Math.abs(realRect.bottom - y) < touchTolerance) {
            return 9;
        } else if (Math.abs(realRect.left - x) < touchTolerance && Math.abs(realRect.top - y) < touchTolerance) {
            return 6;
        } else if (Math.abs(realRect.left - x) < touchTolerance && Math.abs(realRect.bottom - y) < touchTolerance) {
            return 8;
        } else if (Math.abs(realRect.left - x) < touchTolerance && Math.abs(realRect.centerY() - y) < realRect.height() / 2 - touchTolerance) {
            return 10;
        } else if (Math.abs(realRect.right - x) < touchTolerance && Math.abs(realRect.centerY() - y) < realRect.height() / 2 - touchTolerance) {
            return 11;
        } else if (Math.abs(realRect.centerX() - x) < realRect.width() / 2 - touchTolerance && Math.abs(realRect.top - y) < touchTolerance) {
            return 12;
        } else if (Math.abs(realRect.centerX() - x) < realRect.width() / 2 - touchTolerance && Math.abs(realRect.bottom - y) < touchTolerance) {
            return 13;
        }
        // Compared in the same unrotated frame, against the picture rectangle from the last
        // onDraw; a touch inside it that misses every handle pans the picture.
        if (DimenUtils.containsPoint(bitmapRectF, new PointF(dst[0], dst[1]))) {
            return 14;
        } else {
            return 5;
        }
    }

    private void init() {

        initPaints();
    }

    private void initPaints() {

        // The border stroke width is set later by updateScale, not here.
        borderPaint.setColor(themeColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);

        // Fill colour for the dimming that covers the picture outside the frame; the alpha comes
        // from the colour string itself.
        maskPaint.setColor(Color.parseColor("#4D000000"));
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAntiAlias(true);
        shadePaint.setColor(Color.parseColor("#FF000000"));
        shadePaint.setStyle(Paint.Style.FILL);
        shadePaint.setAntiAlias(true);
        // SRC_IN keeps each icon's alpha shape but paints it entirely in the theme colour.
        iconPaint.setColorFilter(new PorterDuffColorFilter(themeColor, PorterDuff.Mode.SRC_IN));
        iconPaint.setAntiAlias(true);
    }

    /**
     * 根据目标矩形 targetRect 调整裁剪框的位置和大小
     * <p>
     * 裁剪框可旋转，新中心沿旋转后的坐标轴移动；新裁剪框超出图片范围时不做调整
     *
     * @param dragMode   拖动的手柄编号
     * @param targetRect 拖动后期望的裁剪框（未旋转坐标系）
     */
    private void adjustCropRect(int dragMode, RectF targetRect) {
        // A side or corner drag changes width and height, but the frame is drawn rotated about its
        // centre. Keeping the opposite side still on screen means moving the centre by half the
        // size change along the rotated axis.
        float centerX = cropRect.centerX();
        float centerY = cropRect.centerY();
        float newWidth = targetRect.width();
        float newHeight = targetRect.height();
        float newCenterX;
        float newCenterY;
        if (dragMode == 11) {
            // Example at rotation 0: target right is 20 beyond the current right, so rightOffset
            // is 10 and the centre moves 10 along x. At 90 degrees the same offset moves the
            // centre 10 along y instead.
            double rightOffset = (targetRect.right - cropRect.right) / 2;
            newCenterX = (float) (centerX + Math.cos(Math.toRadians(rotation + extraRotation)) * rightOffset);
            newCenterY = (float) (centerY + rightOffset * Math.sin(Math.toRadians(rotation + extraRotation)));
        } else if (dragMode == 10) {
            // The sign is flipped so that a left edge moving outward, with a negative change,
            // gives a positive offset, and the centre then moves the opposite way along the
            // rotated x axis.
            double leftOffset = -(targetRect.left - cropRect.left) / 2;
            newCenterX = (float) (centerX - Math.cos(Math.toRadians(rotation + extraRotation)) * leftOffset);
            newCenterY = (float) (centerY - leftOffset * Math.sin(Math.toRadians(rotation + extraRotation)));
        } else if (dragMode == 12) {
            double topOffset = -(targetRect.top - cropRect.top) / 2;
            newCenterX = (float) (centerX + Math.sin(Math.toRadians(rotation + extraRotation)) * topOffset);
            newCenterY = (float) (centerY - topOffset * Math.cos(Math.toRadians(rotation + extraRotation)));
        } else if (dragMode == 13) {
            double bottomOffset = (targetRect.bottom - cropRect.bottom) / 2;
            newCenterX = (float) (centerX - Math.sin(Math.toRadians(rotation + extraRotation)) * bottomOffset);
            newCenterY = (float) (centerY + bottomOffset * Math.cos(Math.toRadians(rotation + extraRotation)));
        } else if (dragMode == 6) {
            // Corner modes chain the two edge moves: they first shift the centre for the
            // horizontal side, then from that point for the vertical side.
            double leftOffset = -(targetRect.left - cropRect.left) / 2;
            float movedX = (float) (centerX - Math.cos(Math.toRadians(rotation + extraRotation)) * leftOffset);
            float movedY = (float) (centerY - leftOffset * Math.sin(Math.toRadians(rotation + extraRotation)));

            double topOffset = -(targetRect.top - cropRect.top) / 2;
            newCenterX = (float) (movedX + Math.sin(Math.toRadians(rotation + extraRotation)) * topOffset);
            newCenterY = (float) (movedY - topOffset * Math.cos(Math.toRadians(rotation + extraRotation)));
        } else if (dragMode == 7) {
            double topOffset = -(targetRect.top - cropRect.top) / 2;
            float movedX = (float) (centerX + Math.sin(Math.toRadians(rotation + extraRotation)) * topOffset);
            float movedY = (float) (centerY - topOffset * Math.cos(Math.toRadians(rotation + extraRotation)));

            double rightOffset = (targetRect.right - cropRect.right) / 2;
            newCenterX = (float) (movedX + Math.cos(Math.toRadians(rotation + extraRotation)) * rightOffset);
            newCenterY = (float) (movedY + rightOffset * Math.sin(Math.toRadians(rotation + extraRotation)));
        } else if (dragMode == 8) {
            double leftOffset = -(targetRect.left - cropRect.left) / 2;
            float movedX = (float) (centerX - Math.cos(Math.toRadians(rotation + extraRotation)) * leftOffset);
            float movedY = (float) (centerY - leftOffset * Math.sin(Math.toRadians(rotation + extraRotation)));

            double bottomOffset = (targetRect.bottom - cropRect.bottom) / 2;
            newCenterX = (float) (movedX - Math.sin(Math.toRadians(rotation + extraRotation)) * bottomOffset);
            newCenterY = (float) (movedY + bottomOffset * Math.cos(Math.toRadians(rotation + extraRotation)));
        } else {
            double rightOffset = (targetRect.right - cropRect.right) / 2;
            float movedX = (float) (centerX + Math.cos(Math.toRadians(rotation + extraRotation)) * rightOffset);
            float movedY = (float) (centerY + rightOffset * Math.sin(Math.toRadians(rotation + extraRotation)));

            double bottomOffset = (targetRect.bottom - cropRect.bottom) / 2;
            newCenterX = (float) (movedX - Math.sin(Math.toRadians(rotation + extraRotation)) * bottomOffset);
            newCenterY = (float) (movedY + bottomOffset * Math.cos(Math.toRadians(rotation + extraRotation)));
        }

        // Rebuilds the rectangle from the new centre, with the width and height of targetRect.
        float newRight = (newCenterX * 2 + newWidth) / 2;
        float newLeft = (newCenterX * 2 - newWidth) / 2;
        float newBottom = (newCenterY * 2 + newHeight) / 2;
        float newTop = (newCenterY * 2 - newHeight) / 2;

        // Takes a copy so baseCorners keeps its committed values.
        float[] baseBounds = new float[]{
                baseCorners[0], baseCorners[1],
                baseCorners[2], baseCorners[3],
                baseCorners[4], baseCorners[5],
                baseCorners[6], baseCorners[7]
        };
        // mm is the rotation about the proposed centre. Mapping the picture through lastMatrix
        // gives its unchanged screen position, and inverting mm brings it into the new frame, so
        // the picture stays put on screen while only the frame moves.
        Matrix mm = new Matrix();
        mm.postTranslate(-newCenterX, -newCenterY);
        mm.postRotate(rotation + extraRotation);
        mm.postTranslate(newCenterX, newCenterY);
        lastMatrix.mapPoints(baseBounds);
        Matrix invm = new Matrix();
        mm.invert(invm);
        invm.mapPoints(baseBounds);
        // Only the top-left and bottom-right corners are needed, because the same angle is applied
        // forward and back, which keeps the picture axis-aligned in the crop frame.
        RectF fRect = new RectF(baseBounds[0], baseBounds[1], baseBounds[6], baseBounds[7]);
        // A one-pixel slack absorbs float rounding. Any larger overshoot rejects the whole step
        // and leaves the frame as it was, so a drag past the picture edge stops instead of
        // clamping.
        if (newLeft + 1.0f < fRect.left || newRight - 1.0f > fRect.right || newTop + 1.0f < fRect.top || newBottom - 1.0f > fRect.bottom) {
            return;
        }
        // Commit: cropCorners is recomputed the same way as the check above, so the picture keeps
        // its screen position in the frame of the new centre.
        cropRect.set(newLeft, newTop, newRight, newBottom);
        cropCorners[0] = baseCorners[0];
        cropCorners[1] = baseCorners[1];
        cropCorners[2] = baseCorners[2];
        cropCorners[3] = baseCorners[3];
        cropCorners[4] = baseCorners[4];
        cropCorners[5] = baseCorners[5];
        cropCorners[6] = baseCorners[6];
        cropCorners[7] = baseCorners[7];
        // rotateMatrix now pivots on the new centre. lastMatrix is left alone so later steps of
        // the same drag still measure from the last committed anchor.
        rotateMatrix.reset();
        rotateMatrix.postTranslate(-newCenterX, -newCenterY);
        rotateMatrix.postRotate(rotation + extraRotation);
        rotateMatrix.postTranslate(newCenterX, newCenterY);
        lastMatrix.mapPoints(cropCorners);
        Matrix inverseRotate = new Matrix();
        rotateMatrix.invert(inverseRotate);
        inverseRotate.mapPoints(cropCorners);
    }

    /**
     * 以当前裁剪框中心重建旋转矩阵，并据此换算图片四角坐标
     */
    private void resetCropCorners() {
        // Starts from the committed corners.
        cropCorners[0] = baseCorners[0];
        cropCorners[1] = baseCorners[1];
        cropCorners[2] = baseCorners[2];
        cropCorners[3] = baseCorners[3];
        cropCorners[4] = baseCorners[4];
        cropCorners[5] = baseCorners[5];
        cropCorners[6] = baseCorners[6];
        cropCorners[7] = baseCorners[7];
        rotateMatrix.reset();
        rotateMatrix.postTranslate(-cropRect.centerX(), -cropRect.centerY());
        rotateMatrix.postRotate(rotation + extraRotation);
        rotateMatrix.postTranslate(cropRect.centerX(), cropRect.centerY());
        // Re-anchors lastMatrix to the current centre. Mapping through rotateMatrix and then its
        // inverse cancels out, so after this call cropCorners equals baseCorners up to float
        // rounding.
        lastMatrix.set(rotateMatrix);
        lastMatrix.mapPoints(cropCorners);
        Matrix invm = new Matrix();
        rotateMatrix.invert(invm);
        invm.mapPoints(cropCorners);
    }

    /**
     * Mode 5 means the down event hit nothing, so move events do nothing.
     */
    private void handleDrag(int mode, float dx, float dy) {
        if (mode == 5) {
            return;
        }
        if (mode == 10 || mode == 11 || mode == 12 || mode == 13 || mode == 6 || mode == 7 || mode == 8 || mode == 9) {
            resizeCrop(mode, dx, dy);
        } else if (mode == 14) {
            moveCrop(dx, dy);
        }
    }

    /**
     * 移动图片相对裁剪框的位置
     * <p>
     * 屏幕位移转换到裁剪框旋转坐标系后平移图片四角，并保证裁剪框始终位于图片内，最后 requestLayout 触发 onMeasure 更新。
     *
     * @param dx 屏幕 X 方向移动量
     * @param dy 屏幕 Y 方向移动量
     */
    private void moveCrop(float dx, float dy) {
        // Rotates the screen delta onto the frame's axes. Subtracting it, with the
        // last-minus-current sign, moves the picture along with the finger.
        float[] dst = {dx, dy};
        Matrix m = new Matrix();
        m.postRotate(-rotation - extraRotation);
        m.mapPoints(dst);

        float newLeft = cropCorners[0] - dst[0];
        float newTop = cropCorners[1] - dst[1];
        float newRight = cropCorners[6] - dst[0];
        float newBottom = cropCorners[7] - dst[1];
        // Each clamp pins one picture edge to the matching crop edge and keeps the picture's width
        // or height. Example: crop left 100, picture moving to left 110; left is pinned to 100 and
        // right becomes 100 plus the old width.
        if (cropRect.left < newLeft) {
            newRight = cropRect.left + cropCorners[6] - cropCorners[0];
            newLeft = cropRect.left;
        }
        if (cropRect.top < newTop) {
            newBottom = cropRect.top + cropCorners[7] - cropCorners[1];
            newTop = cropRect.top;
        }
        if (cropRect.right > newRight) {
            newLeft = cropRect.right - cropCorners[6] + cropCorners[0];
            newRight = cropRect.right;
        }
        if (cropRect.bottom > newBottom) {
            newTop = cropRect.bottom - cropCorners[7] + cropCorners[1];
            newBottom = cropRect.bottom;
        }
        // Only the top-left and bottom-right entries are updated; onDraw, getRect, isCropChanged
        // and the drag end read nothing else while panning.
        cropCorners[0] = newLeft;
        cropCorners[1] = newTop;
        cropCorners[6] = newRight;
        cropCorners[7] = newBottom;

        // A pan can move the picture's far corner, and onMeasure sizes the view from it, so the
        // layout has to be redone.
        requestLayout();
    }

    /**
     * 根据拖动的手柄编号，计算新的宽高并边界修正，最后委托 adjustCropRect 完成裁剪框的缩放。
     *
     * @param mode 手柄编号（6=左上, 7=右上, 8=左下, 9=右下, 10=左中, 11=右中, 12=上中, 13=下中）
     * @param dx   触摸点在屏幕 X 方向的位移增量
     * @param dy   触摸点在屏幕 Y 方向的位移增量
     */
    private void resizeCrop(int mode, float dx, float dy) {
        // delta is negative when the handle moves away from the centre, so the left and top sides
        // add it and the right and bottom sides subtract it, and both grow the frame.
        float delta = computeDragDelta(dx, dy, mode);
        // A new copy each call keeps cropRect unchanged until adjustCropRect has approved the
        // result.
        tempRect = new RectF(cropRect);

        if (mode == 10) {
            tempRect.left += delta;
            // Keeps the frame at least touchTolerance wide, pinning the moving side and leaving
            // the opposite side where it is.
            if (tempRect.width() <= touchTolerance) {
                tempRect.left = tempRect.right - touchTolerance;
            }
        } else if (mode == 11) {
            tempRect.right -= delta;
            if (tempRect.width() <= touchTolerance) {
                tempRect.right = tempRect.left + touchTolerance;
            }
        } else if (mode == 12) {
            tempRect.top += delta;
            if (tempRect.height() <= touchTolerance) {
                tempRect.top = tempRect.bottom - touchTolerance;
            }
        } else if (mode == 13) {
            tempRect.bottom -= delta;
            if (tempRect.height() <= touchTolerance) {
                tempRect.bottom = tempRect.top + touchTolerance;
            }
        } else if (mode == 6) {
            // Corner modes apply the same delta to both sides, so a corner drag changes width and
            // height by equal amounts and the aspect ratio is not kept.
            tempRect.left += delta;
            tempRect.top += delta;
            if (tempRect.width() <= touchTolerance) {
                tempRect.left = tempRect.right - touchTolerance;
            }
            if (tempRect.height() <= touchTolerance) {
                tempRect.top = tempRect.bottom - touchTolerance;
            }
        } else if (mode == 7) {
            tempRect.top += delta;
            tempRect.right -= delta;
            if (tempRect.width() <= touchTolerance) {
                tempRect.right = tempRect.left + touchTolerance;
            }
            if (tempRect.height() <= touchTolerance) {
                tempRect.top = tempRect.bottom - touchTolerance;
            }
        } else if (mode == 8) {
            tempRect.left += delta;
            tempRect.bottom -= delta;
            if (tempRect.width() <= touchTolerance) {
                tempRect.left = tempRect.right - touchTolerance;
            }
            if (tempRect.height() <= touchTolerance) {
                tempRect.bottom = tempRect.top + touchTolerance;
            }
        } else if (mode == 9) {
            tempRect.bottom -= delta;
            tempRect.right -= delta;
            if (tempRect.width() <= touchTolerance) {
                tempRect.right = tempRect.left + touchTolerance;
            }
            if (tempRect.height() <= touchTolerance) {
                tempRect.bottom = tempRect.top + touchTolerance;
            }
        }
        // adjustCropRect may reject the target, in which case the frame simply stays as it is for
        // this move.
        adjustCropRect(mode, tempRect);
        invalidate();
    }

    /**
     * 计算图片四角绕裁剪框中心旋转后的坐标，用于测量 View 尺寸。
     */
    private void updateCornerPoints() {
        // The picture corners are built from entries 0, 1, 6 and 7 only, and truncated to whole
        // pixels.
        topLeftPoint.x = (int) cropCorners[0];
        topLeftPoint.y = (int) cropCorners[1];
        bottomLeftPoint.x = (int) cropCorners[0];
        bottomLeftPoint.y = (int) cropCorners[7];
        topRightPoint.x = (int) cropCorners[6];
        topRightPoint.y = (int) cropCorners[1];
        bottomRightPoint.x = (int) cropCorners[6];
        bottomRightPoint.y = (int) cropCorners[7];
        // Each point is handed to GeometryUtils.rotatePoint with the crop centre and the total
        // angle; getBitmapMaxRight and getBitmapMaxBottom read the points afterwards.
        GeometryUtils.rotatePoint(topLeftPoint, cropRect.centerX(), cropRect.centerY(), rotation + extraRotation);
        GeometryUtils.rotatePoint(bottomLeftPoint, cropRect.centerX(), cropRect.centerY(), rotation + extraRotation);
        GeometryUtils.rotatePoint(topRightPoint, cropRect.centerX(), cropRect.centerY(), rotation + extraRotation);
        GeometryUtils.rotatePoint(bottomRightPoint, cropRect.centerX(), cropRect.centerY(), rotation + extraRotation);
    }

    /**
     * 更新所有手柄图标的 Rect 边界并触发重绘
     */
    public void updateIconBounds() {
        // All four corner icons share one size, so the top-left icon's bounds serve for every
        // corner.
        cornerIconBounds.set(0, 0, topLeftIcon.getWidth(), topLeftIcon.getHeight());
        horizontalIconBounds.set(0, 0, topBottomIcon.getWidth(), topBottomIcon.getHeight());
        verticalIconBounds.set(0, 0, leftRightIcon.getWidth(), leftRightIcon.getHeight());
        invalidate();
    }

    /**
     * 旋转后的裁剪框在容器中的最大纵坐标
     */
    public float getBitmapBottom() {
        // Loads the four crop-frame corners in the same order as cropCorners, then maps them onto
        // the screen through rotateMatrix.
        bitmapCorners[0] = cropRect.left;
        bitmapCorners[1] = cropRect.top;
        bitmapCorners[2] = cropRect.right;
        bitmapCorners[3] = cropRect.top;
        bitmapCorners[4] = cropRect.left;
        bitmapCorners[5] = cropRect.bottom;
        bitmapCorners[6] = cropRect.right;
        bitmapCorners[7] = cropRect.bottom;
        rotateMatrix.mapPoints(bitmapCorners);
        float maxTopBottom = Math.max(bitmapCorners[1], bitmapCorners[3]);
        float maxBottomBottom = Math.max(bitmapCorners[5], bitmapCorners[7]);
        // Takes the largest y of the four rotated corners, which is the lowest point of the frame
        // on screen.
        return Math.max(maxTopBottom, maxBottomBottom);
    }

    /**
     * 旋转后的裁剪框左上角与右下角的中点横坐标
     */
    public float getBitmapCenterX() {
        bitmapCorners[0] = cropRect.left;
        bitmapCorners[1] = cropRect.top;
        bitmapCorners[2] = cropRect.right;
        bitmapCorners[3] = cropRect.top;
        bitmapCorners[4] = cropRect.left;
        bitmapCorners[5] = cropRect.bottom;
        bitmapCorners[6] = cropRect.right;
        bitmapCorners[7] = cropRect.bottom;
        rotateMatrix.mapPoints(bitmapCorners);
        // Averages the rotated top-left and bottom-right corners. Since rotateMatrix pivots on the
        // crop centre, this midpoint is the centre's screen x.
        return (bitmapCorners[0] + bitmapCorners[6]) / 2;
    }

    /**
     * 图片区域最大底部
     */
    public float getBitmapMaxBottom() {
        // Needs updateCornerPoints first; onMeasure calls it, so the value reflects the last
        // measure pass.
        float maxTop = Math.max(topLeftPoint.y, bottomLeftPoint.y);
        float maxBottom = Math.max(topRightPoint.y, bottomRightPoint.y);
        return Math.max(maxTop, maxBottom);
    }

    /**
     * 图片区域最大右侧
     */
    public float getBitmapMaxRight() {
        float maxTop = Math.max(topLeftPoint.x, bottomLeftPoint.x);
        float maxBottom = Math.max(topRightPoint.x, bottomRightPoint.x);
        return Math.max(maxTop, maxBottom);
    }

    /**
     * 获取原始 Bitmap 的宽高矩形（bitmapRect，坐标 (0,0,w,h)）
     */
    public Rect getBitmapRect() {
        return bitmapRect;
    }

    /**
     * 获取图片区域的 RectF
     */
    public RectF getBitmapRectF() {
        return bitmapRectF;
    }

    /**
     * 旋转后的裁剪框在容器中的最小纵坐标
     */
    public float getBitmapTop() {
        // Same corner mapping as getBitmapBottom, but takes the smallest y, the highest point of
        // the frame on screen.
        bitmapCorners[0] = cropRect.left;
        bitmapCorners[1] = cropRect.top;
        bitmapCorners[2] = cropRect.right;
        bitmapCorners[3] = cropRect.top;
        bitmapCorners[4] = cropRect.left;
        bitmapCorners[5] = cropRect.bottom;
        bitmapCorners[6] = cropRect.right;
        bitmapCorners[7] = cropRect.bottom;
        rotateMatrix.mapPoints(bitmapCorners);
        float minTopTop = Math.min(bitmapCorners[1], bitmapCorners[3]);
        float minBottomTop = Math.min(bitmapCorners[5], bitmapCorners[7]);
        return Math.min(minTopTop, minBottomTop);
    }

    /**
     * 获取按初始显示尺寸换算的裁剪矩形
     *
     * @return RectF 裁剪区域按 initialRect 尺寸换算后的位置
     */
    public RectF getCropRect() {
        // Rescales pixel coordinates into initialRect units. Example: bitmap 1000 wide,
        // initialRect 500 wide, pixel left 200, which gives 100.
        Rect cropRect = this.getRect();
        if (pictureView.getBitmap() != null) {
            return new RectF(cropRect.left * this.initialRect.width() / pictureView.getBitmap().getWidth(), cropRect.top * this.initialRect.height() / pictureView.getBitmap().getHeight(), (cropRect.right * this.initialRect.width()) / pictureView.getBitmap().getWidth(), (cropRect.bottom * this.initialRect.height()) / pictureView.getBitmap().getHeight());
        } else {
            // Without a bitmap getRect returns an empty rectangle, so this returns an all-zero
            // RectF.
            return new RectF(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
        }
    }

    /**
     * 获取裁剪框在原图像素坐标中的区域
     */
    public Rect getRect() {
        // Picture rectangle in the crop frame; the crop rectangle's offsets inside it are scaled
        // into bitmap pixels.
        RectF fRect = new RectF(cropCorners[0], cropCorners[1], cropCorners[6], cropCorners[7]);
        int bitWidth = 0;
        int bitHeight = 0;
        if (pictureView.getBitmap() != null) {
            bitWidth = pictureView.getBitmap().getWidth();
            bitHeight = pictureView.getBitmap().getHeight();
        } else {
            return new Rect(0, 0, 0, 0);
        }
        float PR = bitWidth;
        // Left and top are positive offsets from the picture's near edges. Right and bottom are
        // zero or negative offsets from the far edges, added to the bitmap size below. Example:
        // picture 0 to 400, crop 100 to 300, bitmap 800 wide, giving left 200 and right 800 - 200
        // = 600.
        float left = PR * (cropRect.left - fRect.left) / fRect.width();
        float right = PR * (cropRect.right - fRect.right) / fRect.width();
        float top = bitHeight * (cropRect.top - fRect.top) / fRect.height();
        float bottom = bitHeight * (cropRect.bottom - fRect.bottom) / fRect.height();
        // The int casts truncate toward zero, dropping fractional pixels.
        return new Rect((int) left, (int) top, (int) (PR + right), (int) (bitHeight + bottom));
    }

    public RectF getRectF() {
        return cropRect;
    }

    /**
     * 裁剪框是否与图片显示区域不一致（任一边相差超过 1 像素）
     */
    public boolean isCropChanged() {
        // The crop counts as changed once any side sits more than one pixel inside the picture's
        // matching edge.
        if (Math.abs(cropRect.left - cropCorners[0]) > 1.0f || Math.abs(cropRect.top - cropCorners[1]) > 1.0f || Math.abs(cropRect.right - cropCorners[6]) > 1.0f || Math.abs(cropRect.bottom - cropCorners[7]) > 1.0f) {
            return true;
        }
        return false;
    }

    /**
     * 将裁剪框扩展到图片显示区域
     *
     * <p>先按左上角手柄（模式 6）把左、上边移到图片边缘，再按右下角手柄（模式 9）把右、下边移到图片边缘。
     */
    public void clampCropToBitmap() {
        // 左、上边移到图片边缘
        tempRect.set(cropRect);
        tempRect.set(cropCorners[0], cropCorners[1], tempRect.right, tempRect.bottom);
        // Mode 6 keeps the bottom-right corner still on screen while the top-left corner moves out
        // to the picture edge. The second call then works from the updated centre.
        adjustCropRect(6, tempRect);
        // 右、下边移到图片边缘（此时 cropRect.left/top 已被上一步调整）
        tempRect.set(cropRect);
        tempRect.set(tempRect.left, tempRect.top, cropCorners[6], cropCorners[7]);
        adjustCropRect(9, tempRect);
        invalidate();
    }

    /**
     * 回收所有手柄 Bitmap
     * <p>
     * 逐一检查 Bitmap 是否为 null 及是否已回收，避免空指针或重复回收。
     */
    public void recycleBitmaps() {
        // Each icon is set to null once recycled, so a second call skips it.
        if (topLeftIcon != null && !topLeftIcon.isRecycled()) {
            topLeftIcon.recycle();
            topLeftIcon = null;
        }

        if (topRightIcon != null && !topRightIcon.isRecycled()) {
            topRightIcon.recycle();
            topRightIcon = null;
        }

        if (bottomLeftIcon != null && !bottomLeftIcon.isRecycled()) {
            bottomLeftIcon.recycle();
            bottomLeftIcon = null;
        }
        if (bottomRightIcon != null && !bottomRightIcon.isRecycled()) {
            bottomRightIcon.recycle();
            bottomRightIcon = null;
        }

        if (topBottomIcon != null && !topBottomIcon.isRecycled()) {
            topBottomIcon.recycle();
            topBottomIcon = null;
        }

        if (leftRightIcon != null && !leftRightIcon.isRecycled()) {
            leftRightIcon.recycle();
            leftRightIcon = null;
        }
    }

    /**
     * 绘制流程：
     * 1. 以裁剪框中心旋转画布后绘制图片
     * 2. 在图层中先绘制裁剪框，再以 Xfermode SRC_OUT 绘制蒙层，使蒙层只覆盖裁剪框外的图片区域
     * 3. 绘制边框、手柄，拖动手柄时绘制九宫格辅助线
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pictureView == null) {
            return;
        }
        // Taken from cropCorners every frame, so the picture follows a pan before it is committed.
        bitmapRectF.set(cropCorners[0], cropCorners[1], cropCorners[6], cropCorners[7]);

        canvas.save();
        // Pivots on the crop centre, the same pivot rotateMatrix uses, so the picture and the
        // frame share one rotation.
        canvas.rotate(rotation + extraRotation, cropRect.centerX(), cropRect.centerY());
        Bitmap bitmap = pictureView.getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, src, bitmapRectF, shadePaint);
        }
        canvas.restore();

        // The offscreen layer keeps the SRC_OUT mask from erasing what is already on the canvas.
        // Only the layer's contents are combined, when restoreToCount runs.
        int saveLayer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.concat(rotateMatrix);
        // Marks the crop area in the layer; SRC_OUT then keeps the mask only where this rectangle
        // was not drawn and leaves the crop interior clear.
        canvas.drawRect(cropRect, shadePaint);
        maskPaint.setXfermode(srcOutMode);              // SRC_OUT：蒙层只保留在裁剪框之外
        canvas.drawRect(bitmapRectF, maskPaint);
        maskPaint.setXfermode(null);                     // 恢复 null，避免影响后续绘制
        canvas.restoreToCount(saveLayer);

        canvas.save();
        canvas.concat(rotateMatrix);
        // Drawn outside the layer so the border and handles are not affected by the mask.
        canvas.drawRect(cropRect, borderPaint);
        drawHandles(canvas, cropRect);
        // The thirds grid is shown only while a side or corner handle is being dragged, not at
        // rest or while panning.
        if (dragMode != 5 && dragMode != 14) {
            canvas.drawLine(cropRect.left, cropRect.top + cropRect.height() / 3, cropRect.right, cropRect.top + cropRect.height() / 3, borderPaint);
            canvas.drawLine(cropRect.left, cropRect.top + cropRect.height() * 2 / 3, cropRect.right, cropRect.top + cropRect.height() * 2 / 3, borderPaint);
            canvas.drawLine(cropRect.left + cropRect.width() / 3, cropRect.top, cropRect.left + cropRect.width() / 3, cropRect.bottom, borderPaint);
            canvas.drawLine(cropRect.left + cropRect.width() * 2 / 3, cropRect.top, cropRect.left + cropRect.width() * 2 / 3, cropRect.bottom, borderPaint);
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs. The size comes from the rotated picture's largest
        // right and bottom plus touchTolerance, so the handles near those edges stay inside the
        // view.
        updateCornerPoints();
        setMeasuredDimension((int) (getBitmapMaxRight() + touchTolerance), (int) (getBitmapMaxBottom() + touchTolerance));
    }

    /**
     * 触摸事件分发
     * <p>
     * ACTION_DOWN 记录操作模式、ACTION_MOVE 拖动手柄或图片、ACTION_UP/ACTION_CANCEL 结束拖动。
     *
     * @param event 触摸事件
     * @return true 表示事件被消费
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops the parent from taking over the gesture, so a drag on the crop frame is not turned
        // into scrolling.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        int action = event.getAction();
        float eventX = event.getX();
        float eventY = event.getY();
        boolean result = false;
        // Masking with 255 strips the pointer index; codes 0, 1, 2 and 3 are ACTION_DOWN,
        // ACTION_UP, ACTION_MOVE and ACTION_CANCEL.
        switch (action & 255) {
            case 0:
                int touchMode = getTouchMode(eventX, eventY);
                dragMode = touchMode;
                // Returning false for a down that hits nothing means the framework sends this view
                // no more events for that gesture.
                if (touchMode != 5) {
                    result = true;
                }
                if (touchMoveListener != null) {
                    touchMoveListener.onDown();
                }
                break;
            case 1:
            case 3:
                StatisticsUtils.reportEvent("040|102|6|10", true, "btm_name", "1");
                pictureView.getPictureViewHelper().onTransformEnd();
                // Commits a pan: the moved corners become the new base, and resetCropCorners
                // re-anchors lastMatrix to the current centre before any later resize.
                if (dragMode == 14) {
                    baseCorners[0] = cropCorners[0];
                    baseCorners[1] = cropCorners[1];
                    baseCorners[6] = cropCorners[6];
                    baseCorners[7] = cropCorners[7];
                    resetCropCorners();
                }
                // Back to idle, which hides the thirds grid on the redraw requested next.
                dragMode = 5;
                invalidate();
                if (touchMoveListener != null) {
                    touchMoveListener.onUp();
                    break;
                }
                break;
            case 2:
                if (dragMode != 5) {
                    pictureView.getPictureViewHelper().onTransforming();
                }
                // The delta is last minus current; computeDragDelta and moveCrop both assume this
                // sign.
                handleDrag(dragMode, lastTouchX - eventX, lastTouchY - eventY);
                if (touchMoveListener != null) {
                    touchMoveListener.onMove();
                    // The picture is only marked as changed when a listener is registered.
                    pictureView.setIsChange(true);
                }
                break;
        }
        lastTouchX = eventX;
        lastTouchY = eventY;
        return result;
    }

    /**
     * 设置裁剪框的变换
     * <p>
     * 利用 matrix 提取旋转角、缩放比，结合已有裁剪区域计算图片显示区域后更新裁剪框。
     *
     * @param matrix         综合变换矩阵
     * @param rect           新的裁剪框区域（容器坐标系）
     * @param bitmapRect     图片在原图中对应的裁剪区域
     * @param rotateDegrees  外部旋转角度偏移
     */
    public void setTransform(Matrix matrix, RectF rect, Rect bitmapRect, float rotateDegrees) {
        // Runs first so the handle bitmaps and border width match the zoom before updateIconBounds
        // reads their sizes at the end.
        updateScale();
        Bitmap mBitmap = pictureView.getBitmap();
        if (mBitmap != null) {
            // Updates the field. The bitmapRect parameter, which shadows it, is what the offsets
            // below use.
            this.bitmapRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        }
        float[] values = new float[9];
        matrix.getValues(values);
        extraRotation = rotateDegrees;
        rotation = MatrixUtils.getRotation(values);
        scaleX = MatrixUtils.getScaleX(values);
        scaleY = MatrixUtils.getScaleY(values);
        // The given rectangle becomes the crop frame directly. The picture area is then found by
        // pushing each side out by the part of the bitmap that lies outside the bitmapRect
        // parameter.
        cropRect.set(rect);

        float cropRectDiffLeft = 0.0f;
        float cropRectDiffTop = 0.0f;
        float cropRectDiffRight = 0.0f;
        float cropRectDiffBottom = 0.0f;
        if (pictureView.getBitmap() != null) {
            // Bitmap pixels are converted into container units through initialRect and the matrix
            // scale. Example: bitmap 1000 wide, initialRect 500, scaleX 2, bitmapRect.left 100,
            // which gives -100, so the picture starts 100 left of the frame.
            cropRectDiffLeft = (0 - bitmapRect.left) * initialRect.width() / (float) mBitmap.getWidth() * scaleX;
            cropRectDiffRight = (mBitmap.getWidth() - bitmapRect.right) * initialRect.width() / (float) mBitmap.getWidth() * scaleX;
            cropRectDiffTop = (0 - bitmapRect.top) * initialRect.height() / (float) mBitmap.getHeight() * scaleY;
            cropRectDiffBottom = (mBitmap.getHeight() - bitmapRect.bottom) * initialRect.height() / (float) mBitmap.getHeight() * scaleY;
        }
        RectF cropRectF = new RectF(rect.left + cropRectDiffLeft, rect.top + cropRectDiffTop, rect.right + cropRectDiffRight, rect.bottom + cropRectDiffBottom);

        baseCorners[0] = cropRectF.left;
        baseCorners[1] = cropRectF.top;
        baseCorners[2] = cropRectF.right;
        baseCorners[3] = cropRectF.top;
        baseCorners[4] = cropRectF.left;
        baseCorners[5] = cropRectF.bottom;
        baseCorners[6] = cropRectF.right;
        baseCorners[7] = cropRectF.bottom;
        // Sets cropCorners equal to baseCorners and anchors both matrices at the new crop centre.
        resetCropCorners();

        updateIconBounds();
    }

    /**
     * 按当前缩放比例调整手柄尺寸和边框宽度
     */
    public void updateScale() {
        // The product of the view's scale and the list's scale is the total zoom, so dividing by
        // it keeps each handle one size on screen.
        iconMargin = DensityUtils.dp2px(4.0f) / (pictureView.getScale() * pictureView.getScaleByRecyclerView());

        cornerIconSize = DensityUtils.dp2px(30.0f) / (pictureView.getScale() * pictureView.getScaleByRecyclerView());
        edgeIconLength = DensityUtils.dp2px(30.0f) / (pictureView.getScale() * pictureView.getScaleByRecyclerView());
        edgeIconThickness = DensityUtils.dp2px(4.0f) / (pictureView.getScale() * pictureView.getScaleByRecyclerView());
        // Each call rescales freshly loaded icon artwork, not the previous copies. The sizes
        // are truncated to int, and createScaledBitmap rejects a width or height of 0, so the
        // scale must leave every size at least 1.
        topLeftIcon = Bitmap.createScaledBitmap(BitmapLoader.b(R.drawable.handwritten_ic_lefttop), (int) cornerIconSize, (int) cornerIconSize, true);
        topRightIcon = Bitmap.createScaledBitmap(BitmapLoader.b(R.drawable.handwritten_ic_righttop), (int) cornerIconSize, (int) cornerIconSize, true);
        bottomLeftIcon = Bitmap.createScaledBitmap(BitmapLoader.b(R.drawable.handwritten_ic_leftbottom), (int) cornerIconSize, (int) cornerIconSize, true);
        bottomRightIcon = Bitmap.createScaledBitmap(BitmapLoader.b(R.drawable.handwritten_ic_rightbottom), (int) cornerIconSize, (int) cornerIconSize, true);
        topBottomIcon = Bitmap.createScaledBitmap(BitmapLoader.b(R.drawable.handwritten_ic_topbottom), (int) edgeIconLength, (int) edgeIconThickness, true);
        leftRightIcon = Bitmap.createScaledBitmap(BitmapLoader.b(R.drawable.handwritten_ic_leftright), (int) edgeIconThickness, (int) edgeIconLength, true);
        // The border width is divided by the same total zoom, so the outline stays about one dp on
        // screen at any zoom.
        borderPaint.setStrokeWidth(DensityUtils.dp2px(1.0f) / (pictureView.getScale() * pictureView.getScaleByRecyclerView()));
    }

    public void setTouchMoveListener(TouchMoveListener touchMoveListener) {
        this.touchMoveListener = touchMoveListener;
    }
}
