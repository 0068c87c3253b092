/*
 * Turns the touch stream of one tracked pointer into ink drawn on the InkSurfaceView's
 * front-buffered layer. touchEvent routes each masked action: a down or pointer-down records the
 * pointer id and starts a stroke in onDown, while moves and ups of that pointer go to onMoveOrUp.
 * onMoveOrUp builds a Point with processed pressure, velocity and tilt, appends it to
 * mTouchPointList, smooths the list into virtual points and renders them. It also keeps
 * mRealPoint, mRealBezierPoint and mHasDrawnRealPoint, which setPredictPoint reads to draw a
 * predicted segment between real points. The surface view is rebuilt on configuration change or
 * when shown, and the shared pen is reapplied each time.
 */
package com.vivo.penengine.engine.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.FrameLayout;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.MathUtil;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.engine.util.PressureUtil;
import com.vivo.penengine.engine.view.GlobalDrawView;
import com.vivo.penengine.engine.view.InkSurfaceView;

import java.util.ArrayList;
import java.util.List;

public class GlobalDrawModule implements IGlobalDrawModule {
    private static final float MIN_PRESSURE_THRESHOLD = 0.38f;
    private static final String TAG = "GlobalDrawModule";
    private final GlobalDrawView mContentView;
    private final Context mContext;
    private int mCurCanvasHeight = -1;
    private int mCurCanvasWidth = -1;
    private int mDownPointId;
    private InkSurfaceView mInkSurfaceView;
    /**
     * Type 1 enables the pressure floor in onMoveOrUp and the pressure-factor reset in onDown.
     */
    private int mInkViewType;
    /**
     * Previous pressure fed into PressureUtil for the next point; onDown stores the raw event
     * pressure, later points store the processed value.
     */
    private float mLastPressure;
    private boolean mHasDrawnRealPoint; // 标记是否已经渲染了实际点
    private Point mPredictPoint;
    private Point mRealBezierPoint;
    private Point mRealPoint;
    /**
     * Set once per stroke when the second point arrives, and passed to every render of that
     * stroke.
     */
    private float mStrokeRotation;
    private final Pen mCurrentPen;
    private VelocityTracker mVelocityTracker;
    /**
     * Raw points of the current stroke, cleared on down and after an up.
     */
    private final List<Point> mTouchPointList = new ArrayList<>();

    public GlobalDrawModule(GlobalDrawView contentView) {
        this.mContentView = contentView;
        this.mContext = contentView.getContext();
        // Assumes the content view's first child is an InkSurfaceView; otherwise the cast throws
        // ClassCastException.
        this.mInkSurfaceView = (InkSurfaceView) contentView.getChildAt(0);
        Pen pen = new Pen();
        this.mCurrentPen = pen;
        pen.setPenType(1);
        pen.setPenSize(8.0f);  // 修改笔的大小,这个值越大笔迹越大
        pen.setPenColor(0x579CF8);  // 修改颜色,暂时给个固定的颜色
    }

    /**
     * Releases the velocity tracker and drops the real, midpoint and predicted points so
     * setPredictPoint draws nothing; the touch list stays until the next down clears it.
     */
    private void onCancel() {
        LogUtil.d(TAG, "onCancel");
        VelocityTracker velocityTracker = this.mVelocityTracker;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            this.mVelocityTracker = null;
        }
        this.mRealPoint = null;
        this.mRealBezierPoint = null;
        this.mPredictPoint = null;
        this.mHasDrawnRealPoint = false;
    }

    private void onDown(MotionEvent event) {
        LogUtil.d(TAG, "onDown");
        if (this.mInkViewType == 1 && this.mCurrentPen.getPenType() == 2) {
            PressureUtil.setPressureSensitiveFactor(1.0f);
        }
        Point point = new Point();
        point.setAction(0);
        point.setType(event.getToolType(event.getActionIndex()));
        point.setX(event.getX(event.getActionIndex()));
        point.setY(event.getY(event.getActionIndex()));
        point.setPressure(PressureUtil.processDownPressure(event.getPressure(event.getActionIndex()), this.mCurrentPen.getPenType()));
        MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
        event.getPointerCoords(event.getActionIndex(), pointerCoords);
        // Axis 25 is MotionEvent.AXIS_TILT in radians, converted to degrees, e.g. 0.5 rad gives
        // about 28.6.
        point.setTilt((float) ((pointerCoords.getAxisValue(25) * 180.0f) / 3.141592653589793d));
        point.setOrientation(event.getOrientation());
        point.setTime(event.getEventTime());
        // No motion has been tracked yet, so the first point gets a fixed velocity.
        point.setVelocity(2000.0f);
        point.setDegree(MathUtil.getRandomDegree());
        this.mTouchPointList.clear();
        this.mTouchPointList.add(point);
        this.mLastPressure = event.getPressure(event.getActionIndex());
        // The tracker gets a copy built from raw screen coordinates, so velocity does not depend
        // on the view's offset; the copy is recycled once added.
        MotionEvent obtain = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getRawX(), event.getRawY(), event.getMetaState());
        if (this.mVelocityTracker == null) {
            this.mVelocityTracker = VelocityTracker.obtain();
        }
        this.mVelocityTracker.addMovement(obtain);
        obtain.recycle();
        // A prediction left from an earlier stroke must not be joined to the new one.
        this.mPredictPoint = null;
        this.mHasDrawnRealPoint = false;
    }

    /**
     * Needs onDown to have run for this stroke: after the append the list must hold at least two
     * points, or get(size - 2) below throws IndexOutOfBoundsException.
     */
    private void onMoveOrUp(MotionEvent event) {
        int action = event.getActionMasked();
        // touchEvent only calls this for a move that still contains the tracked pointer or an up
        // of that pointer, so the index is valid.
        int index = event.findPointerIndex(this.mDownPointId);
        boolean isMove = action == 2;
        Point mLastTouchPoint = new Point();
        mLastTouchPoint.setAction(action);
        mLastTouchPoint.setType(event.getToolType(index));
        mLastTouchPoint.setX(event.getX(index));
        mLastTouchPoint.setY(event.getY(index));
        float pressure = isMove ? PressureUtil.processMovePressure(event.getPressure(index), this.mLastPressure, this.mCurrentPen.getPenType()) : PressureUtil.processUpPressure(event.getPressure(index), this.mLastPressure, this.mCurrentPen.getPenType());
        // Pressure below 0.38 is raised to 0.38 for ink view type 1, e.g. a processed 0.2 becomes
        // 0.38.
        if (this.mInkViewType == 1 && pressure < 0.38f) { // 拦截压力,最小值为0.38f
            pressure = 0.38f;
        }
        mLastTouchPoint.setPressure(pressure);
        this.mLastPressure = mLastTouchPoint.getPressure();
        MotionEvent obtain = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), action, event.getRawX(), event.getRawY(), event.getMetaState());
        if (this.mVelocityTracker == null) {
            this.mVelocityTracker = VelocityTracker.obtain();
        }
        this.mVelocityTracker.addMovement(obtain);
        obtain.recycle();
        // Units of 1000 give pixels per second; the speed is the vector length, e.g. vx 300 and vy
        // 400 give 500.
        this.mVelocityTracker.computeCurrentVelocity(1000);
        float xVelocity = this.mVelocityTracker.getXVelocity();
        float yVelocity = this.mVelocityTracker.getYVelocity();
        mLastTouchPoint.setVelocity((float) Math.sqrt((xVelocity * xVelocity) + (yVelocity * yVelocity)));
        MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
        event.getPointerCoords(index, pointerCoords);
        mLastTouchPoint.setTilt((float) ((pointerCoords.getAxisValue(25) * 180.0f) / 3.141592653589793d));
        mLastTouchPoint.setOrientation(event.getOrientation());
        mLastTouchPoint.setTime(event.getEventTime());
        mLastTouchPoint.setDegree(MathUtil.getRandomDegree());
        this.mTouchPointList.add(mLastTouchPoint);
        // On the first move the down point's pressure becomes 70% of the second point's, e.g. 0.6
        // gives 0.42, so the stroke starts lighter.
        if (isMove && this.mTouchPointList.size() == 2) {
            Point lastTouchPoint1 = this.mTouchPointList.get(0);
            Point lastTouchPoint2 = this.mTouchPointList.get(1);
            lastTouchPoint1.setPressure(lastTouchPoint2.getPressure() * 0.7f);
            if (this.mCurrentPen.getPenType() == 3) {
                this.mStrokeRotation = DoodleUtil.calculateStrokeRotation(this.mTouchPointList.get(0), this.mTouchPointList.get(1));
            } else {
                this.mStrokeRotation = 0.0f;
            }
        }
        // Virtual points are rebuilt from the whole list on every event.
        List<Point> mVirtualPointList = DoodleUtil.generateVirtualPoints(this.mTouchPointList);
        boolean isUp = action == MotionEvent.ACTION_UP || action == 6; // 是否抬起
        if (isUp) {
            LogUtil.d(TAG, "onUp");
            // A stroke of only down and up renders its two raw points; otherwise the final touch
            // point is appended so the stroke ends where the pointer lifted.
            if (this.mTouchPointList.size() == 2) {
                mVirtualPointList = this.mTouchPointList;
            } else {
                mVirtualPointList.add(mLastTouchPoint);
            }
        }
        // mRealBezierPoint is the midpoint of the previous and latest points, e.g. (10,20) and
        // (30,40) give (20,30); mRealPoint is the latest point at its actual position.
        Point prePoint = this.mTouchPointList.get(this.mTouchPointList.size() - 2);
        Point point3 = new Point(mLastTouchPoint);
        this.mRealBezierPoint = point3;
        point3.setX((mLastTouchPoint.getX() + prePoint.getX()) / 2.0f);
        this.mRealBezierPoint.setY((mLastTouchPoint.getY() + prePoint.getY()) / 2.0f);
        this.mRealBezierPoint.setDegree(MathUtil.getRandomDegree());
        Point point4 = new Point(mLastTouchPoint);
        this.mRealPoint = point4;
        point4.setX(event.getX(index));
        this.mRealPoint.setY(event.getY(index));
        this.mRealPoint.setDegree(MathUtil.getRandomDegree());
        List<Point> mVirtualPredictPointList = null;
        // Predicted points are drawn only on moves, and only once setPredictPoint has supplied a
        // point.
        if (this.mPredictPoint != null && action == 2) {
            mVirtualPredictPointList = DoodleUtil.generateVirtualPredictPoints(this.mRealBezierPoint, this.mRealPoint, this.mPredictPoint);
        } // 这部分是预测点的绘制

        this.mInkSurfaceView.renderFrontBufferedLayer(mVirtualPointList, mVirtualPredictPointList, 0.0f, 0.0f, this.mStrokeRotation);
        // Lets setPredictPoint draw from now on in this stroke.
        this.mHasDrawnRealPoint = true;
        // After an up all per-stroke state is reset so the next down starts clean.
        if (isUp) {
            VelocityTracker velocityTracker = this.mVelocityTracker;
            if (velocityTracker != null) {
                velocityTracker.recycle();
                this.mVelocityTracker = null;
            }
            this.mRealBezierPoint = null;
            this.mRealPoint = null;
            this.mTouchPointList.clear();
            this.mHasDrawnRealPoint = false;
        }
    }

    /**
     * Replaces the surface view with a new one that keeps the current ink view type, consumes
     * motion events, fills the parent (-1 is MATCH_PARENT) and is prepared with the current pen at
     * scale 1.0.
     */
    private void removeAndRecreateInkSurfaceView() {
        InkSurfaceView inkSurfaceView = this.mInkSurfaceView;
        if (inkSurfaceView != null) {
            this.mContentView.removeView(inkSurfaceView);
        }
        InkSurfaceView inkSurfaceView2 = new InkSurfaceView(this.mContext);
        this.mInkSurfaceView = inkSurfaceView2;
        inkSurfaceView2.setInkViewType(this.mInkViewType);
        this.mInkSurfaceView.setConsumeMotionEvent(true);
        this.mContentView.addView(this.mInkSurfaceView, new FrameLayout.LayoutParams(-1, -1));
        this.mInkSurfaceView.prepareRender(this.mCurrentPen, 1.0f, 1.0f, true);
    }

    @Override // com.vivo.penengine.engine.draw.IGlobalDrawModule
    public void clearCanvas() {
        LogUtil.d(TAG, "clearCanvas");
        this.mInkSurfaceView.clear();
        // Resetting stroke state keeps a late prediction from being drawn on the cleared surface.
        onCancel();
    }

    @Override // com.vivo.penengine.engine.draw.IGlobalDrawModule
    public void configurationChanged() {
        removeAndRecreateInkSurfaceView();
        LogUtil.d(TAG, "configurationChanged");
    }

    @Override // com.vivo.penengine.engine.draw.IGlobalDrawModule
    public void create() {
    }

    @Override // com.vivo.penengine.engine.draw.IGlobalDrawModule
    public void destroy() {
        LogUtil.d(TAG, "destroy");
        this.mTouchPointList.clear();
        VelocityTracker velocityTracker = this.mVelocityTracker;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            this.mVelocityTracker = null;
        }
    }

    @Override // com.vivo.penengine.engine.draw.IGlobalDrawModule
    public void enablePredict(boolean enable) {
        LogUtil.d(TAG, "enablePredict: enable=" + enable);
        this.mInkSurfaceView.enablePredict(enable);
    }

    @Override // com.vivo.penengine.engine.draw.IGlobalDrawModule
    public Bitmap screenshot() {
        return this.mInkSurfaceView.screenshot();
    }

    @Override // com.vivo.penengine.engine.draw.IGlobalDrawModule
    public void setCanvasSize(int specWidth, int specHeight) {
        LogUtil.d(TAG, "setCanvasSize: origin size=" + this.mCurCanvasWidth + " " + this.mCurCanvasHeight + ", current size=" + specWidth + " " + specHeight);
        // prepareRender runs on every call, even when the size is unchanged; the stored size is
        // read only by this method's log and comparison.
        this.mInkSurfaceView.prepareRender(this.mCurrentPen, 1.0f, 1.0f, true);
        if (this.mCurCanvasWidth == specWidth && this.mCurCanvasHeight == specHeight) {
            return;
        }
        this.mCurCanvasWidth = specWidth;
        this.mCurCanvasHeight = specHeight;
    }

    @Override // com.vivo.penengine.engine.draw.IGlobalDrawModule
    public void setInkViewType(int inkViewType) {
        // Kept here as well because onDown, onMoveOrUp and view recreation read it.
        this.mInkViewType = inkViewType;
        this.mInkSurfaceView.setInkViewType(inkViewType);
    }

    @Override // com.vivo.penengine.engine.draw.IGlobalDrawModule
    public void setPen(int penType, int penColor, int penAlpha, float penSize) {
        LogUtil.d(TAG, "setPen: penType=" + penType + ", penColor=" + penColor + ", penAlpha=" + penAlpha + ", penSize=" + penSize);
        this.mCurrentPen.setPenType(penType);
        this.mCurrentPen.setPenColor(penColor);
        this.mCurrentPen.setPenAlpha(penAlpha);
        this.mCurrentPen.setPenSize(penSize);
        this.mInkSurfaceView.prepareRender(this.mCurrentPen, 1.0f, 1.0f, true);
    }

    @Override // com.vivo.penengine.engine.draw.IGlobalDrawModule
    public void setPredictPoint(Point predictPoint) {
        this.mPredictPoint = predictPoint;
        if (this.mRealPoint == null || this.mRealBezierPoint == null || this.mPredictPoint == null || !this.mHasDrawnRealPoint) {
            return;
        }
        // Prediction is drawn only from the tenth point of a stroke on; null real points make the
        // call render only the predicted segment.
        if (this.mTouchPointList.size() >= 10) {
            List<Point> mVirtualPredictPointList = DoodleUtil.generateVirtualPredictPoints(this.mRealBezierPoint, this.mRealPoint, this.mPredictPoint);
            this.mInkSurfaceView.renderFrontBufferedLayer(null, mVirtualPredictPointList, 0.0f, 0.0f, this.mStrokeRotation);
        }
    }

    @Override // com.vivo.penengine.engine.draw.IGlobalDrawModule
    public void showPredict(boolean show, int color) {
        LogUtil.d(TAG, "showPredict: show=" + show + ", color=" + color);
        this.mInkSurfaceView.showPredict(show, color);
    }

    @Override // com.vivo.penengine.engine.draw.IGlobalDrawModule
    public boolean touchEvent(MotionEvent event) {
        int pointerId = event.getPointerId(event.getActionIndex());
        int action = event.getActionMasked();
        if (action != 0) {
            // Action 1 is ACTION_UP and 6 is ACTION_POINTER_UP; lifting any pointer other than the
            // tracked one only drops the prediction and invalidates the content view.
            if (action == 1 || action == 6) { // up 和 pointer_up
                if (this.mDownPointId == pointerId) {
                    onMoveOrUp(event);
                    return true;
                }
                this.mPredictPoint = null;
                this.mContentView.invalidate();
                return true;
            } else if (action == 2) { // move
                // Moves that no longer contain the tracked pointer are ignored.
                if (event.findPointerIndex(this.mDownPointId) != -1) {
                    onMoveOrUp(event);
                    return true;
                }
                return true;
            } else if (action == MotionEvent.ACTION_CANCEL) {
                onCancel();
                return true;
            } else if (action == 5) { // pointer_down
                this.mDownPointId = pointerId;
                onDown(event);
                return true;
            } else {
                return true;
            }
        }
        // Action 0 is ACTION_DOWN, handled after the branches above.
        this.mDownPointId = pointerId;
        onDown(event);
        return true;
    }

    @Override // com.vivo.penengine.engine.draw.IGlobalDrawModule
    public void visibilityChanged(int visibility) {
        // 0 is View.VISIBLE; the surface view is rebuilt only when the view is shown.
        if (visibility == 0) {
            removeAndRecreateInkSurfaceView();
            LogUtil.d(TAG, "visibilityChanged: visible");
        }
    }
}
