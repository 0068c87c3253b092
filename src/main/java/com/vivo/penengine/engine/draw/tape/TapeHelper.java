/*
 * Records straight tape strokes drawn from a touch-down point to a touch-up point, and keeps two
 * things for them: a cache bitmap of their pixels and a combined outline path used for
 * hit-testing. onTouchEvent sends each gesture to onDown, onMove and onUp. onMove redraws a
 * one-segment preview on the callback's touch bitmap. onUp builds a two-point Stroke, merges the
 * preview into mTapeBitmap, and posts the stroke and its DrawStep to the draw thread. A stationary
 * tap inside mTapePath toggles the hit stroke's texture, and a long press there opens a delete
 * menu. A callback must be set before touches draw anything; mTapePath is shared across threads
 * under mLockForTapePath.
 */
package com.vivo.penengine.engine.draw.tape;

import com.torviria.core.utils.VReflectionUtils;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.R;
import com.vivo.penengine.common.entity.TapeRedrawReason;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.MathUtil;
import com.vivo.penengine.common.util.PathUtil;
import com.vivo.penengine.common.util.SystemPropertiesUtils;
import com.vivo.penengine.common.util.VivoNightModeUtils;
import com.vivo.penengine.engine.draw.CanvasInfo;
import com.vivo.penengine.engine.draw.DrawModule;
import com.vivo.penengine.engine.entity.step.BaseStep;
import com.vivo.penengine.engine.entity.step.DeleteStep;
import com.vivo.penengine.engine.entity.step.DrawStep;
import com.vivo.penengine.engine.popupwindow.LassoMenuPopupWindow;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.engine.util.StrokeIdBuilder;
import com.vivo.penengine.engine.util.TapeDrawUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用于记录和绘制胶带笔迹
 */
public class TapeHelper implements ITapeHelper {
    private static final String TAG = "TapeHelper";
    /**
     * Half-width in pixels of the anchor rect handed to the floating ActionMode; with mDownX = 200
     * the rect spans x 195 to 205.
     */
    private static final int CLICK_RECT_OFFSET = 5;
    private final Context mContext;
    private final View mCanvasView;
    private final CanvasInfo mCanvasInfo;
    private final Pen mCurrentPen;
    /**
     * Shared stroke list; every read or add done by this class runs inside a runnable posted to
     * mDrawHandler.
     */
    private final List<Stroke> mCurStrokeList;
    private final StrokeIdBuilder mStrokeIdBuilder;
    /**
     * Each read and write of mTapePath below sits inside a synchronized block on this lock,
     * because outlines are added through addTapeToPath while touch handling tests points against
     * the same path.
     */
    private final Object mLockForTapePath = new Object();
    /**
     * Union of the capsule-shaped outlines of tape strokes built by addTapeToPath, in content
     * coordinates; only hit-testing reads it.
     */
    private final Path mTapePath = new Path();
    private final DrawModule.MainHandler mMainHandler;
    private final DrawModule.DrawHandler mDrawHandler;
    /**
     * Delay in milliseconds before mLongPressRunnable fires, and the scaled distance a finger must
     * move before the gesture counts as moved.
     */
    private final int LONG_PRESS_TIMEOUT;
    private final int TOUCH_SLOP;
    private OnTapeOperationCallback mTapeCallback;
    /**
     * Sized like the touch bitmap in local render mode and like the whole canvas otherwise;
     * drawLine and drawTapeBitmapIfNeed both depend on this split.
     */
    private Bitmap mTapeBitmap; //用来保存胶带笔迹的绘制缓存
    private Canvas mTapeCanvas; //用于mTapeBitmap的canvas
    private boolean mIsNightMode;
    private ActionMode mTapeActionMode;
    private LassoMenuPopupWindow mTapeMenuPopupWindow;
    /**
     * Set by onDown when there is no callback, when the touch is not a stylus and handwriting is
     * off, or when the pen type is not 100; onMove and onUp then do nothing.
     */
    private boolean mIsLeach; //本次触摸是否不处理胶带绘制
    private float mSumPressure; //触摸屏返回的压力总和
    /**
     * Kept as a float so the division in drawLine yields a fractional average pressure.
     */
    private float mEventCount; //本次绘制胶带笔迹的采样点数
    private Point mDownPoint; //记录胶带笔迹的起点
    private boolean mHasDrawnTapeToTouchBitmap; //是否已经绘制到了Touch Bitmap上
    private final Runnable mLongPressRunnable;
    private boolean mIsLongPressDetected = false; //是否触发了长按
    private float mDownX;
    private float mDownY;
    private boolean mIsGestureMoved = false; //手势是否移动
    /**
     * Decided once per gesture at ACTION_DOWN from mTapePath; it gates click, long press and the
     * menu.
     */
    private boolean mTouchOnTape;

    public TapeHelper(
            View canvasView, CanvasInfo canvasInfo, List<Stroke> curStrokeList,
            StrokeIdBuilder strokeIdBuilder, DrawModule.MainHandler mainHandler, DrawModule.DrawHandler drawHandler) {
        // The pen, handlers and stroke list are stored as given; the night mode flag is read once
        // here and later changed only through setIsNightMode.
        mCanvasView = canvasView;
        mContext = canvasView.getContext();
        mCanvasInfo = canvasInfo;
        mCurrentPen = canvasInfo.getCurrentPen();
        mCurStrokeList = curStrokeList;
        mStrokeIdBuilder = strokeIdBuilder;
        mMainHandler = mainHandler;
        mDrawHandler = drawHandler;
        mIsNightMode = VivoNightModeUtils.isNightMode(mContext);
        mLongPressRunnable = new LongPressRunnable(this);

        ViewConfiguration viewConfiguration = ViewConfiguration.get(mContext);
        LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
        TOUCH_SLOP = viewConfiguration.getScaledTouchSlop();
    }

    /**
     * Returns false unless the down point hit a tape. If it did, a doodle pen always qualifies;
     * pen type 8 qualifies only outside the lasso area; an eraser qualifies only for a non-stylus
     * tool while handwriting is off. The last two branches call mTapeCallback, so a callback must
     * be set.
     */
    private boolean canDetectTapeClickOrLongPress(MotionEvent event) {
        if (!mTouchOnTape) {
            return false;
        }

        if (mCurrentPen.isDoodlePen()) {
            return true;
        }

        //套索状态下，触摸点不在套索区域内时可响应
        if (mCurrentPen.getPenType() == 8
                && !(mTapeCallback.isTouchInLassoArea(event))) {
            return true;
        }

        // 使用橡皮擦，且为非手写笔触摸、不可手写时可响应
        return mCurrentPen.isEraserPen() && event.getToolType(event.getActionIndex()) != MotionEvent.TOOL_TYPE_STYLUS && !mTapeCallback.isCanHandWriting();
    }

    /**
     * 绘制直线
     *
     * @param p      最新加入的点
     * @param commit 是否最终直接绘制到画布上
     */
    private void drawLine(Point p, boolean commit) {
        // Each call redraws the whole preview from the fixed down point to p rather than extending
        // it. Pressure is a running average: with a down pressure of 0.4 and moves of 0.6 then
        // 0.8, the sum goes to 1.0 over 2 events, then 1.8 over 3, giving 0.6 on both endpoints.
        if (mTapeCallback == null || mDownPoint == null) {
            return;
        }

        mSumPressure += p.getPressure();
        mEventCount += 1;
        float pressure = mSumPressure / mEventCount;
        // The down point takes over the latest point's velocity, tilt and orientation, so both
        // ends of the segment carry the same attributes.
        mDownPoint.setVelocity(p.getVelocity());
        mDownPoint.setTilt(p.getTilt());
        mDownPoint.setOrientation(p.getOrientation());
        mDownPoint.setPressure(pressure);
        p.setPressure(pressure);
        Canvas canvas = mTapeCallback.getCanvasForTouch();
        Bitmap bitmap = mTapeCallback.getBitmapForTouch();
        Rect visibleRect = mCanvasInfo.getContentViewVisibleRect();
        Paint paint = mTapeCallback.getCanvasPaint();
        if (canvas == null || bitmap == null || visibleRect == null || paint == null) {
            return;
        }
        // Points arrive in content coordinates, while the touch bitmap's origin is the visible
        // rect's top-left; with top = 1200, a point at y 1500 is drawn at y 300.
        float bitmapStartX = mCanvasInfo.getContentViewVisibleRect().left;
        float bitmapStartY = mCanvasInfo.getContentViewVisibleRect().top;

        // A copy is shifted so mDownPoint keeps content coordinates for the next call. p itself is
        // changed in place, which is why onUp copies it before calling here.
        Point geometryPoint1 = new Point(mDownPoint);
        geometryPoint1.setX(geometryPoint1.getX() - bitmapStartX);
        geometryPoint1.setY(geometryPoint1.getY() - bitmapStartY);
        p.setX(p.getX() - bitmapStartX);
        p.setY(p.getY() - bitmapStartY);
        List<Point> points = new ArrayList<>();
        points.add(geometryPoint1);
        points.add(p);
        // Clearing first leaves only the newest segment visible and erases the previous move's
        // preview.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        float penSizeScaleRatio = mCanvasInfo.getPenSizeScaleRatioForCurrentPen();
        PointF tapePoint = new PointF(geometryPoint1.getX(), geometryPoint1.getY());
        TapeDrawUtil.getInstance().drawLine(mContext, canvas, points, mCurrentPen, tapePoint, penSizeScaleRatio);
        // Tells onCancel that the touch bitmap now holds pixels that must be wiped.
        mHasDrawnTapeToTouchBitmap = true;

        // On commit the preview is merged into mTapeBitmap, and the callback pushes the touch
        // bitmap to the canvas within rect.
        if (commit) {
            //将线段绘制到缓存上
            Stroke tempStroke = new Stroke();
            tempStroke.setPen(mCurrentPen);
            if (mCanvasInfo.isLockPenSizeWhenScale()) {
                tempStroke.setPenSizeRatio(mCanvasInfo.getBasePenSizeScaleRatio());
            }
            // Bound of the two endpoints padded by the real pen radius, then shifted back to
            // content coordinates for the callback.
            RectF rect = DoodleUtil.getBoundOfPointList(points, DoodleUtil.getRealPenRadius(tempStroke, penSizeScaleRatio));
            rect.offset(bitmapStartX, bitmapStartY);

            // In local render mode the tape bitmap has the touch bitmap's size, so the preview is
            // drawn at 0,0. Otherwise the tape bitmap is canvas-sized and the preview is placed at
            // the visible rect's offset. The bitmap is created lazily at the size that matches its
            // mode.
            if (mCanvasInfo.isLocalRenderMode()) {
                if (mTapeBitmap == null || mTapeBitmap.isRecycled()) {
                    recreateTapeBitmap(
                            bitmap.getWidth(),
                            bitmap.getHeight());
                }
                mTapeCanvas.drawBitmap(bitmap, 0F, 0F, paint);
            } else {
                if (mTapeBitmap == null || mTapeBitmap.isRecycled()) {
                    recreateTapeBitmap(
                            mCanvasInfo.getCanvasWidth(),
                            mCanvasInfo.getCanvasHeight());
                }
                mTapeCanvas.drawBitmap(bitmap, visibleRect.left, visibleRect.top, paint);
            }

            //把缓存绘制到canvas上
            mTapeCallback.drawTouchBitmapToCanvas(mCurrentPen.getPenType() == 100, rect);
        } else {
            // Moves only refresh the view to show the preview; nothing reaches mTapeBitmap until
            // commit.
            mCanvasView.invalidate();
        }
    }

    /**
     * Wraps one stroke id in a DeleteStep so the deletion can be entered in the undo list.
     */
    private BaseStep generateTapeDelStep(long strokeId) {
        DeleteStep step = new DeleteStep();
        List<Long> strokeIdList = new ArrayList<>();
        strokeIdList.add(strokeId);
        step.setStrokeIdList(strokeIdList);
        return step;
    }

    /**
     * Unwraps ContextWrapper base contexts recursively until an Activity is found; returns null
     * when the chain ends without one.
     */
    private Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * The hit test runs on the draw thread using the stored down coordinates. Each click flips the
     * stroke's hideTexture flag, so a second click restores it, and then only the region around
     * that stroke is re-rendered.
     */
    private void handleOnClickEvent() {
        if (!mTouchOnTape) {
            return;
        }

        mDrawHandler.post(() -> {
            Stroke stroke = DoodleUtil.findHitTapeStroke(mCurStrokeList, mDownX, mDownY, mCanvasInfo.getPenSizeScaleRatioForCanvas());
            if (stroke == null) {
                return;
            }

            stroke.setHideTexture(!stroke.isHideTexture());

            redrawTape(stroke);
            LogUtil.i(TAG, "Stroke Clicked");
        });
    }

    private void handleOnLongPressEvent() {
        if (!mTouchOnTape) {
            return;
        }

        showTapeMenu();
    }

    /**
     * invalidate() is called directly only on the main looper; from any other thread the request
     * goes through postInvalidate.
     */
    private void invalidate() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mCanvasView.invalidate();
        } else {
            mCanvasView.postInvalidate();
        }
    }

    /**
     * Every path ends in resetTapeData, and nothing is added to the stroke list. The touch bitmap
     * is cleared only when drawLine has actually drawn on it.
     */
    private void onCancel() {
        if (mIsLeach) {
            resetTapeData();
            return;
        }

        if (!mHasDrawnTapeToTouchBitmap) {
            resetTapeData();
            return;
        }

        LogUtil.d(TAG, "onCancel");

        // 清空TouchBitmap，恢复触摸缓冲区的图像状态
        Canvas canvas = mTapeCallback.getCanvasForTouch();
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mCanvasView.invalidate();
        }

        resetTapeData();
    }

    /**
     * Gesture state is reset before any check, so a rejected touch never inherits the previous
     * gesture's down point or pressure sum.
     */
    private boolean onDown(MotionEvent event) {
        //重置数据
        resetTapeData();

        if (mTapeCallback == null) {
            mIsLeach = true;
            return false;
        }

        // 非手写笔时，不处理
        if (event.getToolType(event.getActionIndex()) != MotionEvent.TOOL_TYPE_STYLUS && !mTapeCallback.isCanHandWriting()) {
            mIsLeach = true;
            return false;
        }

        if (mCurrentPen.getPenType() != 100) {
            mIsLeach = true;
            return false;
        }

        LogUtil.d(TAG, "onDown");
        mIsLeach = false;
        // The pressure sum is seeded with the down event, counting as one sample, so drawLine's
        // average includes it.
        mSumPressure = event.getPressure();
        mEventCount = 1;
        mDownPoint = DoodleUtil.generatePoint(event);
        return true;
    }

    /**
     * Intermediate points are not kept; each move only redraws the preview, so a committed tape
     * always has exactly two points.
     */
    private boolean onMove(MotionEvent event) {
        if (mIsLeach || mTapeCallback == null) {
            return false;
        }

        if (mCurrentPen.getPenType() != 100) {
            return false;
        }

        //绘制线条到Touch Bitmap
        Point p = DoodleUtil.generatePoint(event);
        drawLine(p, false);
        return true;
    }

    /**
     * Rejected or callback-less gestures still clear their data and report false.
     */
    private boolean onUp(MotionEvent event) {
        if (mIsLeach || mTapeCallback == null) {
            resetTapeData();
            return false;
        }

        LogUtil.d(TAG, "onUp");
        Point p = DoodleUtil.generatePoint(event);

        //生成笔迹并最终绘制到画布
        final Stroke stroke = new Stroke();
        stroke.setId(mStrokeIdBuilder.generateStrokeId());
        // The tape point and rotation are taken from the untouched down point and the up point,
        // both still in content coordinates.
        stroke.setTapePoint(new PointF(mDownPoint.getX(), mDownPoint.getY()));
        stroke.setPen(new Pen(mCurrentPen));
        stroke.setRotation(DoodleUtil.calculateStrokeRotation(mDownPoint, p));
        if (mCanvasInfo.isLockPenSizeWhenScale()) {
            stroke.setPenSizeRatio(mCanvasInfo.getBasePenSizeScaleRatio());
        }

        // The point copies are made before drawLine, which shifts p into touch-bitmap coordinates
        // in place.
        List<Point> pList = new ArrayList<>();
        pList.add(new Point(mDownPoint));
        pList.add(new Point(p));
        stroke.setPoints(pList);
        stroke.setTextureId(mCurrentPen.getTextureId());
        drawLine(p, true);

        // Gesture data is cleared on the touch thread right away; the posted runnable uses only
        // the captured stroke, not mDownPoint.
        resetTapeData();

        //在绘制线程插入数据，添加到记录中
        mDrawHandler.post(() -> {
            mCurStrokeList.add(stroke);
            List<Stroke> strokeList = new ArrayList<>();
            strokeList.add(stroke);
            DrawStep step = new DrawStep();
            step.setStrokeList(strokeList);
            mTapeCallback.updateContentRangeByStroke(stroke);
            mTapeCallback.drawInVisibleArea(stroke);
            mTapeCallback.addStepToUndoStepList(step, true);
        });
        return true;
    }

    /**
     * Widens the redraw area from the given strokes to every stroke that overlaps their bound.
     * Single-point strokes are included when they need redrawing, strokes fully inside are
     * included, and strokes that cross the edge are split at the intersections, with their removed
     * pieces included. The callback then redraws the union of everything collected.
     */
    private void partRenderTapes(List<Stroke> strokes, float penSizeScaleRatio, TapeRedrawReason reason) {
        RectF rect = DoodleUtil.getBoundOfStrokeList(strokes, penSizeScaleRatio, true);
        Path clearPath = new Path();
        clearPath.addRect(rect, Path.Direction.CCW);


        // Candidate strokes come from mCurStrokeList filtered by the bound, so this must run on
        // the draw thread like its callers.
        List<Stroke> strokeList = DoodleUtil.getFilterStrokeList(rect, mCurStrokeList, null, penSizeScaleRatio, true);
        List<Stroke> removeStrokeList = new ArrayList<>();
        for (Stroke s : strokeList) {
            if (s.getTotalDistance() == 0) {
                if (DoodleUtil.isSinglePointStrokeNeedRedraw(s, rect, penSizeScaleRatio)) {
                    removeStrokeList.add(s);
                }
                continue;
            }

            RectF strokeRect = DoodleUtil.getBoundOfStroke(s, DoodleUtil.getRedrawPenRadius(s, penSizeScaleRatio));
            if (MathUtil.isRectInsideAnother(strokeRect, rect)) {
                removeStrokeList.add(s);
                continue;
            }

            List<Float> distanceList = DoodleUtil.findIntersections(s, rect, DoodleUtil.getRealPenRadius(s, penSizeScaleRatio));
            if (!distanceList.isEmpty()) {
                removeStrokeList.addAll(DoodleUtil.getSplitStroke(s, distanceList, mStrokeIdBuilder).getRemoveStrokeList());
            }
        }

        // The final redraw area can be larger than the tapes' own bound, because whole overlapping
        // strokes or split pieces are covered.
        RectF r = DoodleUtil.getBoundOfStrokeList(removeStrokeList, penSizeScaleRatio, true);
        mTapeCallback.redrawBound(r, false, true, reason);
    }

    /**
     * The stroke is flagged as cleared by delete before its bound is redrawn with TAPE_DELETE. The
     * DeleteStep is recorded next, and the main thread is then asked to invalidate the view.
     */
    private void realDeleteTape(Stroke stroke) {
        if (stroke == null) {
            return;
        }

        stroke.setClearByDelete(true);
        List<Stroke> strokeList = new ArrayList<>();
        strokeList.add(stroke);
        if(mTapeCallback == null){
            return;
        }
        RectF rect = DoodleUtil.getBoundOfStrokeList(strokeList, mCanvasInfo.getPenSizeScaleRatioForCanvas(), false);
        mTapeCallback.redrawBound(rect, false, true, TapeRedrawReason.TAPE_DELETE);

        recordTapeStep(stroke.getId());

        mMainHandler.post(this::invalidate);
    }

    /**
     * Adds the delete step to the undo list and refreshes the strokes rect, but only when a
     * callback is still attached.
     */
    private void recordTapeStep(long strokeId) {
        BaseStep step = generateTapeDelStep(strokeId);
        if (mTapeCallback != null) {
            mTapeCallback.addStepToUndoStepList(step, true);
            mTapeCallback.updateStrokesRect();
        }
    }

    /**
     * Uses the canvas scale ratio, the same ratio the click hit test used.
     */
    private void redrawTape(Stroke tapeStroke) {
        if (mTapeCallback == null || tapeStroke == null) {
            return;
        }

        float penSizeScaleRatio = mCanvasInfo.getPenSizeScaleRatioForCanvas();
        List<Stroke> tempStrokeList = new ArrayList<>();
        tempStrokeList.add(tapeStroke);
        partRenderTapes(tempStrokeList, penSizeScaleRatio, TapeRedrawReason.TAPE_CLICKED);
    }

    /**
     * Ends any floating ActionMode and also disposes of the popup window, whichever one is
     * showing.
     */
    private void releaseMenuPopupWindow() {
        if (mTapeActionMode != null) {
            mTapeActionMode.finish();
        }
        releaseTapeMenuPopupWindow();
    }

    private void releaseTapeMenuPopupWindow() {
        if (mTapeMenuPopupWindow != null) {
            mTapeMenuPopupWindow.release();
            mTapeMenuPopupWindow = null;
        }
    }

    /**
     * Only per-stroke data is cleared; mDownX and mDownY stay, because onDelete and menu placement
     * read them after the gesture ends.
     */
    private void resetTapeData() {
        mDownPoint = null;
        mSumPressure = 0;
        mEventCount = 0;
        mHasDrawnTapeToTouchBitmap = false;
    }

    /**
     * Holds the helper through a WeakReference, so a pending post on the view does not keep the
     * helper reachable.
     */
    private static class LongPressRunnable implements Runnable {
        private final WeakReference<TapeHelper> mRef;

        LongPressRunnable(TapeHelper lassoStrokeHelper) {
            mRef = new WeakReference<>(lassoStrokeHelper);
        }

        @Override
        public void run() {
            final TapeHelper mTapeHelper = mRef.get();
            if (mTapeHelper == null) {
                return;
            }

            // The flag makes the following MOVE and UP events be turned into cancels; clearing the
            // moved flag matches a long press that ended without movement.
            mTapeHelper.mIsLongPressDetected = true;
            mTapeHelper.mIsGestureMoved = false;
            mTapeHelper.handleOnLongPressEvent();
        }
    }

    /**
     * Runs on the main thread and does nothing once the view is detached. With an Activity context
     * and the ROM check passing, it starts a floating ActionMode with a single delete item.
     * Otherwise it shows a LassoMenuPopupWindow above the down point. Both paths delete through
     * onDelete.
     */
    private void showTapeMenu() {
        mMainHandler.post(() -> {
            if (!mCanvasView.isAttachedToWindow()) {
                return;
            }

            if (getActivity(mContext) != null && SystemPropertiesUtils.isRomVersionOver17()) {
                // Only one tape ActionMode at a time; it is cleared again in onDestroyActionMode.
                if (mTapeActionMode != null) {
                    return;
                }

                ActionMode.Callback2 callback = new ActionMode.Callback2() {

                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        // Kept so releaseMenuPopupWindow and the item click can finish the mode.
                        mTapeActionMode = mode;
                        menu.add(Menu.NONE, 100, Menu.NONE, R.string.delete);
                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        // Item id 100 is the delete entry added in onCreateActionMode; the mode is
                        // finished before the delayed delete is scheduled.
                        if (item.getItemId() == 100) {
                            mTapeActionMode.finish();
                            TapeHelper.this.onDelete();
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        mTapeActionMode = null;
                    }

                    // The anchor is a 10-pixel-wide strip below the touch point; with mDownY = 400
                    // and a toolbar height of 100, it spans y 450 to 500.
                    @Override
                    public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                        super.onGetContentRect(mode, view, outRect);
                        int toolBarHeight = DisplayUtil.getFloatingToolbarHeight(mContext);
                        int l = Math.round(mDownX - CLICK_RECT_OFFSET);
                        int t = Math.round(mDownY + toolBarHeight / 2f);
                        int r = Math.round(mDownX + CLICK_RECT_OFFSET);
                        int b = Math.round(mDownY + toolBarHeight);
                        outRect.set(l, t, r, b);
                    }
                };

                mCanvasView.startActionMode(callback, ActionMode.TYPE_FLOATING);
            } else {
                // A popup that is already showing is kept as is; otherwise any stale instance is
                // released before a new one is built.
                if (mTapeMenuPopupWindow != null && mTapeMenuPopupWindow.isShowing()) {
                    return;
                }
                releaseTapeMenuPopupWindow();

                mTapeMenuPopupWindow = new LassoMenuPopupWindow(mContext, false);
                mTapeMenuPopupWindow.setOnSelectOperationListener(new LassoMenuPopupWindow.OnSelectOperationListener() {
                    @Override
                    public void onCut() {

                    }

                    @Override
                    public void onCopy() {

                    }

                    @Override
                    public void onDelete() {
                        TapeHelper.this.onDelete();
                    }

                    @Override
                    public void onPaste(int x, int y) {

                    }

                    @Override
                    public void onAdjustSize() {

                    }

                    @Override
                    public void onChangeColor() {

                    }

                    @Override
                    public void onAiCreate() {

                    }

                    @Override
                    public void onBeautifyStroke() {

                    }
                });

                mTapeMenuPopupWindow.showTapeMenu();
                mTapeMenuPopupWindow.setIsNightMode(mIsNightMode);

                int[] location = new int[2];
                mCanvasView.getLocationInWindow(location);
                // Converts the view-relative down point to window coordinates, centers the popup
                // horizontally on it and puts its bottom edge at it. A view at (0,200), a down
                // point at (300,400) and a 200×80 popup give x = 200 and y = 520.
                int x = location[0] + Math.round(mDownX) - mTapeMenuPopupWindow.getWidth() / 2;
                int y = location[1] + Math.round(mDownY) - mTapeMenuPopupWindow.getHeight();
                mTapeMenuPopupWindow.showAtLocation(mCanvasView, Gravity.NO_GRAVITY, x, y);
            }
        });
    }

    @Override
    public void addTapeToPath(Stroke newTapeStroke) {
        // Strokes without a pen or with a pen type other than 100 add nothing to the hit path.
        if (newTapeStroke.getPen() == null || newTapeStroke.getPen().getPenType() != 100) {
            return;
        }

        // A stroke ratio of -1 means none was locked, so the current canvas ratio is used;
        // halfWidth is half the scaled pen size.
        float penSizeRatio;
        if (newTapeStroke.getPenSizeRatio() != -1F) {
            penSizeRatio = newTapeStroke.getPenSizeRatio();
        } else {
            penSizeRatio = mCanvasInfo.getPenSizeScaleRatioForCanvas();
        }
        float halfWidth = newTapeStroke.getPen().getPenSize() * penSizeRatio / 2;
        List<Point> pointList = newTapeStroke.getPoints(true);
        // Only the first and last points matter, so the outline is a straight capsule even if more
        // points exist; at least one point is required.
        Point downPoint = pointList.get(0);
        Point upPoint = pointList.get(pointList.size() - 1);
        Point centerPoint = new Point((downPoint.getX() + upPoint.getX()) / 2, (downPoint.getY() + upPoint.getY()) / 2);
        float strokeLength = MathUtil.getDistanceBetweenPoints(downPoint, upPoint);
        float rotation = MathUtil.getAngle(downPoint, upPoint);

        //先拉起一个平放的，并考虑线宽的半圆
        float[] rotatedCurrentPoint = MathUtil.rotatePoint(downPoint.getX(), downPoint.getY(), centerPoint.getX(), centerPoint.getY(), -rotation);
        // The flat rect starts at the rotated down point and runs the stroke's length, padded by
        // halfWidth on every side. For a length of 100 and a halfWidth of 10, it is 120 wide and
        // 20 tall before being rotated back.
        RectF rectF = new RectF();
        rectF.left = rotatedCurrentPoint[0] - halfWidth;
        rectF.top = rotatedCurrentPoint[1] - halfWidth;
        rectF.right = rotatedCurrentPoint[0] + strokeLength + halfWidth;
        rectF.bottom = rotatedCurrentPoint[1] + halfWidth;
        float[] corners = new float[8];
        // All eight radii equal halfWidth, which rounds both ends into half-circle caps.
        Arrays.fill(corners, halfWidth);
        Path path = new Path();
        PathUtil.addRoundRect(path, rectF, corners, Path.Direction.CW);

        //把平的推正
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(rotation, centerPoint.getX(), centerPoint.getY());
        Path dst = new Path();
        path.transform(rotateMatrix, dst);

        // The outline is built outside the lock; only the append to the shared path is
        // synchronized.
        synchronized (mLockForTapePath) {
            mTapePath.addPath(dst);
        }
    }

    @Override
    public void clearTapeBitmap() {
        // Clears only pixels; mTapePath is untouched, so hit-testing still finds the tapes.
        if (mTapeBitmap == null
                || mTapeBitmap.isRecycled()) {
            return;
        }

        if (mTapeCanvas == null) {
            return;
        }
        LogUtil.d(TAG, "clearTapeBitmap");
        mTapeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    @Override
    public void drawBitmapToTapeBitmapIfNeed(Bitmap targetBitmap, float left, float top, Paint paint) {
        // Copies into the cache only when both the source and the tape bitmap are alive and a
        // canvas exists; otherwise it does nothing.
        if (targetBitmap == null || targetBitmap.isRecycled()) {
            return;
        }

        if (mTapeBitmap == null || mTapeBitmap.isRecycled()) {
            return;
        }

        if (mTapeCanvas == null) {
            return;
        }

        mTapeCanvas.drawBitmap(targetBitmap, left, top, paint);
    }

    @Override
    public void drawTapeBitmapIfNeed(Canvas canvas, Paint paint) {
        if (mTapeBitmap != null && !mTapeBitmap.isRecycled()) {
            if (mTapeCallback == null) {
                //处于生命周期初始化前或销毁后的绘制，不予响应
                return;
            }

            // A local-mode tape bitmap covers only the visible area and must be translated to it;
            // a canvas-sized one is drawn at the origin.
            if (mCanvasInfo.isLocalRenderMode()) {
                canvas.save();
                Rect visibleRect = mCanvasInfo.getContentViewVisibleRect();
                canvas.translate(visibleRect.left, visibleRect.top);
                canvas.drawBitmap(mTapeBitmap, 0, 0, paint);
                canvas.restore();
            } else {
                canvas.drawBitmap(mTapeBitmap, 0, 0, paint);
            }
        }
    }

    @Override
    public Bitmap getTapeBitmap() {
        return mTapeBitmap;
    }

    @Override
    public Canvas getTapeCanvas() {
        return mTapeCanvas;
    }

    @Override
    public boolean hasTape() {
        synchronized (mLockForTapePath) {
            // True whenever any outline was added since the last reset, even if every tape has
            // been deleted.
            return !mTapePath.isEmpty();
        }
    }

    @Override
    public boolean isDownInTapeArea(MotionEvent event) {
        // Combines the mTouchOnTape flag from the last ACTION_DOWN with a fresh test of this
        // event's point.
        if (!canDetectTapeClickOrLongPress(event)) {
            return false;
        }
        synchronized (mLockForTapePath) {
            return DoodleUtil.isPointInPath(event.getX(), event.getY(), mTapePath);
        }
    }

    @Override
    public boolean isPointInTapePath(float x, float y) {
        synchronized (mLockForTapePath) {
            return DoodleUtil.isPointInPath(x, y, mTapePath);
        }
    }

    public void onDelete() {
        // The down point is captured now, so a later touch cannot change which stroke is deleted
        // 200 ms later on the draw thread.
        float downX = mDownX;
        float downY = mDownY;
        //延时删除
        mDrawHandler.postDelayed(() -> {
            Stroke stroke = DoodleUtil.findHitTapeStroke(mCurStrokeList, downX, downY, mCanvasInfo.getPenSizeScaleRatioForCanvas());
            if (stroke == null) {
                return;
            }

            realDeleteTape(stroke);
        }, 200);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch dismisses any open tape menu and decides once, from the down point,
                // whether the gesture began on a tape.
                releaseMenuPopupWindow();
                mDownX = x;
                mDownY = y;
                mIsLongPressDetected = false;
                mIsGestureMoved = false;
                synchronized (mLockForTapePath) {
                    mTouchOnTape = DoodleUtil.isPointInPath(x, y, mTapePath);
                }
                // The long press is scheduled only when a click or long press is allowed; onDown
                // still runs, so a tape stroke may begin at the same time.
                if (canDetectTapeClickOrLongPress(event)) {
                    mCanvasView.postDelayed(mLongPressRunnable, LONG_PRESS_TIMEOUT);
                }
                return onDown(event);
            case MotionEvent.ACTION_MOVE:
                // After a long press, moves are turned into CANCEL on the caller's event object
                // and reported as unhandled.
                if (mIsLongPressDetected) {
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return false;
                }
                if (!mIsGestureMoved) {
                    float deltaX = x - mDownX;
                    float deltaY = y - mDownY;
                    // Squared distances avoid a square root: with a slop of 8 the limit is 64, so
                    // a move of (5,6), giving 61, stays a tap, while (6,6), giving 72, counts as
                    // moved.
                    if ((deltaX * deltaX + deltaY * deltaY) > TOUCH_SLOP * TOUCH_SLOP) {
                        mCanvasView.removeCallbacks(mLongPressRunnable);
                        mIsGestureMoved = true;
                    }
                }
                return onMove(event);
            case MotionEvent.ACTION_UP:
                mCanvasView.removeCallbacks(mLongPressRunnable);
                // An UP that ends a long press clears the flag and becomes a cancel, so no stroke
                // is committed.
                if (mIsLongPressDetected) {
                    mIsLongPressDetected = false;
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return false;
                }
                // Any gesture that passed the slop ends as a committed tape stroke.
                if (mIsGestureMoved) {
                    return onUp(event);
                }
                // A stationary tap on a tape toggles its texture, and the preview is discarded
                // through onCancel instead of being committed.
                if (canDetectTapeClickOrLongPress(event)) {
                    handleOnClickEvent();
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    onCancel();
                    return false;
                }
                // A stationary tap elsewhere still goes to onUp and commits a stroke whose two
                // points may coincide.
                return onUp(event);
            // A cancel drops the pending long press and wipes any preview without committing.
            case MotionEvent.ACTION_CANCEL:
                mCanvasView.removeCallbacks(mLongPressRunnable);
                onCancel();
                return false;
            default:
                break;
        }

        return false;
    }

    @Override
    public void recreateTapeBitmap(int width, int height) {
        // Replaces the cache with a blank ARGB_8888 bitmap and a new canvas on it. Like the
        // stretch methods, it passes View.SCREEN_STATE_OFF to VReflectionUtils.setCanvasNightMode
        // for each canvas it creates.
        if (mTapeBitmap != null) {
            mTapeBitmap.recycle();
        }

        mTapeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        LogUtil.d(TAG, "recreateTapeBitmap: tape bitmap size=" + width + " " + height);
        mTapeCanvas = new Canvas(mTapeBitmap);
        VReflectionUtils.setCanvasNightMode(mTapeCanvas, View.SCREEN_STATE_OFF);
    }

    @Override
    public void recycleTapeBitmap() {
        LogUtil.d(TAG, "recycleTapeBitmap");
        if (mTapeBitmap != null) {
            if (!mTapeBitmap.isRecycled()) {
                mTapeBitmap.recycle();
            }
        }
        mTapeBitmap = null;
        mTapeCanvas = null;

        // The outline path is reset together with the bitmap, so hit-testing finds nothing until
        // addTapeToPath is called again.
        resetTapePath();
    }

    @Override
    public void releaseFromDrawThread() {
        // Once the callback is null, touch handling, drawing and the stretch methods all return
        // early.
        mTapeCallback = null;
    }

    @Override
    public void releaseFromMainThread() {
        // Main-thread teardown: gesture data, the bitmap with its path, and any open menu.
        resetTapeData();
        recycleTapeBitmap();
        releaseMenuPopupWindow();
    }

    @Override
    public void resetTapePath() {
        synchronized (mLockForTapePath) {
            mTapePath.reset();
        }
    }

    @Override
    public void setAllTapesVisible(boolean visible) {
        // On the draw thread, every stroke with pen type 100 gets hideTexture = !visible, and then
        // the union region of those strokes is re-rendered with the matching reason.
        mDrawHandler.post(() -> {
            List<Stroke> tapeList = new ArrayList<>();
            mCurStrokeList.forEach(stroke -> {
                Pen pen = stroke.getPen();
                if (pen != null && 100 == pen.getPenType()) {
                    stroke.setHideTexture(!visible);
                    tapeList.add(stroke);
                }
            });
            partRenderTapes(tapeList, mCanvasInfo.getPenSizeScaleRatioForCanvas(),
                    visible ? TapeRedrawReason.TAPE_ALL_SHOW : TapeRedrawReason.TAPE_ALL_HIDE);
        });
    }

    @Override
    public void setIsNightMode(boolean isNightMode) {
        if (mIsNightMode == isNightMode) {
            return;
        }
        mIsNightMode = isNightMode;
        // An open ActionMode is finished and the menu is shown again so it picks up the new theme;
        // a showing popup is simply told the new mode.
        if (mTapeActionMode != null) {
            //重新创建菜单以应用新主题
            releaseMenuPopupWindow();
            mMainHandler.post(this::showTapeMenu);
        } else if (mTapeMenuPopupWindow != null && mTapeMenuPopupWindow.isShowing()) {
            mTapeMenuPopupWindow.setIsNightMode(isNightMode);
        }
    }

    @Override
    public void setOnTapeOperationCallback(OnTapeOperationCallback callback) {
        mTapeCallback = callback;
    }

    @Override
    public void stretchCanvasBottom(int canvasWidth, int canvasHeight, int delta) {
        // Existing pixels are copied top-aligned into a bitmap that is taller by delta (or
        // visible-rect sized in local mode), so content keeps its y values; a negative delta drops
        // bottom rows, and the path needs no offset.
        if (mTapeBitmap == null
                || mTapeBitmap.isRecycled()) {
            return;
        }

        if (mTapeCallback == null) {
            return;
        }

        Bitmap bitmap;
        if (mCanvasInfo.isLocalRenderMode()) {
            Rect visibleRect = mCanvasInfo.getContentViewVisibleRect();
            bitmap = Bitmap.createBitmap(visibleRect.width(), visibleRect.height(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight + delta, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        VReflectionUtils.setCanvasNightMode(canvas, View.SCREEN_STATE_OFF);
        canvas.drawBitmap(mTapeBitmap, 0, 0, mTapeCallback.getCanvasPaint());
        mTapeBitmap.recycle();
        // The temporary bitmap is copied into a fresh cache bitmap and then recycled itself.
        mTapeBitmap = Bitmap.createBitmap(bitmap);
        mTapeCanvas = new Canvas(mTapeBitmap);
        VReflectionUtils.setCanvasNightMode(mTapeCanvas, View.SCREEN_STATE_OFF);
        bitmap.recycle();
    }

    @Override
    public void stretchCanvasTop(int canvasWidth, int canvasHeight, int delta) {
        // Growing at the top moves every existing pixel, so the content is shifted by delta here
        // and mTapePath is offset to match.
        if (mTapeBitmap == null
                || mTapeBitmap.isRecycled()) {
            return;
        }

        if (mTapeCallback == null) {
            return;
        }

        Bitmap bitmap;
        if (mCanvasInfo.isLocalRenderMode()) {
            Rect visibleRect = mCanvasInfo.getContentViewVisibleRect();
            bitmap = Bitmap.createBitmap(visibleRect.width(), visibleRect.height(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight + delta, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        VReflectionUtils.setCanvasNightMode(canvas, View.SCREEN_STATE_OFF);
        // With delta = 200, a tape at y 50 moves to y 250. With delta = -100, source rows from 100
        // down are drawn into the first canvasHeight - 100 rows, and the top rows are dropped.
        if (delta > 0) {
            canvas.drawBitmap(mTapeBitmap, 0, delta, mTapeCallback.getCanvasPaint());
        } else {
            canvas.drawBitmap(mTapeBitmap, new Rect(0, -delta, mTapeCanvas.getWidth(), mTapeCanvas.getHeight()),
                    new RectF(0, 0, canvasWidth, canvasHeight + delta), mTapeCallback.getCanvasPaint());
        }
        mTapeBitmap.recycle();
        mTapeBitmap = Bitmap.createBitmap(bitmap);
        mTapeCanvas = new Canvas(mTapeBitmap);
        VReflectionUtils.setCanvasNightMode(mTapeCanvas, View.SCREEN_STATE_OFF);
        bitmap.recycle();

        // The offset keeps hit-testing aligned with the shifted pixels.
        synchronized (mLockForTapePath) {
            mTapePath.offset(0, delta);
        }
    }
}
