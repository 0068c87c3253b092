/*
 * Draws a page-curl "throw" animation over a widget page and turns touch gestures into throw,
 * click and long-click events. A down picks a region and direction (updateState) and asks the
 * adapter to render the current, next and reverse page views into bitmaps. The finger, or the
 * Scroller, then moves a touch point, and calcPointsXY derives the fold geometry from it. onDraw
 * clips and layers the current page, its folded-over back and the next page, adding gradient
 * shadows, while the listener hears start, progress and end. The touch point, anchor, derived
 * points, mAction and mLocate are shared fields rewritten on each gesture; onMeasure must run
 * first, since it sets the size, click area and clip rectangle they depend on.
 */
package com.android.notes.appwidget.memowidget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RemoteViews;
import android.widget.Scroller;

import com.android.notes.R;

import com.android.notes.utils.StaticUtils;

import widget.AppWidgetUtils;

/**
 * The RemoteView annotation allows this view to be inflated inside a RemoteViews layout.
 */
@RemoteViews.RemoteView
public class ThrowPageAnimationView extends View {
    /**
     * Default click-area fractions: initClickArea centers a box this fraction of the width and
     * height, e.g. 0.25 of an 800-pixel width gives x from 300 to 500.
     */
    public static final float CLICK_AREA_X = 0.25f;
    public static final float CLICK_AREA_Y = 0.25f;
    /**
     * Upper bounds for a scroll's duration in calAnimationDuration, reached when the corner
     * travels half the width for horizontal actions or half the height for vertical ones.
     */
    private static final long FULL_ANIM_DURATION_X = 300L;
    private static final long FULL_ANIM_DURATION_Y = 270L;
    /**
     * A press held at least this many milliseconds that barely moves is reported as a long click
     * instead of a click.
     */
    private static final long CLICK_DURATION = 500L;
    /**
     * Fallback size used by measureSize when the parent does not demand an exact size.
     */
    private static final int DEFAULT_WIDTH = 1200;
    private static final int DEFAULT_HEIGHT = 1200;
    /**
     * Deep and light ends shared by every shadow gradient; the four GradientDrawables differ only
     * in which end is deep.
     */
    private static final int SHADOW_DEEP_COLOR = 0x33A0A0A0;
    private static final int SHADOW_LIGHT_COLOR = 0x00FFFFFF;
    /**
     * Width of the rotated shadow strip drawn at corner C; also the overshoot past twice the size
     * in startCompleteAnim and, halved, an inset in drawPathCShadow.
     */
    private static final int SHADOW_WIDTH = 60;
    /**
     * Floor for scroll durations; a fifth of it (20 ms) is the floor used when a running animation
     * is extended during a move.
     */
    private static final int MIN_ANIM_DURATION = 100;
    /**
     * Horizontal mirror applied to the reverse-side bitmap in the reverse overload of
     * getBitmapByView.
     */
    private static final Matrix MIRROR_MATRIX = new Matrix();

    static {
        MIRROR_MATRIX.setValues(new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 1 });
        // setScale replaces any values set just before, so the net transform is a flip of x about
        // 0.
        MIRROR_MATRIX.setScale(-1, 1);
    }

    /**
     * Fold geometry shared by calcPointsXY, the path builders and the shadow helpers: touchPoint
     * is the dragged corner (a), anchorPoint the page corner it starts from (k), midPoint their
     * middle.
     */
    private PointF touchPoint, anchorPoint, midPoint;
    /**
     * E and H are where the fold line meets the two page edges through the anchor; C and J lie
     * further out on those edges and bound the curled strip.
     */
    private PointF controlPointE, controlPointH, cornerPointC, cornerPointJ;
    private PointF crossPointB, crossPointK, controlPointD, controlPointI;
    /**
     * Scratch crossing points used only while building the two reverse-color triangles.
     */
    private PointF subPointM, subPointN;

    /**
     * Region of the down point; it selects the anchor, start point, end target, path builder and
     * shadows.
     */
    private Locate mLocate;
    /**
     * Measured size, set in onMeasure; initClickArea and updateDragProgress do nothing while it is
     * zero.
     */
    private int mViewWidth, mViewHeight;
    /**
     * Page supplier; when null, getAdapter creates a default on first use.
     */
    private BaseViewPageAdapter mPageLoader;
    /**
     * Shadow gradients created once in init and given new bounds on every draw.
     */
    private GradientDrawable mShadowTopDeepBottomLight;
    private GradientDrawable mShadowBottomDeepTopLight;
    private GradientDrawable mShadowRightDeepLeftLight;
    private GradientDrawable mShadowLeftDeepRightLight;
    /**
     * Reflection matrix for the reverse bitmap, refilled from mMatrixArray on every
     * drawPathCContent call.
     */
    private Matrix mMatrix;
    /**
     * Row-major 3 x 3 values; only the four linear entries are ever overwritten, so the
     * translation part stays zero until the pre and post translates.
     */
    private final float[] mMatrixArray = { 0, 0, 0, 0, 0, 0, 0, 0, 1.0f };
    /**
     * Drives every automatic corner movement; computeScroll reads its position on each frame.
     */
    private Scroller mScroller;

    /**
     * The A, B and C paints draw the current page, next page and reverse side; mTestPaint draws
     * only the test overlay.
     */
    private Paint mPathAPaint, mPathBPaint, mPathCPaint, mTestPaint;
    /**
     * mPathA, mPathB and mPathC are reused by several builders and changed in place by the draw
     * helpers; mPathD is the full-view rectangle every builder intersects with.
     */
    private Path mPathA, mPathB, mPathC, mPathD;
    float mLPathAShadowDis = 0, mRPathAShadowDis = 0;
    /**
     * One Action value for the current gesture, chosen from the down point; NONE for clicks and
     * after an animated throw finishes.
     */
    private int mAction;
    private IActionListener mActionListener;
    /**
     * Opacity from 0 to 1 for the current page and reverse-side paints; calAlpha fades it once the
     * corner passes the right edge.
     */
    private float mPageAlpha = 1.0f;
    /**
     * Adapter answer for the current action, fetched on each down that is not forbidden; false
     * ends the gesture at once.
     */
    private boolean mCanThrowPage;
    /**
     * True from a down inside the click area until its up; such gestures never move the page.
     */
    private boolean mClickAction;
    private RectF mClickArea;
    private long mDownTime;
    /**
     * Last MotionEvent action, so computeScroll ends a throw only after the finger is up.
     */
    private int mLastTouchEvent;
    /**
     * Divisor applied to y in the middle regions; reset to 1 on each down and at the start of each
     * end animation.
     */
    private float mYDamping = 1.0f;
    private final PointF mDownPointF = new PointF(0, 0);
    /**
     * Whether the scroller was still running at the last computeScroll; a down while this holds is
     * swallowed.
     */
    private boolean mHasCompute = false;
    private final BooleanRect mForbidActions = new BooleanRect();
    /**
     * Set when a down lands during a running animation, so the moves of that gesture are ignored
     * too.
     */
    private boolean mHasComputeButDown = false;

    /**
     * Direction values are distinct bits so the forbidAction attribute can combine them, while a
     * gesture holds exactly one of them.
     */
    public @interface Action {
        int NONE = 0;
        int LEFT_TO_RIGHT = 1;
        int TOP_TO_BOTTOM = 2;
        int RIGHT_TO_LEFT = 4;
        int BOTTOM_TO_TOP = 8;
    }

    /**
     * Order matters: null adapter and listener leave the lazy and no-op defaults in place, init
     * allocates the geometry objects, then the XML forbid mask is read; the click area waits for
     * onMeasure because the size is still zero here.
     */
    public ThrowPageAnimationView(Context context, AttributeSet attrs) {
        super(AppWidgetUtils.wrapContext(context), attrs);
        setPageLoader(null);
        setActionListener(null);
        init(getContext());
        getAttrs(attrs);
    }

    /**
     * Decodes the forbidAction bit mask, e.g. 5 (1 and 4) forbids left-to-right and right-to-left
     * but leaves both vertical drags allowed; a missing attribute reads as 0 and forbids nothing.
     */
    private void getAttrs(AttributeSet attrs) {
        TypedArray typed = getContext().obtainStyledAttributes(attrs, R.styleable.ThrowPageAnimationView);
        int forbid = typed.getInt(R.styleable.ThrowPageAnimationView_forbidAction, 0);
        mForbidActions.left = (forbid & Action.LEFT_TO_RIGHT) == Action.LEFT_TO_RIGHT;
        mForbidActions.top = (forbid & Action.TOP_TO_BOTTOM) == Action.TOP_TO_BOTTOM;
        mForbidActions.right = (forbid & Action.RIGHT_TO_LEFT) == Action.RIGHT_TO_LEFT;
        mForbidActions.bottom = (forbid & Action.BOTTOM_TO_TOP) == Action.BOTTOM_TO_TOP;
        typed.recycle();
    }

    private boolean forbidTouch() {
        return forbidTouch(mAction);
    }

    /**
     * True only when action is one of the four directions and its flag is set; NONE is never
     * forbidden, so click gestures are never forwarded.
     */
    public boolean forbidTouch(@Action int action) {
        return (action == Action.LEFT_TO_RIGHT && mForbidActions.left)
                || (action == Action.TOP_TO_BOTTOM && mForbidActions.top)
                || (action == Action.RIGHT_TO_LEFT && mForbidActions.right)
                || (action == Action.BOTTOM_TO_TOP && mForbidActions.bottom);
    }

    public BooleanRect getForbidAction() {
        return mForbidActions;
    }

    /**
     * Divisor that places C and J beyond E and H; a zero ratio falls back to 5 and a negative one
     * is made positive, so the divisor is never zero.
     */
    private float pageRatio() {
        float ratio = getAdapter().getFlipRatio();
        if (ratio == 0.0f) {
            return 5.0f;
        }
        return Math.abs(ratio);
    }

    /**
     * Installing a loader rebuilds the click area from its ratio; passing null lets getAdapter
     * supply the default again.
     */
    public void setPageLoader(BaseViewPageAdapter pageLoader) {
        this.mPageLoader = pageLoader;
        initClickArea();
        invalidate();
    }

    /**
     * The default adapter allows every throw but supplies no views, so updateAllBitmap leaves all
     * three page bitmaps null.
     */
    private BaseViewPageAdapter getAdapter() {
        if (mPageLoader == null) {
            mPageLoader = new BaseViewPageAdapter(getContext()) {
                @Override
                public boolean canThrowPage(@Action int action) {
                    return true;
                }

                @Override
                public View getCurrentPageView(@Action int action) {
                    return null;
                }

                @Override
                public View getNextPageView(@Action int action) {
                    return null;
                }

                @Override
                public View getReversePageView(@Action int action) {
                    return null;
                }
            };
        }

        return mPageLoader;
    }

    /**
     * Needs a measured size; a null ratio from the adapter falls back to the default fractions.
     */
    private void initClickArea() {
        if (mViewWidth <= 0 || mViewHeight <= 0) {
            return;
        }
        PointF ratio = getAdapter().getClickRatio();
        if (ratio == null) {
            ratio = new PointF(CLICK_AREA_X, CLICK_AREA_Y);
        }
        float x = ratio.x;
        float y = ratio.y;
        // centered area covering the given ratio of the view
        float l = (1f - x) / 2f * mViewWidth;
        float t = (1f - y) / 2f * mViewHeight;
        mClickArea = new RectF(l, t, mViewWidth - l, mViewHeight - t);
    }

    /**
     * A null listener is replaced by a no-op one, so every callback site can call it without a
     * check.
     */
    public void setActionListener(IActionListener actionListener) {
        mActionListener = (actionListener == null ? new IActionListener() {
            @Override
            public void throwPageStart(@Action int action, Locate locate) {
            }

            @Override
            public void throwPageEnd(@Action int action, boolean execute) {
            }

            @Override
            public void throwProgress(@Action int action, float x, float y) {
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onLongClick() {
            }
        } : actionListener);
    }

    /**
     * Copies the four flags into the existing object, so later changes to the argument have no
     * effect; null keeps the current flags.
     */
    public void setForbidActions(BooleanRect forbidAction) {
        if (forbidAction != null) {
            mForbidActions.left = forbidAction.left;
            mForbidActions.top = forbidAction.top;
            mForbidActions.right = forbidAction.right;
            mForbidActions.bottom = forbidAction.bottom;
        }
    }

    /**
     * Allocates every point, paint and path once, so the per-frame geometry and drawing code only
     * changes their values.
     */
    private void init(Context context) {
        touchPoint = new PointF();
        anchorPoint = new PointF();
        midPoint = new PointF();
        controlPointE = new PointF();
        controlPointH = new PointF();
        cornerPointC = new PointF();
        cornerPointJ = new PointF();
        crossPointB = new PointF();
        crossPointK = new PointF();
        controlPointD = new PointF();
        controlPointI = new PointF();
        subPointM = new PointF();
        subPointN = new PointF();

        mPathAPaint = new Paint();
        mPathAPaint.setAntiAlias(true);
        mPathBPaint = new Paint();
        mPathBPaint.setAntiAlias(true);
        mPathCPaint = new Paint();
        mPathCPaint.setAntiAlias(true);
        mTestPaint = new Paint();
        mTestPaint.setColor(Color.BLACK);
        mTestPaint.setTextSize(20f);
        mTestPaint.setAntiAlias(true);
        mPathA = new Path();
        mPathB = new Path();
        mPathC = new Path();
        mPathD = new Path();

        mLocate = Locate.LEFT_TOP;
        // Linear interpolation gives the corner a constant speed over each scroll.
        mScroller = new Scroller(context, new LinearInterpolator());
        mMatrix = new Matrix();

        initGradientDrawable();
    }

    private void initGradientDrawable() {
        initLRShadows();
        initTBShadows();
    }

    /**
     * Colors run light to deep along the orientation, so LEFT_RIGHT ends deep on the right and
     * RIGHT_LEFT deep on the left.
     */
    private void initLRShadows() {
        int[] shadowColor = { SHADOW_LIGHT_COLOR, SHADOW_DEEP_COLOR };
        mShadowRightDeepLeftLight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, shadowColor);
        mShadowRightDeepLeftLight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        mShadowLeftDeepRightLight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, shadowColor);
        mShadowLeftDeepRightLight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    /**
     * Colors run deep to light here, so BOTTOM_TOP is deep at the bottom and TOP_BOTTOM deep at
     * the top.
     */
    private void initTBShadows() {
        int[] shadowColor = { SHADOW_DEEP_COLOR, SHADOW_LIGHT_COLOR };
        mShadowBottomDeepTopLight = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColor);
        mShadowBottomDeepTopLight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        mShadowTopDeepBottomLight = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColor);
        mShadowTopDeepBottomLight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    /**
     * Full-view rectangle; the builders intersect with it so curl shapes reaching past the edges
     * are trimmed, and onMeasure rebuilds it because it depends on the size.
     */
    private void initPathD() {
        mPathD.reset();

        mPathD.moveTo(0, 0);
        mPathD.lineTo(0, mViewHeight);
        mPathD.lineTo(mViewWidth, mViewHeight);
        mPathD.lineTo(mViewWidth, 0);
        mPathD.close();
    }

    /**
     * EXACTLY takes the spec size, AT_MOST the smaller of default and spec (AT_MOST 900 gives 900,
     * AT_MOST 1500 gives 1200), and UNSPECIFIED the default.
     */
    private int measureSize(int defaultSize, int measureSpec) {
        int resultSize = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            resultSize = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            resultSize = Math.min(defaultSize, specSize);
        }
        return resultSize;
    }

    /**
     * After storing the size, the click area and clip rectangle are rebuilt and the touch point is
     * reset to the origin, which makes onDraw show the flat page. The adapter's cached empty
     * bitmap is then filled with the full rectangle once per paint; all three calls receive the
     * same bitmap object.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureSize(DEFAULT_WIDTH, widthMeasureSpec);
        int height = measureSize(DEFAULT_HEIGHT, heightMeasureSpec);
        setMeasuredDimension(width, height);
        mViewWidth = width;
        mViewHeight = height;

        initClickArea();
        initPathD();
        touchPoint.x = 0;
        touchPoint.y = 0;

        preDrawPathContentBitmap(getAdapter().getEmptyBitmap(mViewWidth, mViewHeight), mPathAPaint);
        preDrawPathContentBitmap(getAdapter().getEmptyBitmap(mViewWidth, mViewHeight), mPathBPaint);
        preDrawPathContentBitmap(getAdapter().getEmptyBitmap(mViewWidth, mViewHeight), mPathCPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Recorded before any early return so hasFingerUp in computeScroll always sees the latest
        // action.
        mLastTouchEvent = event.getAction();
        switch (mLastTouchEvent) {
        case MotionEvent.ACTION_DOWN:
            // A down during an animation neither restarts nor cancels it; the whole gesture is
            // swallowed.
            if (hasCompute()) {
                mHasComputeButDown = true;
                return true;
            }
            mHasComputeButDown = false;
            mDownTime = System.currentTimeMillis();
            mDownPointF.x = x;
            mDownPointF.y = y;
            // A down in the central click area hides the view and resets region and action; the up
            // then reports a click or long click without moving the page.
            mClickAction = inClickArea(x, y);
            if (mClickAction) {
                mPageAlpha = 0.0f;
                setAlpha(0.0f);
                mLocate = Locate.CENTER;
                mAction = Action.NONE;
                invalidate();
                return true;
            }

            // Sets mLocate, mAction, mCanThrowPage and the page bitmaps from the down point.
            updateState(x, y);

            // Forbidden directions are handed to the adapter for the rest of the gesture.
            if (forbidTouch()) {
                getAdapter().dispatchTouchEvent(mAction, event);
                return true;
            }

            // The adapter refused this direction, so an unexecuted end is reported right away.
            if (!mCanThrowPage) {
                mActionListener.throwPageEnd(mAction, false);
                return true;
            }

            mPageAlpha = 1;
            setAlpha(1.0f);
            if (mClickAction || !mCanThrowPage) {
                touchPoint.x = anchorPoint.x;
                touchPoint.y = anchorPoint.y;
            } else {
                // The corner starts at the region's rest point and animates to the finger instead
                // of jumping there.
                gotoDownPointWithAnimation(x, y);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Remaining events of a gesture whose down hit a running animation.
            if (mHasComputeButDown) {
                return true;
            }
            // No animation running: the corner follows the finger and progress is reported.
            if (!mHasCompute) {
                if (forbidTouch()) {
                    getAdapter().dispatchTouchEvent(mAction, event);
                    return true;
                }
                if (!mClickAction && mCanThrowPage) {
                    setTouchPoint(x, y, true);
                    updateDragProgress(x, y);
                }
            } else {
                // An animation is running, so its target is moved to the finger and its duration
                // extended instead of setting the point directly.
                int finalX = mScroller.getFinalX();
                int finalY = mScroller.getFinalY();
                int duration = 0;
                if (mAction == Action.RIGHT_TO_LEFT || mAction == Action.LEFT_TO_RIGHT) {
                    // Extra time is a quarter of the full duration scaled by the remaining
                    // distance, at least 20 ms; e.g. right-to-left with finalX 1000, x 600 and
                    // width 800 gives 300 x 400 / 800 / 4 = 37 ms.
                    duration = Math.max(MIN_ANIM_DURATION / 5, (int) (FULL_ANIM_DURATION_X * (finalX - x) / mViewWidth / 4f));
                } else {
                    duration = Math.max(MIN_ANIM_DURATION / 5, (int) (FULL_ANIM_DURATION_Y * (finalY - y) / mViewHeight / 4f));
                }
                mScroller.setFinalX((int) x);
                mScroller.setFinalY((int) y);
                // Scroller.extendDuration sets the total to the time already elapsed plus this
                // value, so the corner reaches the new target that much later.
                mScroller.extendDuration(duration);
                // Recomputes the current position at once against the new end point and duration.
                mScroller.computeScrollOffset();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Forbidden gestures end in the adapter, with no click and no animation.
            if (forbidTouch()) {
                getAdapter().dispatchTouchEvent(mAction, event);
                return true;
            }

            // Movement of a tenth of the view or more counts as a drag; a smaller one reports
            // click or long click by press time, whether or not the down was in the click area.
            if (flingMistake(x, y)) {
                if (mClickAction) {
                    mActionListener.throwPageEnd(Action.NONE, false);
                }
            } else if (System.currentTimeMillis() - mDownTime >= CLICK_DURATION) {
                mActionListener.onLongClick();
            } else {
                mActionListener.onClick();
            }
            // Click-area gestures end here; the page never moved, so no animation starts.
            if (mClickAction) {
                mClickAction = false;

                return true;
            }

            // 滑动切换
            switch (mAction) {
            // startCompleteAnim sends the corner to the far right or bottom target and
            // startCancelAnim back toward the anchor; callThrowPageEnd later decides from the end
            // point whether the throw executed. E.g. width 800 and a horizontal drag with touch x
            // 500 (at least 400) runs startCompleteAnim.
            case Action.LEFT_TO_RIGHT:
            case Action.RIGHT_TO_LEFT:
                if (touchPoint.x < (mViewWidth >> 1)) {
                    startCancelAnim();
                } else {
                    startCompleteAnim();
                }
                break;
            case Action.BOTTOM_TO_TOP:
                if (touchPoint.y <= (mViewHeight >> 1)) {
                    startCompleteAnim();
                } else {
                    startCancelAnim();
                }
                break;
            case Action.TOP_TO_BOTTOM:
                if (touchPoint.y >= (mViewHeight >> 1)) {
                    startCompleteAnim();
                } else {
                    startCancelAnim();
                }
                break;
            }
            break;
        // Other actions, such as extra pointers, go to the adapter when forbidden and to the base
        // View otherwise.
        default:
            if (forbidTouch()) {
                getAdapter().dispatchTouchEvent(mAction, event);
                return true;
            }
            return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * False until initClickArea has run with a measured size.
     */
    private boolean inClickArea(float x, float y) {
        return mClickArea != null && mClickArea.contains(x, y);
    }

    /**
     * For right-to-left and bottom-to-top the start lies off screen, so half the size is
     * subtracted before timing. E.g. left-to-right from x 0.01 to 300 on width 800 gives dx 299
     * and 300 x 2 x 299 / 800 = 224 ms, while a right-to-left dx is negative and drops to the 100
     * ms floor.
     */
    private void gotoDownPointWithAnimation(float x, float y) {
        PointF startPoint = preSetPontA();
        PointF endPoint = preCalAPointA(x, y);
        int dx = (int) (endPoint.x - startPoint.x);
        int dy = (int) (endPoint.y - startPoint.y);
        int slopX = mAction == Action.RIGHT_TO_LEFT ? mViewWidth / 2 : 0;
        int slopY = mAction == Action.BOTTOM_TO_TOP ? mViewHeight / 2 : 0;
        mScroller.startScroll((int) startPoint.x, (int) startPoint.y, dx, dy,
                calAnimationDuration(Math.max(dx - slopX, 0), Math.max(dy - slopY, 0)));
        invalidate();
    }

    /**
     * Rest position of the corner per region: just inside the origin for the top-left, left-middle
     * and top-middle regions, on the bottom edge for bottom-left, twice the width out for the
     * right regions and 1.5 heights down for bottom-middle; CENTER keeps (0, 0). Using 0.01
     * instead of 0 keeps onDraw out of its flat-page branch.
     */
    private PointF preSetPontA() {
        PointF startPointF = new PointF();
        switch (mLocate) {
        case LEFT_TOP:
        case LEFT_MID:
        case MID_TOP:
            startPointF.x = 0.01f;
            startPointF.y = 0.01f;
            break;
        case LEFT_BOTTOM:
            startPointF.x = 0.01f;
            startPointF.y = mViewHeight;
            break;
        case RIGHT_TOP:
            startPointF.x = mViewWidth * 2;
            startPointF.y = 0.01f;
            break;
        case RIGHT_BOTTOM:
            startPointF.x = mViewWidth * 2;
            startPointF.y = mViewHeight;
            break;
        case MID_BOTTOM:
            startPointF.x = 0.01f;
            startPointF.y = mViewHeight * 1.5f;
            break;
        }
        return startPointF;
    }

    /**
     * Applies the same clamps as setTouchPoint so the animation ends where the drag continues: x
     * at or below 0 becomes 0.01, y at or below 0 becomes 0.01 only for LEFT_TOP and RIGHT_BOTTOM,
     * left-middle pins y to 0, and the middle regions pin x and divide y by mYDamping.
     */
    private PointF preCalAPointA(float x, float y) {
        PointF endPointF = new PointF();
        if (x <= 0) {
            x = 0.01f;
        }
        if (y <= 0 && (mLocate == Locate.LEFT_TOP || mLocate == Locate.RIGHT_BOTTOM)) {
            y = 0.01f;
        }

        endPointF.x = x;
        endPointF.y = y;

        switch (mLocate) {
        case LEFT_MID:
            endPointF.y = 0;
            break;
        case MID_BOTTOM:
        case MID_TOP:
            endPointF.x = 0.01f;
            endPointF.y = y / mYDamping;
            break;
        }
        return endPointF;
    }

    /**
     * Reports the position as fractions of the view, snapping within one pixel of an edge to that
     * edge and clamping the rest, so both values always lie in 0 to 1; e.g. x 799.5 on width 800
     * gives 1.0 and y -40 gives 0.
     */
    private void updateDragProgress(float x, float y) {
        if (mViewWidth <= 0 || mViewHeight <= 0) {
            return;
        }
        if (x <= 1) {
            x = 0;
        }
        if (x >= mViewWidth - 1) {
            x = mViewWidth;
        }
        if (y <= 1) {
            y = 0;
        }
        if (y >= mViewHeight - 1) {
            y = mViewHeight;
        }
        x = Math.min(x, mViewWidth);
        x = x / mViewWidth;
        y = Math.min(y, mViewHeight);
        y = y / mViewHeight;
        mActionListener.throwProgress(mAction, Math.max(x, 0), Math.max(y, 0));
    }

    /**
     * Picks the region from the down point. Example: 1000 x 900 gives a left column x <= 250
     * split at y 300 and 600, a right column x >= 750 split at y 450, and a middle column split
     * at y 450 into MID_BOTTOM and MID_TOP.
     */
    private void updateState(float x, float y) {
        mYDamping = 1.0f;
        int quarterWidth = mViewWidth >> 2;
        int halfHeight = mViewHeight >> 1;
        int thirdHeight = mViewHeight / 3;
        // x方向分析
        if (x <= quarterWidth) {
            if (y >= mViewHeight - thirdHeight) {
                // 左下
                mLocate = Locate.LEFT_BOTTOM;
            } else if (y >= thirdHeight) {
                // 左中
                mLocate = Locate.LEFT_MID;
            } else {
                // 左上
                mLocate = Locate.LEFT_TOP;
            }
            mAction = Action.LEFT_TO_RIGHT;
        } else if (x >= mViewWidth - quarterWidth) {
            if (y >= halfHeight) {
                // 右下
                mLocate = Locate.RIGHT_BOTTOM;
            } else {
                // 右上
                mLocate = Locate.RIGHT_TOP;
            }
            mAction = Action.RIGHT_TO_LEFT;
        } else {
            if (y >= halfHeight) {
                // 中下
                mLocate = Locate.MID_BOTTOM;
                mAction = Action.BOTTOM_TO_TOP;
            } else {
                // 中上
                mLocate = Locate.MID_TOP;
                mAction = Action.TOP_TO_BOTTOM;
            }
        }
        // A forbidden down renders no bitmaps and reports no start, and mCanThrowPage keeps its
        // previous value.
        if (forbidTouch()) {
            return;
        }
        // Bitmaps are rendered on every permitted down even when the adapter refuses the throw,
        // which onTouchEvent then ends immediately.
        mCanThrowPage = getAdapter().canThrowPage(mAction);
        getAdapter().updateAllBitmap(mAction, mViewWidth, mViewHeight, getAdapter().getPageRadius());
        if (mCanThrowPage) {
            mActionListener.throwPageStart(mAction, mLocate);
        }
    }

    /**
     * Scales the full duration by twice the distance over the view size, caps it, then floors it
     * at 100 ms; e.g. vertical dy 300 on height 900 gives 180 ms, dy 600 is capped at 270, and dy
     * 50 gives 30 and becomes 100. Negative distances count by magnitude.
     */
    private int calAnimationDuration(float dx, float dy) {
        int duration = 0;
        if (mAction == Action.TOP_TO_BOTTOM || mAction == Action.BOTTOM_TO_TOP) {
            duration = (int) Math.min((int) (FULL_ANIM_DURATION_Y * 2 * Math.abs(dy) / mViewHeight), FULL_ANIM_DURATION_Y);
        } else {
            duration = (int) Math.min((int) (FULL_ANIM_DURATION_X * 2 * Math.abs(dx) / mViewWidth), FULL_ANIM_DURATION_X);
        }
        return Math.max(duration, MIN_ANIM_DURATION);
    }

    /**
     * Alpha stays 1 while |x| is at most half the width and falls linearly to 0 at the full width;
     * with width 800, x 600 gives (800 - 600) x 2 / 800 = 0.5.
     */
    private void calAlpha(float x) {
        mPageAlpha = (mViewWidth - Math.abs(x)) * 2.0f / mViewWidth;
        mPageAlpha = Math.max(0.0f, mPageAlpha);
        mPageAlpha = Math.min(1.0f, mPageAlpha);
    }

    /**
     * execute is true when the final point lies within one pixel of the far edge for the
     * direction: right edge for left-to-right, left edge for right-to-left, bottom for
     * top-to-bottom and top for bottom-to-top. NONE reports nothing.
     */
    private void callThrowPageEnd(float x, float y) {
        switch (mAction) {
        case Action.LEFT_TO_RIGHT:
            mActionListener.throwPageEnd(mAction, x >= (mViewWidth - 1));
            break;
        case Action.RIGHT_TO_LEFT:
            mActionListener.throwPageEnd(mAction, x <= 1);
            break;
        case Action.TOP_TO_BOTTOM:
            mActionListener.throwPageEnd(mAction, y >= (mViewHeight - 1));
            break;
        case Action.BOTTOM_TO_TOP:
            mActionListener.throwPageEnd(mAction, y <= 1);
            break;
        }
    }

    /**
     * Runs while the view redraws: each step moves the corner to the scroller position and reports
     * progress, and setTouchPoint's postInvalidate brings the next step. The gesture ends only
     * when the scroll is done and the finger is up, so an animation that finishes under a held
     * finger hands control back to the drag.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            float endX = mScroller.getCurrX();
            float endY = mScroller.getCurrY();
            setTouchPoint(endX, endY, false);
            updateDragProgress(endX, endY);
            if (mScroller.isFinished() && hasFingerUp()) {
                callThrowPageEnd(mScroller.getFinalX(), mScroller.getFinalY());
                mLocate = Locate.CENTER;
                mAction = Action.NONE;
                hideSelf();
            }
            // Updated after the end check; a down arriving while this is true is swallowed.
            mHasCompute = !mScroller.isFinished();
        }
    }

    /**
     * computeScrollOffset also advances the scroller's current position, so this check moves the
     * animation forward as a side effect.
     */
    private boolean hasCompute() {
        return mScroller.computeScrollOffset() || mHasCompute;
    }

    private boolean hasFingerUp() {
        return mLastTouchEvent == MotionEvent.ACTION_CANCEL || mLastTouchEvent == MotionEvent.ACTION_UP;
    }

    /**
     * E.g. on width 800 a horizontal move of 80 px or more is a drag; either axis alone is enough.
     */
    private boolean flingMistake(float x, float y) {
        return Math.abs(mDownPointF.x - x) >= (mViewWidth / 10.0f) || Math.abs(mDownPointF.y - y) >= (mViewHeight / 10.0f);

    }

    /**
     * Clamps the point (x never at or below 0, y at most 2 x height + 120, i.e. 1920 for height
     * 900), sets the anchor for the region and recomputes the geometry. LEFT_TOP and RIGHT_BOTTOM
     * anchor at (0, 0), LEFT_BOTTOM and RIGHT_TOP at (0, height); left-middle pins y to 0 and the
     * middle regions pin x, so those fold along a line parallel to a page edge. anchorPoint.x is 0
     * in every case.
     */
    private void setTouchPoint(float x, float y, boolean isFromTouch) {
        if (x <= 0) {
            x = 0.01f;
        }
        if (y <= 0 && (mLocate == Locate.LEFT_TOP || mLocate == Locate.RIGHT_BOTTOM)) {
            y = 0.01f;
        }
        if (y > mViewHeight * 2 + 120) {
            y = mViewHeight * 2 + 120;
        }
        touchPoint.x = x;
        touchPoint.y = y;
        switch (mLocate) {
        case LEFT_TOP:
            anchorPoint.x = 0;
            anchorPoint.y = 0;
            break;
        case LEFT_MID:
            touchPoint.y = 0;
            anchorPoint.x = 0;
            anchorPoint.y = 0;
            break;
        case LEFT_BOTTOM:
            anchorPoint.x = 0;
            anchorPoint.y = mViewHeight;
            break;
        case RIGHT_TOP:
            anchorPoint.x = 0;
            anchorPoint.y = mViewHeight;
            break;
        case RIGHT_BOTTOM:
            anchorPoint.x = 0;
            anchorPoint.y = 0;
            break;
        case MID_BOTTOM:
        case MID_TOP:
            touchPoint.x = 0;
            touchPoint.y = y / mYDamping;
            anchorPoint.x = 0;
            anchorPoint.y = 0;
            break;
        }
        calcPointsXY(touchPoint, anchorPoint);
        // Scroller-driven points skip this correction, so animations can carry C past the right
        // edge.
        if (isFromTouch) {
            // 向右下折拖动时，若x坐标大于mViewWidth，重新设置角C的位置
            if (mLocate != Locate.MID_TOP && mLocate != Locate.MID_BOTTOM && mLocate != Locate.LEFT_MID) {
                if (cornerPointC.x > mViewWidth) {
                    calcPointAByTouchPoint();
                    calcPointsXY(touchPoint, anchorPoint);
                }
            }
        }
        postInvalidate();
    }

    /**
     * Moves a toward the anchor along the line from k so that C lands on the right edge; e.g.
     * width 800, a (600, 300), k (0, 0) and C.x 1000 give a.x 480 and a.y 240.
     */
    private void calcPointAByTouchPoint() {
        float oldX = touchPoint.x;
        // Kya / Ka = Kxb / Kb
        float topX = mViewWidth * oldX / cornerPointC.x;
        touchPoint.x = topX;
        float leftY = topX * Math.abs(anchorPoint.y - touchPoint.y) / oldX;
        touchPoint.y = Math.abs((anchorPoint.y - leftY));
    }

    /**
     * E and H are where the perpendicular bisector of a-k meets the lines y = k.y and x = k.x.
     * E.g. k (0, 0) and a (400, 300) give mid (200, 150), ak -150, E (312.5, 0) and H (0, 416.7);
     * with ratio 5, C is (375, 0) and J (0, 500).
     */
    private void calcPointsXY(PointF a, PointF k) {
        // x is floored at 0.01 because E.x divides by it.
        midPoint.x = Math.max((a.x + k.x) / 2, 0.01f);
        midPoint.y = (a.y + k.y) / 2;
        // 用于防止k,a相等情况,放在下面两个if语句之前
        if (midPoint.y == 0) {
            midPoint.y = 0.01f;
        }
        midPoint.y = midPoint.y > mViewHeight ? mViewHeight : midPoint.y;
        // ak is k.y minus mid y, replaced by 0.01 when zero because H divides by it.
        float ak = k.y - midPoint.y == 0 ? 0.01f : k.y - midPoint.y;

        float midXSquare = midPoint.x * midPoint.x;
        float squareSum = ak * ak + midXSquare;
        controlPointE.x = squareSum / midPoint.x;
        controlPointE.y = k.y;

        controlPointH.x = k.x;
        controlPointH.y = midPoint.y - (midPoint.x - k.x) * (midPoint.x - k.x) / ak;

        // C and J push E and H further from the anchor by 1/pageRatio of their distance from it,
        // so a larger ratio keeps them closer to E and H.
        cornerPointC.x = controlPointE.x + controlPointE.x / pageRatio();
        cornerPointC.y = k.y;

        cornerPointJ.x = k.x;
        cornerPointJ.y = controlPointH.y - (k.y - controlPointH.y) / pageRatio();

        // B and K are where the lines from a to E and from a to H cross the chord C-J.
        getIntersectionPoint(a, controlPointE, cornerPointC, cornerPointJ, crossPointB);
        getIntersectionPoint(a, controlPointH, cornerPointC, cornerPointJ, crossPointK);

        controlPointD.x = (cornerPointC.x + controlPointE.x * 2 + crossPointB.x) / 4;
        controlPointD.y = (cornerPointC.y + controlPointE.y * 2 + crossPointB.y) / 4;

        controlPointI.x = (cornerPointJ.x + controlPointH.x * 2 + crossPointK.x) / 4;
        controlPointI.y = (cornerPointJ.y + controlPointH.y * 2 + crossPointK.y) / 4;

        // distance of D from line a-E and of I from line a-H
        float leftDy = a.y - controlPointE.y;
        float leftDx = controlPointE.x - a.x;
        mLPathAShadowDis = Math.abs((controlPointD.x * leftDy + controlPointD.y * leftDx
                + (a.x * controlPointE.y - controlPointE.x * a.y)) / (float) Math.hypot(leftDy, leftDx));
        float rightDy = a.y - controlPointH.y;
        float rightDx = controlPointH.x - a.x;
        mRPathAShadowDis = Math.abs((controlPointI.x * rightDy + controlPointI.y * rightDx
                + (a.x * controlPointH.y - controlPointH.x * a.y)) / (float) Math.hypot(rightDy, rightDx));
        // Because calAlpha receives half of a.x, the page fades only once a.x passes the width.
        calAlpha(a.x / 2);
    }

    /**
     * Outline of the unfolded current page when the anchor is (0, height): right side, bottom edge
     * to C, curve to B, a, K, curve to J on the left edge, then the top-left corner, intersected
     * with the view.
     */
    private Path getPathAFromLowerLeft() {
        mPathA.reset();
        mPathA.moveTo(mViewWidth, 0);
        mPathA.lineTo(mViewWidth, mViewHeight);
        mPathA.lineTo(cornerPointC.x, cornerPointC.y);
        mPathA.quadTo(controlPointE.x, controlPointE.y, crossPointB.x, crossPointB.y);
        mPathA.lineTo(touchPoint.x, touchPoint.y);
        mPathA.lineTo(crossPointK.x, crossPointK.y);
        mPathA.quadTo(controlPointH.x, controlPointH.y, cornerPointJ.x, cornerPointJ.y);
        mPathA.lineTo(0, 0);
        mPathA.close();
        mPathA.op(mPathD, Path.Op.INTERSECT);
        return mPathA;
    }

    /**
     * Same outline when the anchor is (0, 0): top edge to C, the fold, J on the left edge, then
     * the bottom corners.
     */
    private Path getPathAFromTopLeft() {
        mPathA.reset();
        mPathA.moveTo(mViewWidth, 0);
        mPathA.lineTo(cornerPointC.x, cornerPointC.y);
        mPathA.quadTo(controlPointE.x, controlPointE.y, crossPointB.x, crossPointB.y);
        mPathA.lineTo(touchPoint.x, touchPoint.y);
        mPathA.lineTo(crossPointK.x, crossPointK.y);
        mPathA.quadTo(controlPointH.x, controlPointH.y, cornerPointJ.x, cornerPointJ.y);
        if (midPoint.x != controlPointE.x && midPoint.y != controlPointE.y) {
            mPathA.lineTo(0, mViewHeight);
        }
        mPathA.lineTo(mViewWidth, mViewHeight);
        mPathA.close();
        mPathA.op(mPathD, Path.Op.INTERSECT);
        return mPathA;
    }

    /**
     * Full-view rectangle built in mPathA without clipping; callers hold mPathA itself, so the
     * next builder call resets what they hold.
     */
    private Path getPathDefault() {
        mPathA.reset();
        mPathA.lineTo(0, mViewHeight);
        mPathA.lineTo(mViewWidth, mViewHeight);
        mPathA.lineTo(mViewWidth, 0);
        mPathA.close();
        return mPathA;
    }

    /**
     * Also the full view rectangle, kept in its own object so drawPathBContent can subtract mPathA
     * from it.
     */
    private Path getPathB() {
        mPathB.reset();
        mPathB.lineTo(0, mViewHeight);
        mPathB.lineTo(mViewWidth, mViewHeight);
        mPathB.lineTo(mViewWidth, 0);
        mPathB.close();
        mPathB.op(mPathD, Path.Op.INTERSECT);
        return mPathB;
    }

    /**
     * Pentagon I-D-B-a-K covering the folded flap between line D-I and the touch point.
     */
    private Path getPathC() {
        mPathC.reset();
        mPathC.moveTo(controlPointI.x, controlPointI.y);
        mPathC.lineTo(controlPointD.x, controlPointD.y);
        mPathC.lineTo(crossPointB.x, crossPointB.y);
        mPathC.lineTo(touchPoint.x, touchPoint.y);
        mPathC.lineTo(crossPointK.x, crossPointK.y);
        mPathC.close();
        mPathC.op(mPathD, Path.Op.INTERSECT);
        return mPathC;
    }

    /**
     * Triangle I, M, K where M is the crossing of line I-D with line a-H; getSubPathC2 builds the
     * matching triangle D, N, B on the E side. Both reuse mPathC.
     */
    private Path getSubPathC() {
        mPathC.reset();
        mPathC.moveTo(controlPointI.x, controlPointI.y);
        getIntersectionPoint(controlPointI, controlPointD, touchPoint, controlPointH, subPointM);
        mPathC.lineTo(subPointM.x, subPointM.y);
        mPathC.lineTo(crossPointK.x, crossPointK.y);
        mPathC.close();
        mPathC.op(mPathD, Path.Op.INTERSECT);
        return mPathC;
    }

    private Path getSubPathC2() {
        mPathC.reset();
        mPathC.moveTo(controlPointD.x, controlPointD.y);
        getIntersectionPoint(controlPointI, controlPointD, touchPoint, controlPointE, subPointN);
        mPathC.lineTo(subPointN.x, subPointN.y);
        mPathC.lineTo(crossPointB.x, crossPointB.y);
        mPathC.close();
        mPathC.op(mPathD, Path.Op.INTERSECT);
        return mPathC;
    }

    /**
     * Fills the full view rectangle of the bitmap with the given paint.
     */
    private void preDrawPathContentBitmap(Bitmap bitmap, Paint paint) {
        Canvas canvas = new Canvas(bitmap);
        StaticUtils.switchCanvasNightMode(canvas, 0);
        canvas.drawPath(getPathDefault(), paint);
    }

    /**
     * Draws the current page inside the flap region (the full rectangle intersected with path C)
     * first, so the A, C and B layers in onDraw paint over it.
     */
    private void drawBackgroundContent(Canvas canvas, Path path) {
        canvas.save();
        path.op(getPathC(), Path.Op.INTERSECT);
        canvas.clipPath(path);
        mPathAPaint.setAlpha((int) (255 * mPageAlpha));
        Bitmap current = getAdapter().getCurrentBitmap(mAction);
        if (current!=null){
            canvas.drawBitmap(current, 0, 0, mPathAPaint);
            showASideShadow(canvas,path);
        }
        canvas.restore();
    }
    /**
     * The current page inside path A, with its shadows; the shadow helpers restore and re-save the
     * canvas, so the final restore here still balances.
     */
    private void drawPathAContent(Canvas canvas, Path path) {
        canvas.save();
        canvas.clipPath(path);
        mPathAPaint.setAlpha((int) (255 * mPageAlpha));
        Bitmap current = getAdapter().getCurrentBitmap(mAction);
        if (current!=null){
            canvas.drawBitmap(current, 0, 0, mPathAPaint);
            showASideShadow(canvas,path);
        }
        canvas.restore();
    }

    /**
     * Next-page region: the view minus the union of A and C, computed in place into path.
     */
    private void drawPathBContent(Canvas canvas, Path path) {
        canvas.save();
        path.op(getPathC(), Path.Op.UNION);
        path.op(getPathB(), Path.Op.REVERSE_DIFFERENCE);
        canvas.clipPath(path);
        Bitmap next = getAdapter().getNextBitmap(mAction);
        if (next != null) {
            canvas.drawBitmap(next, 0, 0, mPathBPaint);
        }
        showBSideShadows(canvas);
        canvas.restore();
    }


    /**
     * The clip is A XOR C. For corner drags the two side triangles are filled with the adapter's
     * reverse color, then the reverse bitmap is drawn reflected across the fold.
     */
    private void drawPathCContent(Canvas canvas, Path path) {
        canvas.save();
        path.op(getPathC(), Path.Op.XOR);
        canvas.clipPath(path);
        mPathCPaint.setColor(getAdapter().getReverseColor(mAction));
        if (mAction != Action.TOP_TO_BOTTOM
                && mAction != Action.BOTTOM_TO_TOP
                && mLocate != Locate.LEFT_MID) {
            mPathCPaint.setAlpha((int) (255 * mPageAlpha));
            Path tempPathC = getSubPathC();
            tempPathC.op(path, Path.Op.INTERSECT);
            canvas.drawPath(tempPathC, mPathCPaint);
            Path tempPathC2 = getSubPathC2();
            tempPathC2.op(path, Path.Op.INTERSECT);
            canvas.drawPath(tempPathC2, mPathCPaint);
        }

        // The matrix below reflects across the line through E with direction (k.x - E.x, H.y -
        // k.y), which is the fold line E-H. E.g. k (0, 0), a (400, 300): cos -0.6, sin 0.8, linear
        // part [-0.28, -0.96; -0.96, 0.28], and a - E = (87.5, 300) maps to (-312.5, 0), so a
        // lands on k and the page corner at k lands on a.
        float middleX = controlPointE.x;
        float middleY = controlPointH.y;

        float tempDis = (float) Math.hypot(
                anchorPoint.x - middleX,
                middleY - anchorPoint.y);
        float cosa = (anchorPoint.x - middleX) / tempDis;
        float sina = (middleY - anchorPoint.y) / tempDis;
        mMatrixArray[0] = -(1 - 2 * cosa * cosa);
        mMatrixArray[1] = mMatrixArray[3] = 2 * cosa * sina;
        mMatrixArray[4] = 1 - 2 * cosa * cosa;
        mMatrix.reset();
        mMatrix.setValues(mMatrixArray);
        // Translating by -E before and +E after makes E the fixed point of the reflection.
        mMatrix.preTranslate(-controlPointE.x, -controlPointE.y);
        mMatrix.postTranslate(controlPointE.x, controlPointE.y);
        Bitmap reversePage = getAdapter().getReverseBitmap(mAction);
        if (reversePage != null) {
            mPathCPaint.setAlpha((int) (255 * mPageAlpha));
            canvas.drawBitmap(reversePage, mMatrix, mPathCPaint);
            showCSideShadows(canvas);
        }

        canvas.restore();
    }

    /**
     * Current-page shadows, only when the adapter enables them: the corner regions get one along
     * each fold edge, the middle regions a horizontal band, and left-middle none.
     */
    private void showASideShadow(Canvas canvas,Path path) {
        if (!getAdapter().currentPageShowShadow())
            return;
        switch (mLocate) {
        case LEFT_TOP:
        case LEFT_BOTTOM:
        case RIGHT_TOP:
        case RIGHT_BOTTOM:
            drawPathARightShadow(canvas,path);
            drawPathALeftShadow(canvas,path);
            break;
        case MID_BOTTOM:
            drawPathAMidBottomShadow(canvas);
            break;
        case MID_TOP:
            drawPathAMidTopShadow(canvas);
            break;
        }
    }

    /**
     * For anchors at (0, 0), a touch on the top edge (y at most 1) gets the vertical band,
     * otherwise the rotated band at C. For anchors at (0, height), a touch above the bottom edge
     * gets the rotated band, and one at the bottom edge gets the vertical band unless mid x is
     * past the right edge.
     */
    private void showBSideShadows(Canvas canvas) {
        if (!getAdapter().nextPageShowShadow())
            return;
        switch (mLocate) {
        case LEFT_TOP:
        case RIGHT_BOTTOM:
            if (touchPoint.y <= (1)) {
                drawPathBLeftMidShadow(canvas);
            } else {
                drawPathBLeftTopShadow(canvas);
            }
            break;
        case LEFT_BOTTOM:
        case RIGHT_TOP:
            if (touchPoint.y <= mViewHeight - 1) {
                drawPathBLeftBottomShadow(canvas);
                break;
            }
            if (midPoint.x > mViewWidth - 1) {
                return;
            }
            drawPathBLeftMidShadow(canvas);
            break;
        case LEFT_MID:
            drawPathBLeftMidShadow(canvas);
            break;
        case MID_BOTTOM:
        case MID_TOP:
            drawPathBMidTopShadow(canvas);
            break;
        }
    }

    /**
     * Only LEFT_TOP and RIGHT_BOTTOM drags draw the reverse-side shadow, and only when the adapter
     * enables it.
     */
    private void showCSideShadows(Canvas canvas) {
        if (!getAdapter().reversePageShowShadow())
            return;
        if (mLocate == Locate.LEFT_TOP || mLocate == Locate.RIGHT_BOTTOM) {
            drawPathCShadow(canvas);
        }
    }

    /**
     * A band from C along the far edge of the flap, rotated about C by the fold angle; its left
     * edge sits back from C by the smaller of half the C-E gap and half the J-H gap, its right
     * edge 30 px before C, and it reaches one view diagonal below C. The caller's restore undoes
     * the rotation.
     */
    private void drawPathCShadow(Canvas canvas) {
        float rotateDegrees;
        // degree holds the view diagonal length, not an angle.
        float degree = (float) Math.hypot(mViewWidth, mViewHeight);
        int leftC = (int) (cornerPointC.x + controlPointE.x) / 2;
        int topC = (int) (cornerPointJ.y + controlPointH.y) / 2;
        float disLeft = Math.abs(leftC - controlPointE.x);
        float disTop = Math.abs(topC - controlPointH.y);
        float rightBoundary = Math.min(disLeft, disTop);
        float topBoundary = cornerPointC.y;
        rotateDegrees = (float) Math.toDegrees(Math.atan2(
                controlPointE.x - anchorPoint.x,
                controlPointH.y - anchorPoint.y));

        int leftBoundary = (int) (cornerPointC.x - rightBoundary - 1);
        // rightBoundary is reused: first the smaller half-gap, now the band's right edge.
        rightBoundary = cornerPointC.x + -SHADOW_WIDTH / 2;
        int bottomBoundary = (int) (degree + topBoundary);
        mShadowLeftDeepRightLight.setBounds(leftBoundary, (int) topBoundary, (int) rightBoundary, bottomBoundary);
        canvas.rotate(rotateDegrees, cornerPointC.x, cornerPointC.y);
        mShadowLeftDeepRightLight.draw(canvas);
    }

    private void drawPathALeftShadow(Canvas canvas, Path path) {
        canvas.restore();
        canvas.save();
        float degree = (float) Math.hypot(mViewWidth, mViewHeight);
        // Ten view diagonals: the strip's length.
        degree *= 10;
        int left = (int) controlPointH.x;
        int right = (int) (controlPointH.x + degree);
        GradientDrawable shadow;
        int top, bottom;
        if (mLocate == Locate.LEFT_BOTTOM || mLocate == Locate.RIGHT_TOP) {
            shadow = mShadowBottomDeepTopLight;
            top = (int) (controlPointH.y - mRPathAShadowDis / 2);
            bottom = (int) controlPointH.y;
        } else {
            shadow = mShadowTopDeepBottomLight;
            top = (int) controlPointH.y;
            bottom = (int) (controlPointH.y + mRPathAShadowDis / 2);
        }
        shadow.setBounds(left, top, right, bottom);
        Path shadowPath = new Path();
        shadowPath.moveTo(touchPoint.x + Math.max(mRPathAShadowDis, mLPathAShadowDis) / 2, touchPoint.y);
        shadowPath.lineTo(controlPointI.x, controlPointI.y);
        shadowPath.lineTo(controlPointH.x, controlPointH.y);
        shadowPath.lineTo(touchPoint.x, touchPoint.y);
        shadowPath.close();
        float rotateDegrees = (float) Math.toDegrees(Math.atan2(
                touchPoint.y - controlPointH.y,
                touchPoint.x - controlPointH.x));
        path.op(shadowPath, Path.Op.INTERSECT);
        canvas.clipPath(path);
        canvas.rotate(rotateDegrees, controlPointH.x, controlPointH.y);
        shadow.draw(canvas);
    }

    /**
     * Same scheme on the E side: the clip is path intersected with the triangle through D and E,
     * and a strip one view height tall and half of mLPathAShadowDis wide starts at E and is
     * rotated about E so its deep edge lies on line E-a.
     */
    private void drawPathARightShadow(Canvas canvas, Path path) {
        canvas.restore();
        canvas.save();
        int right;
        int left;
        int top = (int) controlPointE.y;
        int bottom = (int) (controlPointE.y + mViewHeight);
        GradientDrawable shadow;
        if (mLocate == Locate.LEFT_BOTTOM || mLocate == Locate.RIGHT_TOP) {
            shadow = mShadowRightDeepLeftLight;
            left = (int) (controlPointE.x - mLPathAShadowDis / 2);
            right = (int) controlPointE.x;
        } else {
            shadow = mShadowLeftDeepRightLight;
            left = (int) controlPointE.x;
            right = (int) (controlPointE.x + mLPathAShadowDis / 2);
        }
        shadow.setBounds(left, top, right, bottom);
        Path shadowPath = new Path();
        shadowPath.moveTo(touchPoint.x + Math.max(mRPathAShadowDis, mLPathAShadowDis) / 2, touchPoint.y);
        shadowPath.lineTo(controlPointD.x, controlPointD.y);
        shadowPath.lineTo(controlPointE.x, controlPointE.y);
        shadowPath.lineTo(touchPoint.x, touchPoint.y);
        shadowPath.close();
        float degree = (float) Math.toDegrees(Math.atan2(
                controlPointE.x - touchPoint.x,
                touchPoint.y - controlPointE.y));
        path.op(shadowPath, Path.Op.INTERSECT);
        canvas.clipPath(path);
        canvas.rotate(degree, controlPointE.x, controlPointE.y);
        shadow.draw(canvas);
    }

    /**
     * 15 px band just below the touch point's y, deep at the top, across the full width; drawn for
     * MID_TOP.
     */
    private void drawPathAMidTopShadow(Canvas canvas) {
        int left = 0;
        int right = mViewWidth;
        GradientDrawable shadow = mShadowTopDeepBottomLight;
        int top = (int) touchPoint.y;
        int bottom = (int) (touchPoint.y + 15);
        shadow.setBounds(left, top, right, bottom);
        shadow.draw(canvas);
    }

    /**
     * 15 px band just above the touch point's y, deep at the bottom; drawn for MID_BOTTOM.
     */
    private void drawPathAMidBottomShadow(Canvas canvas) {
        int left = 0;
        int right = mViewWidth;
        GradientDrawable shadow = mShadowBottomDeepTopLight;
        int top = (int) (touchPoint.y - 15);
        int bottom = (int) touchPoint.y;
        shadow.setBounds(left, top, right, bottom);
        shadow.draw(canvas);
    }

    /**
     * Unrotated vertical band from 15 px left of E to 30 px right of D, full height, deep on the
     * right.
     */
    private void drawPathBLeftMidShadow(Canvas canvas) {
        int left = (int) (controlPointE.x - 15);
        int right = (int) (controlPointD.x + 30);
        GradientDrawable shadow = mShadowRightDeepLeftLight;
        int top = 0;
        int bottom = mViewHeight;
        shadow.setBounds(left, top, right, bottom);
        shadow.draw(canvas);
    }

    /**
     * A SHADOW_WIDTH strip ending at C, its left edge capped at the view width, stretched three
     * heights above and below C and rotated about (min(C.x, width), C.y) by the fold angle.
     */
    private void drawPathBLeftTopShadow(Canvas canvas) {
        float leftProportion;
        float degree = (float) Math.hypot(mViewWidth, mViewHeight);
        float topBoundary = cornerPointC.y;
        float rotateDegrees = (float) Math.toDegrees(Math.atan2(
                controlPointE.x - anchorPoint.x,
                controlPointH.y - anchorPoint.y));
        leftProportion = Math.min(cornerPointC.x, mViewWidth);
        int mViewHeightProportion = mViewHeight;
        mShadowRightDeepLeftLight.setBounds(
                (int) Math.min(cornerPointC.x - SHADOW_WIDTH, mViewWidth),
                (int) topBoundary - mViewHeightProportion * 3,
                (int) cornerPointC.x,
                (int) (topBoundary + degree + mViewHeightProportion * 3));
        canvas.rotate(rotateDegrees, leftProportion, cornerPointC.y);
        mShadowRightDeepLeftLight.draw(canvas);
    }

    /**
     * Same strip for anchors at (0, height), rotated by the angle of the line from mid to E plus
     * 180 degrees.
     */
    private void drawPathBLeftBottomShadow(Canvas canvas) {
        float leftProportion;
        float degree = (float) Math.hypot(mViewWidth, mViewHeight);
        float topBoundary = cornerPointC.y;
        float rotateDegrees = (float) Math.toDegrees(Math.atan2(
                controlPointE.x - midPoint.x,
                midPoint.y - controlPointE.y)) + 180;
        leftProportion = Math.min(cornerPointC.x, mViewWidth);
        int mViewHeightProportion = mViewHeight;
        mShadowRightDeepLeftLight.setBounds(
                (int) Math.min(cornerPointC.x - SHADOW_WIDTH, mViewWidth),
                (int) topBoundary - mViewHeightProportion * 3,
                (int) cornerPointC.x,
                (int) (topBoundary + degree + mViewHeightProportion * 3));
        canvas.rotate(rotateDegrees, leftProportion, cornerPointC.y);
        mShadowRightDeepLeftLight.draw(canvas);
    }

    private void drawPathBMidBottomShadow(Canvas canvas) {
        int left = 0;
        int right = mViewWidth;
        GradientDrawable shadow = mShadowTopDeepBottomLight;
        int top = (int) (controlPointI.y - 10);
        int bottom = (int) (controlPointI.y + 60);
        shadow.setBounds(left, top, right, bottom);
        shadow.draw(canvas);
    }

    /**
     * Band around I's y, 60 px above to 10 px below, deep at the bottom and across the width; used
     * for both middle regions.
     */
    private void drawPathBMidTopShadow(Canvas canvas) {
        int left = 0;
        int right = mViewWidth;
        GradientDrawable shadow = mShadowBottomDeepTopLight;
        int top = (int) (controlPointI.y - 60);
        int bottom = (int) (controlPointI.y + 10);
        shadow.setBounds(left, top, right, bottom);
        shadow.draw(canvas);
    }

    /**
     * Only a permitted gesture other than NONE animates: x heads to 2 x width + 60, y to 0 for
     * LEFT_TOP, MID_BOTTOM and RIGHT_BOTTOM, 2 x height + 60 for MID_TOP and height + 60 for the
     * rest. Otherwise the end is reported at once and the view hides.
     */
    private void startCompleteAnim() {
        if (mAction != Action.NONE && mCanThrowPage) {
            int startX = (int) touchPoint.x;
            int targetX = mViewWidth * 2 + SHADOW_WIDTH;
            int startY = (int) touchPoint.y;
            int targetY;
            switch (mLocate) {
            case LEFT_TOP:
            case MID_BOTTOM:
            case RIGHT_BOTTOM:
                targetY = 0;
                break;
            case MID_TOP:
                targetY = mViewHeight * 2 + SHADOW_WIDTH;
                break;
            default:
                targetY = mViewHeight + SHADOW_WIDTH;
                break;
            }
            // The extra -1 stops just short of the target; e.g. width 800 and touch x 300.5 give
            // (int) 1359.5 - 1 = 1358.
            int dx = (int) (targetX - touchPoint.x) - 1;
            int dy = (int) (targetY - touchPoint.y) - 1;
            mYDamping = 1;
            mScroller.startScroll(startX, startY, dx, dy, calAnimationDuration(dx, dy));
            invalidate();
        } else {
            callThrowPageEnd(touchPoint.x, touchPoint.y);
            hideSelf();
        }
    }

    /**
     * Sends the corner back to x near 0 and the anchor's y, ending at once if it is already within
     * a pixel; MID_TOP overshoots 120 px above and MID_BOTTOM is pushed 2 x height + 60 further
     * down. E.g. LEFT_TOP from (300, 200) on width 800 gives dx -300, dy -200 and 225 ms.
     */
    private void startCancelAnim() {
        if (mAction != Action.NONE && mCanThrowPage) {
            int startX = (int) touchPoint.x;
            int startY = (int) touchPoint.y;
            int dx = (int) (-touchPoint.x - 0.01f);
            int dy = (int) (anchorPoint.y - touchPoint.y - 0.01f);
            if ((Math.abs(dx) < 1 && Math.abs(dy) < 1) || mAction == Action.NONE) {
                callThrowPageEnd(touchPoint.x, touchPoint.y);
                hideSelf();
            } else {
                if (Locate.MID_TOP == mLocate) {
                    dy -= 120;
                } else if (Locate.MID_BOTTOM == mLocate) {
                    dy += mViewHeight * 2 + 60;
                }
                mYDamping = 1;
                mScroller.startScroll(startX, startY, dx, dy, calAnimationDuration(dx, dy));
                invalidate();
            }
        } else {
            callThrowPageEnd(touchPoint.x, touchPoint.y);
            hideSelf();
        }

    }

    /**
     * Alpha 0 hides the view, yet it keeps receiving touches, so the next down can still start a
     * gesture; the change is posted 20 ms later.
     */
    private void hideSelf() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mPageAlpha = 0.0f;
                setAlpha(0.0f);
            }
        }, 20);
    }

    /**
     * Debug overlay the adapter can enable: red lines mark the region boundaries used by
     * updateState and a translucent box marks the click area.
     */
    private void testMode(Canvas canvas) {
        if (!getAdapter().testMode()) {
            return;
        }
        int f25 = mViewWidth >> 2;
        int h20 = mViewHeight / 3;

        mTestPaint.setStrokeWidth(4);
        mTestPaint.setColor(Color.RED);
        canvas.drawLine(0, h20, f25, h20, mTestPaint);
        canvas.drawLine(0, mViewHeight - h20, f25, mViewHeight - h20, mTestPaint);
        canvas.drawLine(f25, mViewHeight >> 1, mViewWidth, mViewHeight >> 1, mTestPaint);
        canvas.drawLine(f25, 0, f25, mViewHeight, mTestPaint);
        canvas.drawLine(mViewWidth - f25, 0, mViewWidth - f25, mViewHeight, mTestPaint);
        mTestPaint.setColor(Color.parseColor("#cc00FFFF"));
        canvas.drawRect(mClickArea, mTestPaint);
    }

    /**
     * A touch point at or before the origin draws the flat current page. Otherwise the flap
     * background, then the A, C and B layers are drawn in that order, each given a freshly built A
     * path because the helpers change the path they receive; the anchor's y picks the top or
     * bottom builder.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touchPoint.x <= 0 && touchPoint.y <= 0) {
            drawPathAContent(canvas, getPathDefault());
        } else {
            drawBackgroundContent(canvas, getPathDefault());
            if (anchorPoint.y == 0) {
                drawPathAContent(canvas, getPathAFromTopLeft());
                drawPathCContent(canvas, getPathAFromTopLeft());
                drawPathBContent(canvas, getPathAFromTopLeft());
            } else if (anchorPoint.y == mViewHeight) {
                drawPathAContent(canvas, getPathAFromLowerLeft());
                drawPathCContent(canvas, getPathAFromLowerLeft());
                drawPathBContent(canvas, getPathAFromLowerLeft());
            }
            testMode(canvas);
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    public interface IActionListener {
        /**
         * Callbacks in gesture order: throwPageStart on a permitted down, throwProgress during
         * drag and animation, throwPageEnd when an animation finishes after the finger lifts or
         * right away when none runs, and onClick or onLongClick on an up that barely moved.
         */
        void throwPageStart(@Action int action, Locate locate);

        /**
         * execute comes from callThrowPageEnd's end-point test; refused throws and click-area
         * drags report false.
         */
        void throwPageEnd(@Action int action, boolean execute);

        /**
         * x and y are the corner position as fractions of width and height, each within 0 to 1.
         */
        void throwProgress(@Action int action, float x, float y);

        void onClick();

        void onLongClick();
    }

    /**
     * Supplies the page views for each action and renders them into the three bitmaps the view
     * draws; the other methods are overridable options with defaults.
     */
    public static abstract class BaseViewPageAdapter {
        Context mContext;
        /**
         * Current, next and reverse page bitmaps, replaced on every updateAllBitmap call.
         */
        private Bitmap mSecondPage, mThirdPage, mReversePage;
        Bitmap mEmpty;
        private int mWidth, mHeight;
        private final PointF mClickRatio;

        /**
         * Starts with a display-sized empty bitmap; getEmptyBitmap resizes it to the view later.
         */
        public BaseViewPageAdapter(Context context) {
            this.mContext = context;
            mWidth = context.getResources().getDisplayMetrics().widthPixels;
            mHeight = context.getResources().getDisplayMetrics().heightPixels;
            mEmpty = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
            mClickRatio = new PointF(CLICK_AREA_X, CLICK_AREA_Y);
        }

        public boolean testMode() {
            return false;
        }

        /**
         * Returns the stored instance, so a caller's changes to it carry over to later calls.
         */
        public PointF getClickRatio() {
            return mClickRatio;
        }

        public abstract View getCurrentPageView(@Action int action);

        public abstract View getNextPageView(@Action int action);

        public abstract View getReversePageView(@Action int action);

        /**
         * Divisor for C and J in calcPointsXY; zero falls back to 5 and the sign is ignored.
         */
        public float getFlipRatio() {
            return 5.0f;
        }

        public boolean canThrowPage(@Action int action) {
            return true;
        }

        /**
         * Fill color for the two side triangles of the flap, set on the C paint on every draw.
         */
        public int getReverseColor(@Action int action) {
            return Color.parseColor("#FFFFF7C7");
        }

        /**
         * Resource used for the reverse side only when getReversePageView returns null; 0 means
         * none.
         */
        public int getReverseDrawableId(@Action int action) {
            return 0;
        }

        public boolean currentPageShowShadow() {
            return false;
        }

        public boolean nextPageShowShadow() {
            return true;
        }

        public boolean reversePageShowShadow() {
            return false;
        }

        /**
         * Receives events of forbidden directions; the view ignores the return value.
         */
        public boolean dispatchTouchEvent(@Action int action, MotionEvent event) {
            return false;
        }

        /**
         * A positive radius rounds the corners of each rendered page bitmap.
         */
        public float getPageRadius() {
            return 0;
        }

        /**
         * Called on each permitted down: views are rendered at the view's size, a null view gives
         * a null bitmap, and the reverse side comes from a mirrored view, else the drawable
         * resource, else null.
         */
        public void updateAllBitmap(@Action int action, int width, int height, float radius) {
            View mCurrentPage = getCurrentPageView(action);
            View mNextPage = getNextPageView(action);
            View mReverse = getReversePageView(action);
            mSecondPage = getBitmapByView(mCurrentPage, null, width, height, radius);
            mThirdPage = getBitmapByView(mNextPage, null, width, height, radius);
            if (mReverse != null) {
                mReversePage = getBitmapByView(mReverse, null, width, height, radius, true);
            } else if (getReverseDrawableId(action) != 0) {
                mReversePage = BitmapFactory.decodeResource(mContext.getResources(), getReverseDrawableId(action));
            } else {
                mReversePage = null;
            }
        }

        /**
         * Recreates the cached bitmap only when the size changes.
         */
        public Bitmap getEmptyBitmap(int width, int height) {
            if (width != mWidth || height != mHeight) {
                mWidth = width;
                mHeight = height;
                mEmpty = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
            }
            return mEmpty;
        }

        /**
         * The action is ignored here; subclasses can return different bitmaps per direction.
         */
        public Bitmap getCurrentBitmap(@Action int action){
            return mSecondPage;
        }

        public Bitmap getNextBitmap(@Action int action){
            return mThirdPage;
        }

        public Bitmap getReverseBitmap(@Action int action){
            return mReversePage;
        }
    }

    /**
     * CENTER is the idle state, set on click-area downs and when an animated throw finishes; drags
     * never use it.
     */
    public enum Locate {
        LEFT_TOP,
        // 左上
        LEFT_MID,
        // 左中
        LEFT_BOTTOM,
        // 左下
        MID_TOP,
        CENTER,
        MID_BOTTOM,
        RIGHT_TOP,
        // 右上
        RIGHT_BOTTOM
        // 右下
    }

    /**
     * One flag per starting edge: left forbids LEFT_TO_RIGHT, top TOP_TO_BOTTOM, right
     * RIGHT_TO_LEFT and bottom BOTTOM_TO_TOP.
     */
    public static class BooleanRect {
        boolean left;
        boolean top;
        boolean right;
        boolean bottom;

        public BooleanRect() { }

        public BooleanRect(boolean left, boolean top, boolean right, boolean bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        @Override
        public String toString() {
            return "left=" + left + "\ntop=" + top + "\nright=" + right + "\nbottom=" + bottom;
        }
    }

    /**
     * Writes the crossing of the infinite lines A-B and C-D using the two-line determinant
     * formula; e.g. A (0, 0), B (2, 2), C (0, 2), D (2, 0) gives (1, 1). Parallel lines divide by
     * zero, which in float arithmetic yields infinities or NaN rather than an exception.
     */
    public static void getIntersectionPoint(
            PointF pointA, PointF pointB,
            PointF pointC, PointF pointD,
            PointF intersectionPoint) {
        float x1 = pointA.x;
        float y1 = pointA.y;
        float x2 = pointB.x;
        float y2 = pointB.y;
        float x3 = pointC.x;
        float y3 = pointC.y;
        float x4 = pointD.x;
        float y4 = pointD.y;

        float pointX = ((x1 - x2) * (x3 * y4 - x4 * y3) - (x3 - x4) * (x1 * y2 - x2 * y1)) / ((x3 - x4) * (y1 - y2)
                - (x1 - x2) * (y3 - y4));
        float pointY = ((y1 - y2) * (x3 * y4 - x4 * y3) - (x1 * y2 - x2 * y1) * (y3 - y4)) / ((y1 - y2) * (x3 - x4)
                - (x1 - x2) * (y3 - y4));

        if (intersectionPoint == null) {
            intersectionPoint = new PointF();
        }
        intersectionPoint.x = pointX;
        intersectionPoint.y = pointY;
    }

    /**
     * Draws a rounded rectangle, then the bitmap with SRC_IN so only pixels inside it survive; the
     * ARGB_8888 result leaves the cut corners transparent.
     */
    private static Bitmap roundBitmap(Bitmap b, int width, int height, float radius) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        StaticUtils.switchCanvasNightMode(canvas, 0);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(b, rect, rect, paint);
        return bitmap;
    }

    /**
     * Lays the view out at width x height and draws it into a new ARGB_8888 bitmap offset by its
     * scroll; a null view returns contrastBitmap. The last mode switch before drawing is the one
     * inside measureView (1), whereas the reverse overload switches to 0 after measuring.
     */
    public static Bitmap getBitmapByView(View view, Bitmap contrastBitmap, int width, int height, float radius) {
        if (view == null) {
            return contrastBitmap;
        }
        StaticUtils.switchViewNightMode(view, 0);
        measureView(view, width, height);
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        StaticUtils.switchCanvasNightMode(c, 0);
        c.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(c);
        if (radius > 0) {
            b = roundBitmap(b, width, height, radius);
        }
        return b;
    }

    /**
     * Same rendering, then optionally mirrored horizontally with MIRROR_MATRIX into a new bitmap.
     */
    public static Bitmap getBitmapByView(View view, Bitmap contrastBitmap, int width, int height, float radius, boolean reverse) {
        if (view == null) {
            return contrastBitmap;
        }
        measureView(view, width, height);
        StaticUtils.switchViewNightMode(view, 0);
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        StaticUtils.switchCanvasNightMode(c, 0);
        c.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(c);
        if (radius > 0) {
            b = roundBitmap(b, width, height, radius);
        }
        if (reverse) {
            b =Bitmap.createBitmap(b, 0, 0, view.getWidth(), view.getHeight(), MIRROR_MATRIX, false);
        }
        return b;
    }

    /**
     * Lays out first, measures with exact specs, then lays out again at the measured size, so
     * getWidth and getHeight match the measurement.
     */
    private static void measureView(View view, int width, int height) {
        view.layout(0, 0, width, height);
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        widthSpec = widthSpec <= 0 ? DEFAULT_WIDTH : widthSpec;
        heightSpec = heightSpec <= 0 ? DEFAULT_HEIGHT : heightSpec;
        view.measure(widthSpec, heightSpec);
        StaticUtils.switchViewNightMode(view, 1);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

}
