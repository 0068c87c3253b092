/*
 * Draws and hit-tests a selection adjust frame: a closed four-corner outline, a ring at each
 * corner, a short connector line and a rotate-handle bitmap to the right of the frame.
 * initAdjustFrame fills an untransformed base frame from a bounding rect and copies it into the
 * current frame. updateFrameView stores a scale and angle, and updateFrameCoordinate maps the base
 * points through that scale and then that rotation, both about the base center, into the current
 * frame and the outline path. offset moves base, current frame, handle center and path together,
 * and reset clears all but the center points. onDraw and the hit tests read the current frame or
 * its path, so coordinates must be updated before they follow a new scale or angle.
 */
package com.vivo.penengine.engine.view;

import com.torviria.core.utils.VReflectionUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.BitmapUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.MathUtil;
import com.vivo.penengine.common.util.ThemeColorUtil;
import com.vivo.penengine.engine.entity.AdjustFrame;
import com.vivo.penengine.engine.util.DoodleUtil;

public class AdjustFrameView extends View {
    private static final String TAG = "AdjustFrameView";
    /**
     * Radius of the filled inner disc; the outer circle's 6 px stroke is centered on radius 18 and
     * spans 15 to 21, so this fill covers the middle and each corner shows as a ring.
     */
    private static final int VERTEX_INNER_RADIUS = 15;
    private static final int VERTEX_OUTER_RADIUS = 18;
    /**
     * Horizontal gap from the frame's right edge to the rotate-handle center. It is added after
     * scaling, so the gap stays 60 px instead of growing with the frame.
     */
    private static final int DISTANCE_BETWEEN_HANDLE_AND_FRAME = 60;
    /**
     * Touch radius around each corner and around the rotate handle, used by the hit tests.
     */
    private static final int POINT_REGION = 30;
    /**
     * Frame before the current scale and rotation; every coordinate update starts from these
     * points.
     */
    private final AdjustFrame mBaseAdjustFrame;
    /**
     * Base frame after scale and rotation; this is what is drawn and hit-tested.
     */
    private final AdjustFrame mCurrentAdjustFrame;
    private final Paint mAdjustFramePaint;
    private final Path mAdjustPath = new Path();
    private final Paint mBlankPaint;
    private final Paint mRotateHandlePaint;
    /**
     * Shared by both mappings in updateFrameCoordinate and reset before each one.
     */
    private final Matrix mAdjustMatrix = new Matrix();
    /**
     * Built lazily by initHandleBitmapIfNeed; recycled and nulled by reset and release.
     */
    private Bitmap mHandleBitmap;
    private float mScaleFactor = 1f;
    private float mRotateAngle;
    // 临时的旋转图片对应的圆心坐标
    private final PointF mTempHandleCenterPoint = new PointF();

    public AdjustFrameView(Context context) {
        this(context, null);
    }


    public AdjustFrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public AdjustFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        VReflectionUtils.setNightMode(this, 0);
        mBaseAdjustFrame = new AdjustFrame();
        mCurrentAdjustFrame = new AdjustFrame();
        mAdjustFramePaint = new Paint();
        mAdjustFramePaint.setAntiAlias(true);
        mAdjustFramePaint.setStyle(Paint.Style.STROKE);
        mAdjustFramePaint.setStrokeWidth(6);
        mBlankPaint = new Paint();
        mBlankPaint.setStyle(Paint.Style.FILL);
        mBlankPaint.setStrokeWidth(1);
        // Paint.setColor on the next line replaces this alpha with the color resource's own alpha,
        // so the inner fill uses that color as given.
        mBlankPaint.setAlpha(0);
        mBlankPaint.setColor(context.getColor(R.color.lasso_adjust_blank_color));

        mRotateHandlePaint = new Paint();
        mRotateHandlePaint.setAntiAlias(true);
        mRotateHandlePaint.setStyle(Paint.Style.STROKE);
        mRotateHandlePaint.setStrokeWidth(3);

        // The theme color arrives through a callback, so the stroke color can change after
        // construction; both stroke paints are updated and the view redrawn.
        ThemeColorUtil.initThemeColor(context, themeMainColor -> {
            mAdjustFramePaint.setColor(themeMainColor);
            mRotateHandlePaint.setColor(themeMainColor);
            invalidate();
        });
    }


    /**
     * Rebuilds the outline as a closed quad in the order left-top, right-top, right-bottom,
     * left-bottom; isInAdjustFrame tests touches against this path.
     */
    private void changeLassoPath(AdjustFrame adjustFrame) {
        mAdjustPath.reset();
        mAdjustPath.moveTo(adjustFrame.getLeftTopPoint().x, adjustFrame.getLeftTopPoint().y);
        mAdjustPath.lineTo(adjustFrame.getRightTopPoint().x, adjustFrame.getRightTopPoint().y);
        mAdjustPath.lineTo(adjustFrame.getRightBottomPoint().x, adjustFrame.getRightBottomPoint().y);
        mAdjustPath.lineTo(adjustFrame.getLeftBottomPoint().x, adjustFrame.getLeftBottomPoint().y);
        mAdjustPath.close();
    }


    /**
     * 绘制旋转手柄连接线。
     *
     * @param canvas      画布
     * @param adjustFrame 调整框数据
     * @param paint       画笔
     */
    private void drawRotateHandleLine(Canvas canvas, AdjustFrame adjustFrame, Paint paint) {
        PointF pointRT = adjustFrame.getRightTopPoint();
        PointF pointRB = adjustFrame.getRightBottomPoint();
        PointF pointRotate = adjustFrame.getRotateImagePoint();
        // Midpoint of the right edge; the line runs from there halfway to the handle. Example:
        // midpoint (200,100) and handle (260,100) give a line ending at (230,100).
        float px = (pointRT.x + pointRB.x) / 2;
        float py = (pointRT.y + pointRB.y) / 2;
        canvas.drawLine(px, py, (pointRotate.x + px) / 2, (pointRotate.y + py) / 2, paint);
    }


    /**
     * 绘制四个顶点位置的圈。
     *
     * @param canvas      画布
     * @param adjustFrame 调整框数据
     */
    private void drawVertexCircle(Canvas canvas, AdjustFrame adjustFrame, Paint outPaint, Paint innerPaint) {
        for (PointF point : adjustFrame.getVertexPoints()) {
            canvas.drawCircle(point.x, point.y, VERTEX_OUTER_RADIUS, outPaint);
            canvas.drawCircle(point.x, point.y, VERTEX_INNER_RADIUS, innerPaint);
        }
    }


    /**
     * 从 drawable 中创建旋转手柄图片 Bitmap。
     */
    private void initHandleBitmapIfNeed(Context context) {
        // A live bitmap is reused; recycleBitmap nulls the field, so the next call rebuilds it.
        if (mHandleBitmap != null && !mHandleBitmap.isRecycled()) {
            return;
        }

        Drawable backgroundDrawable = context.getDrawable(R.drawable.ic_rotate_background);
        backgroundDrawable.setTint(VThemeIconUtils.getThemeMainColor(context));
        Drawable rotateDrawable = context.getDrawable(R.drawable.ic_rotate);
        // The tinted background is the bottom layer and the rotate icon sits on top of it.
        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundDrawable;
        layers[1] = rotateDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        mHandleBitmap = BitmapUtil.getBitmapFromVectorDrawable(layerDrawable);

        // On a theme color change the background is re-tinted and the bitmap rebuilt from the same
        // layers.
        ThemeColorUtil.initThemeColor(context, themeMainColor -> {
            backgroundDrawable.setTint(themeMainColor);
            mHandleBitmap = BitmapUtil.getBitmapFromVectorDrawable(layerDrawable);
            invalidate();
        });
    }


    /**
     * 回收掉图片。
     */
    private void recycleBitmap() {
        if (mHandleBitmap != null && !mHandleBitmap.isRecycled()) {
            mHandleBitmap.recycle();
        }
        // Nulled in every case so initHandleBitmapIfNeed treats the bitmap as absent.
        mHandleBitmap = null;
    }


    /**
     * 获取中心点到框四个角的任意一个角的距离。
     *
     * @return 返回中心点到框四个角的任意一个角的距离。
     */
    public float getCenterDistance() {
        // Uses the base frame, so the result ignores the current scale and rotation. Example:
        // bound (0,0,200,100) gives center (100,50) and a distance of about 111.8.
        PointF leftTopPoint = mBaseAdjustFrame.getLeftTopPoint();
        PointF centerPoint = mBaseAdjustFrame.getCenterPoint();
        return MathUtil.getDistanceBetweenPoints(leftTopPoint, centerPoint);
    }


    /**
     * 返回调整框中心点。
     *
     * @return 调整框中心点。
     */
    public PointF getCenterPoint() {
        if (mCurrentAdjustFrame == null) {
            return null;
        }
        return mCurrentAdjustFrame.getCenterPoint();
    }


    /**
     * 返回旋转角度。
     *
     * @return 旋转角度。
     */
    public float getRotateAngle() {
        return mRotateAngle;
    }


    /**
     * 初始化调整框的坐标。
     *
     * @param bound 调整框的边界
     */
    public void initAdjustFrame(RectF bound) {
        initHandleBitmapIfNeed(getContext());
        mBaseAdjustFrame.setCenterPoint((bound.left + bound.right) / 2f, (bound.top + bound.bottom) / 2f);
        // The handle starts 60 px right of the right edge at mid-height; for bound (0,0,200,100)
        // that is (260,50).
        mBaseAdjustFrame.setRotateImagePoint(bound.right + DISTANCE_BETWEEN_HANDLE_AND_FRAME, (bound.top + bound.bottom) / 2f);
        mBaseAdjustFrame.setLeftTopPoint(bound.left, bound.top);
        mBaseAdjustFrame.setLeftBottomPoint(bound.left, bound.bottom);
        mBaseAdjustFrame.setRightTopPoint(bound.right, bound.top);
        mBaseAdjustFrame.setRightBottomPoint(bound.right, bound.bottom);
        // The current frame starts equal to the base, so until updateFrameCoordinate runs the
        // frame is drawn unscaled and unrotated.
        mCurrentAdjustFrame.setValue(mBaseAdjustFrame);
        // Stored without rotation; onDraw rotates the canvas about the center to place the bitmap.
        mTempHandleCenterPoint.set(bound.right + DISTANCE_BETWEEN_HANDLE_AND_FRAME, (bound.top + bound.bottom) / 2f);
        changeLassoPath(mBaseAdjustFrame);
    }


    /**
     * 判断给定的点是否在调整框中
     *
     * @param x x坐标
     * @param y y坐标
     * @return 是否在调整框中
     */
    public boolean isInAdjustFrame(float x, float y) {
        // Tests against the outline path, which updateFrameCoordinate rebuilds from the current
        // frame.
        return DoodleUtil.isPointInPath(x, y, mAdjustPath);
    }


    /**
     * 判断给定的点是否在旋转框中
     *
     * @param x x坐标
     * @param y y坐标
     * @return 是否在旋转框中
     */
    public boolean isInRotateHandle(float x, float y) {
        if (mCurrentAdjustFrame == null) {
            return false;
        }
        return DoodleUtil.isPointInCircle(x, y, mCurrentAdjustFrame.getRotateImagePoint(), POINT_REGION);
    }


    /**
     * 判断给定的点是否在四个顶点上面
     *
     * @param x x坐标
     * @param y y坐标
     * @return 是否在顶点上面
     */
    public boolean isInScaleVertex(float x, float y) {
        // Reports true for any corner within 30 px without saying which one.
        if (mCurrentAdjustFrame == null) {
            return false;
        }
        // 是否在左上角
        return DoodleUtil.isPointInCircle(x, y, mCurrentAdjustFrame.getLeftTopPoint(), POINT_REGION) ||
                // 是否在左下角
                DoodleUtil.isPointInCircle(x, y, mCurrentAdjustFrame.getLeftBottomPoint(), POINT_REGION) ||
                // 是否在右上角
                DoodleUtil.isPointInCircle(x, y, mCurrentAdjustFrame.getRightTopPoint(), POINT_REGION) ||
                // 是否在右下角
                DoodleUtil.isPointInCircle(x, y, mCurrentAdjustFrame.getRightBottomPoint(), POINT_REGION);
    }


    /**
     * 移动选区。
     *
     * @param dx x方向上的移动距离。
     * @param dy y方向上的移动距离。
     */
    public void offset(float dx, float dy) {
        mBaseAdjustFrame.offset(dx, dy);
        mCurrentAdjustFrame.offset(dx, dy);
        mTempHandleCenterPoint.offset(dx, dy);
        mAdjustPath.offset(dx, dy);
        // Passing -1 leaves both alphas as they are, and the scale and angle are re-stored
        // unchanged, so this just redraws.
        updateFrameView(-1, -1, mScaleFactor, mRotateAngle);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        // The path is empty before initAdjustFrame and after reset, so nothing is drawn then.
        if (mAdjustPath.isEmpty()) {
            return;
        }
        // One paint draws the outline at 3 px and the corner rings at 6 px, so its width is set
        // before each use.
        mAdjustFramePaint.setStrokeWidth(3);
        canvas.drawPath(mAdjustPath, mAdjustFramePaint);

        // 画旋转连接线
        drawRotateHandleLine(canvas, mCurrentAdjustFrame, mRotateHandlePaint);
        mAdjustFramePaint.setStrokeWidth(6);
        drawVertexCircle(canvas, mCurrentAdjustFrame, mAdjustFramePaint, mBlankPaint);

        // The bitmap is placed at its unrotated center and the canvas turned about the frame
        // center, so the bitmap turns with the frame; save and restore keep that rotation off
        // later drawing.
        canvas.save();
        PointF centerPoint = mCurrentAdjustFrame.getCenterPoint();
        canvas.rotate(mRotateAngle, centerPoint.x, centerPoint.y);
        if (mHandleBitmap != null && !mHandleBitmap.isRecycled()) {
            // Centers the bitmap on the handle point. Example: a 48x48 bitmap at (260,50) is drawn
            // from (236,26).
            canvas.drawBitmap(
                    mHandleBitmap,
                    mTempHandleCenterPoint.x - mHandleBitmap.getWidth() / 2f,
                    mTempHandleCenterPoint.y - mHandleBitmap.getHeight() / 2f,
                    mRotateHandlePaint);
        }
        canvas.restore();
    }


    /**
     * 释放资源。
     */
    public void release() {
        recycleBitmap();
    }


    /**
     * 重置。
     */
    public void reset() {
        LogUtil.d(TAG, "reset");
        // Recycling here makes the next initAdjustFrame rebuild the bitmap with the theme color of
        // that time.
        recycleBitmap();

        mAdjustPath.reset();
        // Center points are kept; all other state goes back to scale 1 and angle 0.
        mBaseAdjustFrame.resetExceptCenterPoint();
        mCurrentAdjustFrame.resetExceptCenterPoint();
        mRotateAngle = 0;
        mScaleFactor = 1;
        mTempHandleCenterPoint.set(0, 0);
        invalidate();
    }


    /**
     * 按缩放倍数对 AdjustView 的数据进行调整。
     *
     * @param scaleFactor 缩放倍数
     */
    public void scaleAdjustDataIfNeed(float scaleFactor) {
        // A factor of 1 changes nothing, and an empty path means no frame has been set up, so both
        // cases return early.
        if (scaleFactor == 1.0f) {
            return;
        }
        if (mAdjustPath.isEmpty()) {
            return;
        }

        // This scale has no pivot, so it works around the origin (0,0), not the frame center.
        Matrix matrix = new Matrix();
        matrix.setScale(scaleFactor, scaleFactor);
        mAdjustPath.transform(matrix);

        PointF rotateImagePoint = mBaseAdjustFrame.getRotateImagePoint();
        // The handle x is the old x scaled plus 60 and is written back after scaleData. Example: x
        // 260 at factor 2 becomes 580.
        float newRotateCenterX = rotateImagePoint.x * scaleFactor + DISTANCE_BETWEEN_HANDLE_AND_FRAME;
        mBaseAdjustFrame.scaleData(scaleFactor);
        rotateImagePoint.x = newRotateCenterX;
        mCurrentAdjustFrame.setValue(mBaseAdjustFrame);
        // Reapplies the stored scale and angle to the rescaled base; this also rebuilds the
        // outline path.
        updateFrameCoordinate(mScaleFactor, mRotateAngle);
        invalidate();
    }


    /**
     * 根据缩放和旋转信息更新调整框坐标信息。
     *
     * @param scaleFactor 缩放倍率。
     * @param rotateAngle 旋转角度。
     */
    public void updateFrameCoordinate(float scaleFactor, float rotateAngle) {
        // The base frame's five points come back as ten floats, x and y alternating, and all five
        // are mapped.
        float[] oldCoordinate = mBaseAdjustFrame.getPointCoordinate();
        float[] currentCoordinate = new float[10];
        float[] currentRotateCoordinate = new float[10];
        PointF centerPoint = mBaseAdjustFrame.getCenterPoint();
        mAdjustMatrix.reset();
        // Scales about the base center. Example: center (100,50) at factor 2 moves (200,0) to
        // (300,-50).
        mAdjustMatrix.postScale(scaleFactor, scaleFactor, centerPoint.x, centerPoint.y);
        mAdjustMatrix.mapPoints(currentCoordinate, 0, oldCoordinate, 0, 5);

        // Index 8, the fifth point's x, becomes index 4 plus 60 after scaling, so the handle gap
        // stays 60 px; index 9 keeps its scaled y.
        currentCoordinate[8] = currentCoordinate[4] + DISTANCE_BETWEEN_HANDLE_AND_FRAME;

        // Taken before rotation because onDraw applies the rotation itself when drawing the
        // bitmap.
        mTempHandleCenterPoint.set(currentCoordinate[8], currentCoordinate[9]);
        mAdjustMatrix.reset();
        // Rotation uses the same pivot as the scale, the base center, and is applied after the
        // scale.
        mAdjustMatrix.postRotate(rotateAngle, centerPoint.x, centerPoint.y);
        mAdjustMatrix.mapPoints(currentRotateCoordinate, 0, currentCoordinate, 0, 5);

        mCurrentAdjustFrame.setPointCoordinate(currentRotateCoordinate);
        changeLassoPath(mCurrentAdjustFrame);
    }


    /**
     * 更新选区 frame view。
     *
     * @param rotateHandlePaintAlpha 旋转手柄画笔透明度。
     * @param adjustFramePaintAlpha  选区框画笔透明度。
     * @param scaleFactor            缩放倍率。
     * @param rotateAngle            旋转角度。
     */
    public void updateFrameView(int rotateHandlePaintAlpha, int adjustFramePaintAlpha,
                                float scaleFactor, float rotateAngle) {
        // -1 means leave the rotate-handle paint's alpha unchanged.
        if (rotateHandlePaintAlpha != -1) {
            mRotateHandlePaint.setAlpha(rotateHandlePaintAlpha);
        }

        if (adjustFramePaintAlpha != -1) {
            mAdjustFramePaint.setAlpha(adjustFramePaintAlpha);
        }

        // Only stored here: onDraw reads the angle at once, but frame points and path follow only
        // after updateFrameCoordinate.
        mScaleFactor = scaleFactor;
        mRotateAngle = rotateAngle;
        invalidate();
    }
}
