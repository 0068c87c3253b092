/*
 * Shows a preview of the current pen under a hovering stylus. genericMotionEvent filters out
 * events that should not show a preview and stores the hover position and orientation. On hover
 * enter or move it builds a small bitmap by rendering one synthetic point offscreen, and on hover
 * exit it drops that bitmap. It then invalidates the view, so drawHoverPreviewBitmapIfNeed paints
 * the bitmap (or an eraser outline) centred on the hover point. touchDown clears the preview, and
 * touchUpOrCancel stamps a time that gates when hovering may show it again.
 */
package com.vivo.penengine.engine.draw.hoverpreview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.MathUtil;
import com.vivo.penengine.common.util.SystemPropertiesUtils;
import com.vivo.penengine.engine.draw.CanvasInfo;
import com.vivo.penengine.engine.draw.eraser.EraserHelper;
import com.vivo.penengine.engine.util.ConvertUtil;
import com.vivo.penengine.engine.util.TextureUtil;
import com.vivo.penrender.pen.OffscreenDraw;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮预览
 */
public class HoverPreviewHelper implements IHoverPreviewHelper {

    private static final String TAG = "HoverPreviewHelper";

    /**
     * Hover move only brings the preview back once more than this many ms have passed since the
     * last up and no preview is showing. For example, up at t, then a move at t+600 shows it.
     */
    private static final int HOVER_SHOW_DELAY_DURATION_AFTER_UP = 500;
    /**
     * Hover enter within this many ms of an up is ignored. For example, up at t and enter at t+80
     * is filtered out.
     */
    private static final int HOVER_ENTER_FILTER_DURATION_AFTER_UP = 100;

    private final View mCanvasView;
    private final CanvasInfo mCanvasInfo;
    private final Pen mCurrentPen;

    private final Paint mHoverPreviewPaint;

    private boolean mIsHovering;
    private float mHoverX;
    private float mHoverY;
    private float mRotation;
    /**
     * Starts at 0, so before any up both time checks pass because the elapsed time is huge.
     */
    private long mLastUpEventTime;

    private Bitmap mHoverPreviewBitmap;

    public HoverPreviewHelper(View canvasView, CanvasInfo canvasInfo) {
        mCanvasView = canvasView;
        mCanvasInfo = canvasInfo;

        mCurrentPen = canvasInfo.getCurrentPen();
        mHoverPreviewPaint = EraserHelper.generateEraserPaint();
    }

    /**
     * 画笔悬浮时- 绘制悬浮预览图
     *
     * @param canvas
     */
    @Override
    public void drawHoverPreviewBitmapIfNeed(Canvas canvas) {
        if (!mIsHovering) {
            return;
        }
        // Pen types 6 and 7 never get a bitmap, since the rebuild step returns early for them.
        // They draw an eraser shape at the hover point instead.
        if (mCurrentPen.getPenType() == 6 ||
                mCurrentPen.getPenType() == 7) {
            //绘制点/框橡皮擦
            EraserHelper.drawPointEraser(mCanvasView.getContext(), canvas, mCurrentPen,
                    mHoverX, mHoverY, mHoverPreviewPaint, 255);
        } else if (mHoverPreviewBitmap != null && !mHoverPreviewBitmap.isRecycled()) {
            canvas.save();
            // Only pen type 3 turns with the stylus. Rotating about the hover point keeps the
            // centred bitmap in place, and the save/restore pair keeps the rotation off later
            // draws.
            if (mCurrentPen.getPenType() == 3) {
                canvas.rotate(mRotation, mHoverX, mHoverY);//按笔的方向旋转预览图
            }
            // Centres the bitmap on the hover point. For example, a 20px bitmap at (100,50) is
            // drawn from (90,40).
            canvas.drawBitmap(mHoverPreviewBitmap,
                    mHoverX - mHoverPreviewBitmap.getWidth() / 2f,
                    mHoverY - mHoverPreviewBitmap.getHeight() / 2f,
                    mHoverPreviewPaint);
            canvas.restore();
        }
    }

    /**
     * 画笔悬浮时 - 处理流程
     *
     * @param event
     */
    @Override
    public void genericMotionEvent(MotionEvent event) {
        if (!SystemPropertiesUtils.isRomVersionOver16()) {
            //16以上版本才能使用悬浮预览
            return;
        }
        final int toolType = event.getToolType(event.getActionIndex());
        if (toolType != MotionEvent.TOOL_TYPE_STYLUS) {
            //不处理非笔悬浮
            return;
        }
        // An exact match, so only a button state equal to the primary stylus button alone is
        // skipped.
        if (event.getButtonState() == MotionEvent.BUTTON_STYLUS_PRIMARY) {
            //按下笔侧键时不处理
            return;
        }
        // Drops the bitmap without clearing mIsHovering or invalidating.
        if (mCurrentPen.getPenType() == 8) {
            recycleHoverBitmap();
            return;
        }

        mHoverX = event.getX();
        mHoverY = event.getY();
        // For example, an orientation of π/2 gives 90 degrees.
        mRotation = (float) (event.getOrientation() * 180f / Math.PI);//笔的方向由弧度转为角度

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                //悬浮进入
                if ((System.currentTimeMillis() - mLastUpEventTime) < HOVER_ENTER_FILTER_DURATION_AFTER_UP) {
                    //抬笔后短时间内悬浮进入无效
                    LogUtil.d(TAG, "genericMotionEvent: filter hover enter");
                    // Returns before the invalidate at the end, so the screen is not refreshed.
                    return;
                }
                LogUtil.d(TAG, "genericMotionEvent: hover enter");
                recreateAndDrawHoverPreviewBitmap();
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                //悬浮移动
                if ((System.currentTimeMillis() - mLastUpEventTime) > HOVER_SHOW_DELAY_DURATION_AFTER_UP
                        && !mIsHovering) {
                    //停笔后一段时间才显示悬浮预览
                    LogUtil.d(TAG, "genericMotionEvent: show hover preview");
                    // The !mIsHovering guard rebuilds once per hover, not on every move.
                    recreateAndDrawHoverPreviewBitmap();
                }
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                //悬浮退出
                releaseHoverPreviewData();
                break;
        }
        // Reached for every handled action, so each move repaints at the new position.
        mCanvasView.invalidate();
    }

    /**
     * 主线程中释放
     */
    @Override
    public void releaseFromMainThread() {
        releaseHoverPreviewData();
    }

    /**
     * 触摸 - down
     */
    @Override
    public void touchDown() {
        releaseHoverPreviewData();
    }

    /**
     * 触摸 - up or cancel
     */
    @Override
    public void touchUpOrCancel() {
        mLastUpEventTime = System.currentTimeMillis();
    }

    /**
     * 重新生成悬浮预览图并绘制
     */
    private void recreateAndDrawHoverPreviewBitmap() {
        LogUtil.d(TAG, "recreateAndDrawHoverPreviewBitmap");
        // Set before the early returns, so the eraser pen types still draw their outline even with
        // no bitmap.
        mIsHovering = true;
        recycleHoverBitmap();

        if (mCurrentPen.getPenType() == 6 ||
                mCurrentPen.getPenType() == 7 ||
                mCurrentPen.getPenType() == 100) {
            //这些笔类型不生成悬浮预览位图
            return;
        }

        Point point = new Point();
        point.setAction(2);
        point.setType(2);
        point.setX(mHoverX);
        point.setY(mHoverY);
        point.setPressure(.6f);
        point.setOrientation(1f);
        point.setTime(System.currentTimeMillis());
        point.setVelocity(2000f);
        point.setDegree(MathUtil.getRandomDegree());
        point.setTilt(30f);

        //按当前画笔的缩放比例计算预览线宽
        int penSize = (int) (mCurrentPen.getPenSize() * mCanvasInfo.getPenSizeScaleRatioForCurrentPen());
        if (penSize <= 0) {
            //线宽无效时不生成预览图
            return;
        }
        List<Point> pointList = new ArrayList<>();
        // Moves the point to the centre of the penSize × penSize offscreen area, overwriting the
        // hover coordinates set above. The same point is added twice to form a zero-length line
        // that renders a single dab.
        point.setX(penSize / 2f);
        point.setY(penSize / 2f);
        pointList.add(point);
        pointList.add(point);

        OffscreenDraw offscreenDraw = new OffscreenDraw(penSize, penSize);
        TextureUtil.setOffscreenDrawPaint(mCanvasView.getContext(), offscreenDraw, mCurrentPen,
                mCanvasInfo.getPenSizeScaleRatioForCanvas());
        offscreenDraw.drawLines(ConvertUtil.convertToTouchPoint(pointList), false, 0, 0, 0, false);

        Bitmap bitmap = offscreenDraw.getFullBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            // Copied so the preview outlives offscreenDraw.release() below.
            mHoverPreviewBitmap = Bitmap.createBitmap(bitmap);
        }
        offscreenDraw.release();
    }

    /**
     * Safe to call repeatedly, because it always leaves the field null.
     */
    private void recycleHoverBitmap() {
        if (mHoverPreviewBitmap != null && !mHoverPreviewBitmap.isRecycled()) {
            mHoverPreviewBitmap.recycle();
        }
        mHoverPreviewBitmap = null;
    }

    /**
     * Clears both the bitmap and the hover flag, so drawing stops until a new enter or move.
     */
    private void releaseHoverPreviewData() {
        recycleHoverBitmap();
        mIsHovering = false;
    }

}
