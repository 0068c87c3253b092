/*
 * Draws a draggable four-corner crop box over the view and lets the user reshape it by touch. The
 * corners live in points in view coordinates, offset by originX/originY and clamped to the size
 * set in onSizeChanged. onTouchEvent hit-tests a corner, then an edge, then the interior on
 * ACTION_DOWN and records touchState; each ACTION_MOVE is routed to a drag method that edits
 * points only if its spacing and convexity checks pass. onDraw reads the same points to paint a
 * mask outside the quad, the outline and eight handles. setRegion animates the corners to a new
 * box and sets intercepting while it runs, which pauses dragging.
 */
package com.vivo.camerascan.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.notes.utils.NoteLog;
import com.vivo.camerascan.R;
import com.vivo.camerascan.utils.CommonUtils;

/**
 * Corner order assumed throughout is 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left: the
 * stroke insets in drawBorder and the x/y ordering tests in dragPointWithRect both rely on it.
 */
public class OCRCropView extends View implements Callbacks {
    //点和线
    private Point[] points = new Point[4];
    /**
     * Offset added to coordinates coming from setRegion and subtracted in getRegion; with
     * boundWidth/boundHeight it fixes the inclusive clamp range [originX, originX + boundWidth]
     * and [originY, originY + boundHeight] used by every drag.
     */
    private int originX;
    private int originY;
    /**
     * Set from the view size in onSizeChanged and zero until then, so before the first layout
     * every clamp collapses coordinates onto the origin.
     */
    private int boundWidth;
    private int boundHeight;
    /**
     * Starting value for every corner, so all four points coincide until setRegion places them.
     */
    private int initialCoord = 0;
    //圆点
    private int circleRadius;
    private int innerCircleRadius;
    private int circleColor;

    private int lineColor;
    private int lineWidth;
    private Paint paint;
    /**
     * Minimum distance in raw pixels that the drag checks keep between corners; fixed at 200 in
     * readAttributes and not density-scaled, unlike the dp-based sizes.
     */
    private float minSpacing;

    //面
    private int maskColor;
    /**
     * hitTestPoint accepts touches within twice this distance of a corner, e.g. 28dp with the 14dp
     * default.
     */
    private int angularSize;

    private static final int outlineColorRes = R.color.crop_outline_color;
    private static final int maskColorRes = R.color.mask_color;

    /**
     * 移动属性
     */
    private AnimatorSet animatorSet;
    /**
     * -1 idle, 1 dragging a corner, 2 dragging an edge, 3 moving the whole box; chosen on
     * ACTION_DOWN and read on every ACTION_MOVE.
     */
    private int touchState = -1;//点击的移动状态
    /**
     * Edge i runs from points[i] to points[(i + 1) % 4]; set by hitTestLine and only meaningful
     * while touchState is 2.
     */
    private int touchedLine = -1;
    /**
     * Corner index set by hitTestPoint; -1 when no corner was hit.
     */
    private int touchedPoint = -1;
    /**
     * Previous touch position; edge and region drags move by the difference from it, so it is
     * refreshed after every move even when the drag was refused.
     */
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Used to pull the outline and corner handles half a stroke inward so the stroke sits inside
     * the box instead of centred on its edge.
     */
    private float halfStroke = 0;

    /**
     * Full-view rectangle rebuilt in onSizeChanged; onDraw skips everything while it is still
     * empty.
     */
    private Path regionPath = new Path();

    //intercepting为true时，表示ocr正在拉边，此时会阻断其他操作
    private boolean intercepting = false;
    /**
     * 根据showAngle变量来先判断是否显示角度指示
     */
    private boolean showAngle = false;

    /**
     * Scratch path holding the full view minus the crop quad, rebuilt each frame in drawMask.
     */
    private Path maskPath = new Path();
    /**
     * Shared between onDraw and drawBorder: it first holds the exact quad for the mask cut-out,
     * then is overwritten with the inset outline.
     */
    private Path borderPath = new Path();
    private RectF boundsRect = new RectF();
    /**
     * When true, corner drags go through dragPointWithRect, which keeps the box axis-aligned by
     * moving neighbouring corners along; otherwise dragPoint moves one corner on its own.
     */
    private boolean changeWithRect = false;

    /**
     * Only read at the start of onTouchEvent: when true, a down inside the box during interception
     * is not reported as a click.
     */
    private boolean interceptTouchInBound;//是否在矩形内部时拦截touch事件
    private OnClickRectListener clickRectListener;
    private Callbacks.Callback2 animationListener;
    /**
     * When false, onDraw hides the view with GONE instead of drawing.
     */
    private boolean needDraw;

    public OCRCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Defaults are set first so readAttributes can fall back to them for any attribute the layout
     * omits; readAttributes also creates the Paint that onDraw needs, so it must run before the
     * view is drawn.
     */
    public OCRCropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        lineColor = getResources().getColor(outlineColorRes);
        lineWidth = CommonUtils.INSTANCE.dp2px(2);
        circleRadius = CommonUtils.INSTANCE.dp2px(6);
        innerCircleRadius = CommonUtils.INSTANCE.dp2px(0);
        maskColor = getResources().getColor(maskColorRes);
        circleColor = getResources().getColor(outlineColorRes);
        angularSize = CommonUtils.INSTANCE.dp2px(14);
        for (int i = 0; i < 4; i++) {
            points[i] = new Point(initialCoord, initialCoord);
        }
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext()
            .obtainStyledAttributes(attrs, R.styleable.OCRsetCropRegion);

        lineColor = typedArray.getColor(R.styleable.OCRsetCropRegion_line_color, lineColor);
        lineWidth = (int) typedArray
            .getDimension(R.styleable.OCRsetCropRegion_line_width, lineWidth);
        circleRadius = (int) typedArray
            .getDimension(R.styleable.OCRsetCropRegion_circle_radius, circleRadius);
        // Unlike the other attributes, this one falls back to a literal 0 rather than the current
        // field value.
        innerCircleRadius = (int) typedArray
            .getDimension(R.styleable.OCRsetCropRegion_inner_circle_radius, 0);
        maskColor = typedArray
            .getColor(R.styleable.OCRsetCropRegion_mask_color, maskColor);
        circleColor = typedArray.getColor(R.styleable.OCRsetCropRegion_circle_color, circleColor);
        angularSize = (int) typedArray
            .getDimension(R.styleable.OCRsetCropRegion_angular_size, angularSize);

        // Derived after the attribute lookup so it follows a lineWidth from XML; e.g. a 5 px
        // stroke gives 2.5.
        halfStroke = lineWidth / 2.0f;
        minSpacing = 200f;

        // Values have already been copied into fields; the TypedArray must not be read after this.
        typedArray.recycle();

        paint = new Paint();
        paint.setStrokeWidth(lineWidth);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    public void setInterceptTouchInBound(boolean enable) {
        interceptTouchInBound = enable;
    }

    /**
     * Selects which corner-drag rule ACTION_MOVE applies; it can be switched between gestures.
     */
    public void setChangeWithRect(boolean isChangeWithRect) {
        changeWithRect = isChangeWithRect;
    }

    public boolean getChangeWithRect() {
        return changeWithRect;
    }

    /**
     * Always returns true, so this view consumes the whole gesture from ACTION_DOWN on, even when
     * the down lands outside the box. getAction() is compared without masking, so multi-pointer
     * actions fall into the default branch.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        NoteLog.debug("OCRsetCropRegion", "onTouchEvent");
        if ((!interceptTouchInBound)) {
            // During interception (a setRegion animation or setIntercept(true)) the only reaction
            // is a click for a down inside the box, and only when interceptTouchInBound is false
            // and a listener is set.
            if (intercepting && clickRectListener != null
                    && event.getAction() == MotionEvent.ACTION_DOWN
                    && isInsideRegion((int) event.getX(), (int) event.getY())) {
                if (clickRectListener != null) {
                    clickRectListener.onClick();
                    return true;
                }
            }
        }

        // Outside interception, hit-test order sets priority: a corner beats an edge, which beats
        // the interior.
        if (!intercepting) {
            int x = 0;
            int y = 0;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Both indices are reset so a value left from the previous gesture cannot
                    // drive dragPoint or dragLine.
                    touchedPoint = -1;
                    touchedLine = -1;

                    lastTouchX = (int) event.getX();
                    lastTouchY = (int) event.getY();

                    if (hitTestPoint((int) event.getX(), (int) event.getY())) {
                        NoteLog.debug("OCRsetCropRegion", "isTouchOnPoint");
                        touchState = 1;
                    } else if (hitTestLine((int) event.getX(), (int) event.getY())) {
                        NoteLog.debug("OCRsetCropRegion", "isTouchOnLine");
                        touchState = 2;
                    } else if (isInsideRegion((int) event.getX(), (int) event.getY())) {
                        NoteLog.debug("OCRsetCropRegion", "isTouchOnBounds");
                        touchedPoint = -1;
                        touchedLine = -1;
                        touchState = 3;
                    } else {
                        // Down outside the box: later moves do nothing, because no drag branch
                        // matches -1.
                        touchedPoint = -1;
                        touchedLine = -1;
                        touchState = -1;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchState == 1) {
                        NoteLog.debug("OCRsetCropRegion", "touch_state: TOUCH_IN_POINT");
                        if (changeWithRect) {
                            dragPointWithRect(event);
                        } else {
                            dragPoint(event);
                        }
                    } else if (touchState == 2) {
                        NoteLog.debug("OCRsetCropRegion", "touch_state: TOUCH_ON_LINE");
                        dragLine(event);
                    } else if (touchState == 3) {
                        NoteLog.debug("OCRsetCropRegion", "touch_state: TOUCH_IN_BOUNDS");
                        dragRegion(event);
                    }
                    // Redraws after every move, whether or not the drag method accepted the new
                    // position.
                    invalidate();
                    //获取触摸点的坐标
                    x = (int) event.getX();
                    y = (int) event.getY();
                    // Updated even when the drag was refused, so a refused step is dropped rather
                    // than added into the next delta.
                    lastTouchX = x;
                    lastTouchY = y;
                    // Passes false, so the parent may still intercept the gesture.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                // Every gesture that ends or is cancelled while not intercepting notifies the
                // click listener, including a plain drag.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchState = -1;
                    // Zeroed here; the next ACTION_DOWN sets fresh values before any delta is
                    // taken.
                    lastTouchX = 0;
                    lastTouchY = 0;
                    if (clickRectListener != null) {
                        clickRectListener.onClick();
                    }
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                default:
            }
        }
        return true;
    }


    /**
     * 拖动点的抽象方法
     *
     * @param event
     */
    private void dragPoint(final MotionEvent event) {

        // An accepted position must keep the quad convex with the touch in place of the dragged
        // corner, stay more than 80 px from the diagonal joining its two neighbours, and stay
        // minSpacing from both neighbours. The checks use the raw touch; only the stored value is
        // clamped. If any check fails, the corner keeps its old position for this event.
        Point touchPoint = new Point((int) event.getX(), (int) event.getY());
        // Corner 0's neighbours are 1 and 3; the quad tested is 1, 2, 3, touch, whose diagonals
        // 1-3 and 2-touch must cross.
        if (touchedPoint == 0) {
            if (segmentsIntersect(points[1], points[2], points[3], touchPoint)
                && distanceToSegment(points[1], points[3], touchPoint) > 80
                && isFarFromBoth(touchPoint, points[1], points[3])) {
                points[touchedPoint].x = clampX((int) event.getX(), 0);
                points[touchedPoint].y = clampY((int) event.getY(), 0);
            }

        } else if (touchedPoint == 1) {
            if (segmentsIntersect(points[2], points[3], points[0], touchPoint)
                && distanceToSegment(points[0], points[2], touchPoint) > 80
                && isFarFromBoth(touchPoint, points[0], points[2])) {
                points[touchedPoint].x = clampX((int) event.getX(), 0);
                points[touchedPoint].y = clampY((int) event.getY(), 0);
            }
        } else if (touchedPoint == 2) {
            if (segmentsIntersect(points[3], points[0], points[1], touchPoint)
                && distanceToSegment(points[3], points[1], touchPoint) > 80
                && isFarFromBoth(touchPoint, points[1], points[3])) {
                points[touchedPoint].x = clampX((int) event.getX(), 0);
                points[touchedPoint].y = clampY((int) event.getY(), 0);
            }
        } else if (touchedPoint == 3) {
            if (segmentsIntersect(points[0], points[1], points[2], touchPoint)
                && distanceToSegment(points[2], points[0], touchPoint) > 80
                && isFarFromBoth(touchPoint, points[0], points[2])) {
                points[touchedPoint].x = clampX((int) event.getX(), 0);
                points[touchedPoint].y = clampY((int) event.getY(), 0);
            }
        }
    }

    /**
     * Keeps the box axis-aligned: a corner carries the x of the corner sharing its vertical edge
     * and the y of the one sharing its horizontal edge. The touch is clamped first. When it has
     * reached or passed the opposite edge on one axis, only the other axis is applied; otherwise a
     * full move needs both spacing checks and a convex quad. The spacing helpers use Euclidean
     * distance, which equals the edge gap while the box is axis-aligned.
     */
    private void dragPointWithRect(final MotionEvent event) {
        Point touchPoint = new Point(clampX((int) event.getX(), 0), clampY((int) event.getY(), 0));
        // Example with box (100,100), (500,100), (500,600), (100,600): dragging corner 0 to
        // (250,300) leaves a 250 px gap to corner 1 and a 300 px gap to corner 3, both at least
        // 200, so corner 0 becomes (250,300), corner 3.x becomes 250 and corner 1.y becomes 300;
        // at (350,300) the 150 px gap fails and nothing moves.
        if (touchedPoint == 0) {
            if (touchPoint.y >= points[3].y
                && isSpacedHorizontally(new Point(touchPoint.x, points[0].y), points[1])) {
                NoteLog.debug("OCRsetCropRegion", "onTouchPoint->enter temp.y");
                points[0].x = touchPoint.x;
                points[3].x = touchPoint.x;
            } else if (touchPoint.x >= points[1].x
                && isSpacedVertically(new Point(points[0].x, touchPoint.y), points[3])) {

                NoteLog.debug("OCRsetCropRegion", "onTouchPoint->enter temp.x");
                points[0].y = touchPoint.y;
                points[1].y = touchPoint.y;
            }
            // Needs the touch to stay before the opposite edge on both axes, which each branch
            // above rules out, so at most one of the three updates applies per event.
            if (isSpacedHorizontally(new Point(touchPoint.x, points[0].y), points[1])
                && isSpacedVertically(new Point(points[0].x, touchPoint.y), points[3])
                && segmentsIntersect(touchPoint, points[1], points[2], points[3])) {

                NoteLog.debug("OCRsetCropRegion", "onTouchPoint->enter if");
                points[0].x = touchPoint.x;
                points[0].y = touchPoint.y;
                points[3].x = points[0].x;
                points[1].y = points[0].y;
            }
        } else if (touchedPoint == 1) {
            if (touchPoint.y >= points[2].y && isSpacedHorizontally(points[0],
                new Point(touchPoint.x, points[1].y))) {
                points[1].x = touchPoint.x;
                points[2].x = touchPoint.x;
            } else if (touchPoint.x <= points[0].x && isSpacedVertically(
                new Point(points[1].x, touchPoint.y), points[2])) {
                points[1].y = touchPoint.y;
                points[0].y = touchPoint.y;
            }
            if (isSpacedHorizontally(points[0], new Point(touchPoint.x, points[1].y))
                && isSpacedVertically(new Point(points[1].x, touchPoint.y), points[2])
                && segmentsIntersect(points[0], touchPoint, points[2], points[3])) {
                points[1].x = touchPoint.x;
                points[1].y = touchPoint.y;
                points[2].x = points[1].x;
                points[0].y = points[1].y;
            }
        } else if (touchedPoint == 2) {
            if (touchPoint.y <= points[1].y
                && isSpacedHorizontally(points[3], new Point(touchPoint.x, points[2].y))) {
                points[1].x = touchPoint.x;
                points[2].x = touchPoint.x;
            } else if (touchPoint.x <= points[3].x && isSpacedVertically(points[1],
                new Point(points[2].x, touchPoint.y))) {
                points[2].y = touchPoint.y;
                points[3].y = touchPoint.y;
            }
            if (isSpacedHorizontally(points[3], new Point(touchPoint.x, points[2].y))
                && isSpacedVertically(points[1], new Point(points[2].x, touchPoint.y))
                && segmentsIntersect(points[0], points[1], touchPoint, points[3])) {
                points[2].x = touchPoint.x;
                points[2].y = touchPoint.y;
                points[1].x = points[2].x;
                points[3].y = points[2].y;
            }
        } else if (touchedPoint == 3) {
            if (touchPoint.y <= points[0].y
                && isSpacedHorizontally(new Point(touchPoint.x, points[3].y), points[2])) {
                points[0].x = touchPoint.x;
                points[3].x = touchPoint.x;
            } else if (touchPoint.x >= points[2].x && isSpacedVertically(points[0],
                new Point(points[3].x, touchPoint.y))) {
                points[3].y = touchPoint.y;
                points[2].y = touchPoint.y;
            }
            if (isSpacedHorizontally(new Point(touchPoint.x, points[3].y), points[2])
                && isSpacedVertically(points[0], new Point(points[3].x, touchPoint.y))
                && segmentsIntersect(points[0], points[1], points[2], touchPoint)) {
                points[3].x = touchPoint.x;
                points[3].y = touchPoint.y;
                points[0].x = points[3].x;
                points[2].y = points[3].y;
            }
        }
    }

    /**
     * True when p1 lies left of p2 and they are at least minSpacing apart; callers pass a point
     * built from the touch x and the stored y so the test reads as a horizontal gap.
     */
    private boolean isSpacedHorizontally(Point p1, Point p2) {
        return distance(p1, p2) >= minSpacing && p1.x < p2.x;
    }

    private boolean isSpacedVertically(Point p1, Point p2) {
        return distance(p1, p2) >= minSpacing && p1.y < p2.y;
    }

    /**
     * Used by dragPoint with the dragged corner's two neighbours.
     */
    private boolean isFarFromBoth(Point point, Point a, Point b) {
        return distance(point, a) >= minSpacing && distance(point, b) >= minSpacing;
    }

    /**
     * 拖动边的抽象方法
     *
     * @param event
     */
    private void dragLine(final MotionEvent event) {
        // Each edge moves only across itself: edges 0 and 2 by dy, edges 1 and 3 by dx. The move
        // is applied to copies, limited by clampSegment, and committed only if both endpoints stay
        // minSpacing from both corners of the opposite edge; otherwise the edge stays put for this
        // event.
        int dx = (int) (event.getX() - lastTouchX);
        int dy = (int) (event.getY() - lastTouchY);

        if (touchedLine == 0) {
            Point p1 = new Point(points[0]);
            Point p2 = new Point(points[1]);
            clampSegment(p1, p2, 0, dy);
            // 检查修改后与 points[2], points[3] 的最小距离
            if (allDistancesOk(p1, p2, points[2], points[3])) {
                points[0].set(p1.x, p1.y);
                points[1].set(p2.x, p2.y);
            }
        } else if (touchedLine == 1) {
            Point p1 = new Point(points[1]);
            Point p2 = new Point(points[2]);
            clampSegment(p1, p2, dx, 0);
            if (allDistancesOk(p1, p2, points[3], points[0])) {
                points[1].set(p1.x, p1.y);
                points[2].set(p2.x, p2.y);
            }
        } else if (touchedLine == 2) {
            Point p1 = new Point(points[2]);
            Point p2 = new Point(points[3]);
            clampSegment(p1, p2, 0, dy);
            if (allDistancesOk(p1, p2, points[0], points[1])) {
                points[2].set(p1.x, p1.y);
                points[3].set(p2.x, p2.y);
            }
        } else if (touchedLine == 3) {
            Point p1 = new Point(points[3]);
            Point p2 = new Point(points[0]);
            clampSegment(p1, p2, dx, 0);
            if (allDistancesOk(p1, p2, points[1], points[2])) {
                points[3].set(p1.x, p1.y);
                points[0].set(p2.x, p2.y);
            }
        }
    }

    /**
     * Instead of shortening the step, a whole component is zeroed when either endpoint would leave
     * the inclusive bounds; e.g. with originX 0, an endpoint at x = 10 and dx = -15, dx becomes 0
     * and the edge does not move sideways at all. p1 and p2 are changed in place.
     */
    private void clampSegment(Point p1, Point p2, int dx, int dy) {
        // 裁剪 p1 和 p2，但要保证它们仍在 view 范围内
        // 裁剪 dx, dy 使得 p1, p2 不越界
        if (p1.x + dx < originX) {
            dx = 0;
        }
        if (p1.x + dx > boundWidth + originX) {
            dx = 0;
        }
        if (p1.y + dy < originY) {
            dy = 0;
        }
        if (p1.y + dy > boundHeight + originY) {
            dy = 0;
        }
        if (p2.x + dx < originX) {
            dx = 0;
        }
        if (p2.x + dx > boundWidth + originX) {
            dx = 0;
        }
        if (p2.y + dy < originY) {
            dy = 0;
        }
        if (p2.y + dy > boundHeight + originY) {
            dy = 0;
        }
        p1.x += dx;
        p1.y += dy;
        p2.x += dx;
        p2.y += dy;
    }

    /**
     * 拖动面的抽象方法
     *
     * @param event
     */
    private void dragRegion(final MotionEvent event) {
        // Same all-or-nothing rule over all four corners, so the box translates rigidly and stops
        // on an axis as soon as any corner would cross the bounds; the shape is unchanged, so no
        // spacing check runs.
        int dx = (int) (event.getX() - lastTouchX);
        int dy = (int) (event.getY() - lastTouchY);
        for (int i = 0; i < 4; i++) {
            if (points[i].x + dx < originX) {
                dx = 0;
            }
            if (points[i].x + dx > boundWidth + originX) {
                dx = 0;
            }
            if (points[i].y + dy < originY) {
                dy = 0;
            }
            if (points[i].y + dy > boundHeight + originY) {
                dy = 0;
            }
        }

        for (int i = 0; i < 4; i++) {
            points[i].x += dx;
            points[i].y += dy;
        }
    }

    /**
     * Takes the smallest of the four cross distances between the moved pair and the opposite pair;
     * e.g. distances 250, 320, 190 and 400 give 190, which fails against 200.
     */
    private boolean allDistancesOk(Point p1, Point p2, Point p3, Point p4) {
        double d1 = distance(p1, p3);
        double d2 = distance(p1, p4);
        double d3 = distance(p2, p3);
        double d4 = distance(p2, p4);
        return Math.min(Math.min(d1, d2), Math.min(d3, d4)) >= minSpacing;
    }

    /**
     * Clamps to the inclusive range [originX, originX + boundWidth] after adding adjustment; every
     * call in this class passes 0.
     */
    private int clampX(int x, int adjustment) {
        x += adjustment;
        if (x < originX) {
            x = originX;
        } else if (x > boundWidth + originX) {
            x = boundWidth + originX;
        }
        return x;
    }

    /**
     * Vertical counterpart of clampX over [originY, originY + boundHeight].
     */
    private int clampY(int y, int adjustment) {
        y += adjustment;
        if (y < originY) {
            y = originY;
        } else if (y > boundHeight + originY) {
            y = boundHeight + originY;
        }
        return y;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        boundWidth = w;
        boundHeight = h;
        regionPath.reset();
        regionPath.addRect(0, 0, w, h, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The plain quad must be in borderPath when drawMask runs, because drawBorder afterwards
        // resets it to the stroke-inset outline.
        if (!regionPath.isEmpty()) {
            //绘制蒙版
            borderPath.reset();
            borderPath.moveTo(points[0].x, points[0].y);
            borderPath.lineTo(points[1].x, points[1].y);
            borderPath.lineTo(points[2].x, points[2].y);
            borderPath.lineTo(points[3].x, points[3].y);
            borderPath.lineTo(points[0].x, points[0].y);
            borderPath.close();
            if (needDraw) {
                drawMask(canvas);
                //绘制边框
                drawBorder(canvas, 0, 0);

                //绘制可拖动点
                paint.setColor(circleColor);
                paint.setStyle(Paint.Style.FILL);
                // setColor also takes the alpha from the colour; setAlpha(255) forces the handles
                // opaque whatever alpha circleColor carries.
                paint.setAlpha(255);
                // Corner handles are inset by halfStroke in the same directions as the outline
                // corners in drawBorder.
                canvas.drawCircle(points[0].x + halfStroke,
                    points[0].y + halfStroke, circleRadius,
                    paint);
                // Midpoints halve each coordinate before adding, which rounds each half down: x
                // values 3 and 5 give 1 + 2 = 3, not 4. All four midpoints shift by +halfStroke on
                // both axes, unlike the corners.
                canvas.drawCircle(
                    (points[0].x >> 1) + (points[1].x >> 1) + halfStroke,
                    (points[0].y >> 1) + (points[1].y >> 1) + halfStroke,
                    circleRadius, paint);
                canvas.drawCircle(points[1].x - halfStroke,
                    points[1].y + halfStroke,
                    circleRadius, paint);
                canvas.drawCircle(
                    (points[1].x >> 1) + (points[2].x >> 1) + halfStroke,
                    (points[1].y >> 1) + (points[2].y >> 1) + halfStroke,
                    circleRadius, paint);
                canvas.drawCircle(points[2].x - halfStroke,
                    points[2].y - halfStroke,
                    circleRadius, paint);
                canvas.drawCircle(
                    (points[2].x >> 1) + (points[3].x >> 1) + halfStroke,
                    (points[2].y >> 1) + (points[3].y >> 1) + halfStroke,
                    circleRadius, paint);
                canvas.drawCircle(points[3].x + halfStroke,
                    points[3].y - halfStroke,
                    circleRadius, paint);
                canvas.drawCircle(
                    (points[3].x >> 1) + (points[0].x >> 1) + halfStroke,
                    (points[3].y >> 1) + (points[0].y >> 1) + halfStroke,
                    circleRadius, paint);

            } else {
                // setNeedDraw only sets the flag and does not change visibility, so the view stays
                // GONE until visibility is set again from outside this class.
                setVisibility(GONE);
            }
        }
    }

    /**
     * 绘制蒙版
     *
     * @param canvas
     */
    private void drawMask(Canvas canvas) {
        // regionPath minus the quad leaves the area outside the box, which is filled with
        // maskColor while the box itself stays clear.
        maskPath.set(regionPath);
        maskPath.op(borderPath, Path.Op.DIFFERENCE);
        paint.setColor(maskColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(maskPath, paint);
    }

    /**
     * 绘制边框
     *
     * @param canvas
     * @param borderOffsetX
     * @param borderOffsetY
     */
    private void drawBorder(Canvas canvas, int borderOffsetX, int borderOffsetY) {
        // Each corner moves half a stroke toward the inside (+x for left corners, -x for right, +y
        // for top, -y for bottom), so the stroke's outer edge meets the corner point.
        // borderOffsetX/Y push further inward by the same signs; the only call passes 0.
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        // Overwrites the plain quad built in onDraw, which is why drawMask has to run first.
        borderPath.reset();
        borderPath.moveTo(points[0].x + halfStroke + borderOffsetX,
            points[0].y + borderOffsetY + halfStroke);
        borderPath.lineTo(points[1].x - halfStroke - borderOffsetX,
            points[1].y + borderOffsetY + halfStroke);
        borderPath.lineTo(points[2].x - halfStroke - borderOffsetX,
            points[2].y - borderOffsetY - halfStroke);
        borderPath.lineTo(points[3].x + halfStroke + borderOffsetX,
            points[3].y - borderOffsetY - halfStroke);
        borderPath.lineTo(points[0].x + halfStroke + borderOffsetX,
            points[0].y + borderOffsetY + halfStroke);
        borderPath.close();
        canvas.drawPath(borderPath, paint);
    }

    /**
     * 外部点设置OCR拉边的坐标
     *
     * @param toPoints
     */
    public void setRegion(Point[] toPoints) {
        // Input is relative to the origin, the same form getRegion returns, and must hold at least
        // four points. Copies are made so the caller's array is left unchanged, then shifted by
        // the origin and clamped.
        final Point[] toCloneRegion = {
            new Point(toPoints[0].x, toPoints[0].y), new Point(toPoints[1].x, toPoints[1].y),
            new Point(toPoints[2].x, toPoints[2].y), new Point(toPoints[3].x, toPoints[3].y)
        };
        for (int i = 0; i < 4; i++) {
            toCloneRegion[i].x += originX;
            toCloneRegion[i].y += originY;
            toCloneRegion[i].x = clampX(toCloneRegion[i].x, 0);
            toCloneRegion[i].y = clampY(toCloneRegion[i].y, 0);
        }

        // Compared after offsetting and clamping, so a target that clamps onto the current corners
        // counts as unchanged.
        if (!isSameRegion(points, toCloneRegion)) {
            if (animatorSet != null) {
                // Listeners are removed before cancel, because cancelling a running set would
                // otherwise run the old onAnimationEnd, clearing intercepting and firing
                // onComplete for a superseded animation.
                animatorSet.removeAllListeners();
                animatorSet.cancel();
            }
            {
                animatorSet = new AnimatorSet();
                // Each corner gets its own animator whose update copies the interpolated value
                // into points[i] and redraws; all four run together for 500 ms.
                ValueAnimator animator0 = ValueAnimator
                    .ofObject(new PointEvaluator(), points[0], toCloneRegion[0]);
                animator0
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Point animatePoint = (Point) animation.getAnimatedValue();
                            points[0].set(animatePoint.x, animatePoint.y);
                            invalidate();
                        }
                    });

                ValueAnimator animator1 = ValueAnimator
                    .ofObject(new PointEvaluator(), points[1], toCloneRegion[1]);
                animator1
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Point animatePoint = (Point) animation.getAnimatedValue();
                            points[1].set(animatePoint.x, animatePoint.y);
                            invalidate();
                        }
                    });

                ValueAnimator animator2 = ValueAnimator
                    .ofObject(new PointEvaluator(), points[2], toCloneRegion[2]);
                animator2
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Point animatePoint = (Point) animation.getAnimatedValue();
                            points[2].set(animatePoint.x, animatePoint.y);
                            invalidate();
                        }
                    });

                ValueAnimator animator3 = ValueAnimator
                    .ofObject(new PointEvaluator(), points[3], toCloneRegion[3]);
                animator3
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Point animatePoint = (Point) animation.getAnimatedValue();
                            points[3].set(animatePoint.x, animatePoint.y);
                            invalidate();
                        }
                    });
                animatorSet.playTogether(animator0, animator1, animator2, animator3);
                animatorSet.setDuration(500);

            }
            // intercepting stays true for the whole run, which pauses dragging in onTouchEvent,
            // and is cleared when the set ends.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    intercepting = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    intercepting = false;
                    if (animationListener != null) {
                        animationListener.onComplete();
                    }
                }
            });
            animatorSet.start();

        } else {
            // Nothing to animate, but the listener is still told, synchronously, so callers get
            // onComplete in this path too.
            if (animationListener != null) {
                animationListener.onComplete();
            }
            invalidate();
        }
    }


    /**
     * 判断矩形以及以某种方式传入的矩形是否相同
     *
     * @param editRegion
     * @param toPoints
     * @return
     */
    public boolean isSameRegion(Point[] editRegion, Point[] toPoints) {
        // Returns false for null or wrong-length input on either side; otherwise compares corners
        // pairwise by coordinate, order included, so the same box with its corners rotated counts
        // as different.
        if (editRegion == null || editRegion.length != 4) {
            return false;
        }
        return
            toPoints != null
                && toPoints.length == 4
                && toPoints[0].equals(editRegion[0].x, editRegion[0].y)
                && toPoints[1].equals(editRegion[1].x, editRegion[1].y)
                && toPoints[2].equals(editRegion[2].x, editRegion[2].y)
                && toPoints[3].equals(editRegion[3].x, editRegion[3].y);
    }


    public void setNeedDraw(boolean needDraw) {
        this.needDraw = needDraw;
    }

    /**
     * 返回相对于原点的区域坐标
     */
    public Point[] getRegion() {
        // Returns new Point objects with the origin removed, so callers can edit them without
        // moving the view's corners.
        Point[] region = new Point[4];
        for (int i = 0; i < 4; i++) {
            region[i] = new Point(points[i].x - originX, points[i].y - originY);
        }
        return region;
    }


    /**
     * 判断点的坐标
     *
     * @param x
     * @param y
     * @return
     */
    private boolean hitTestPoint(int x, int y) {
        // Lower indices win when handles overlap, e.g. on a small box where two corners are both
        // within 2 * angularSize of the touch. touchedPoint is set only on a hit.
        for (int i = 0; i < 4; i++) {
            double distance = Math
                .sqrt(Math.pow(points[i].x - x, 2) + Math.pow(points[i].y - y, 2));
            if (distance <= angularSize * 2) {
                NoteLog.debug("point", "touch point" + i);
                touchedPoint = i;
                return true;
            }
        }
        return false;
    }

    /**
     * 判断线的坐标
     *
     * @param x
     * @param y
     * @return
     */
    private boolean hitTestLine(int x, int y) {
        // The threshold is a fixed 60 px, not density-scaled; edges are checked in index order and
        // the first within range wins. touchedLine is cleared on a miss.
        if (distanceToSegment(points[0], points[1], new Point(x, y)) <= 60) {
            NoteLog.debug("OCRsetCropRegion", "touch line 0");
            touchedLine = 0;
            return true;
        } else if (distanceToSegment(points[1], points[2], new Point(x, y)) <= 60) {
            NoteLog.debug("OCRsetCropRegion", "touch line 1");
            touchedLine = 1;
            return true;
        } else if (distanceToSegment(points[2], points[3], new Point(x, y)) <= 60) {
            NoteLog.debug("OCRsetCropRegion", "touch line 2");
            touchedLine = 2;
            return true;
        } else if (distanceToSegment(points[3], points[0], new Point(x, y)) <= 60) {
            NoteLog.debug("OCRsetCropRegion", "touch line 3");
            touchedLine = 3;
            return true;
        }
        touchedLine = -1;
        return false;
    }


    /**
     * 两点之间的距离
     *
     * @param a
     * @param b
     * @return
     */
    private double distance(Point a, Point b) {
        // The squares are computed in int arithmetic before conversion to double.
        return Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y));
    }

    /**
     * Gives the distance from toPoint to the segment a-b, not to the infinite line. If the angle
     * at b or a is 90 degrees or more, the nearest point is that endpoint and bc or ac is
     * returned; otherwise the height comes from Heron's area: for a=(0,0), b=(4,0), c=(2,3), p ≈
     * 5.606, area = 6 and the height is 2 * 6 / 4 = 3.
     */
    private double distanceToSegment(Point a, Point b, Point toPoint) {
        double ab = distance(a, b);
        double bc = distance(b, toPoint);
        double ac = distance(a, toPoint);//判断点是否在线段上
        // A touch exactly on an endpoint has distance 0; a zero-length segment falls back to plain
        // point distance.
        if (ac <= 1E-6 || bc <= 1E-6) {
            return 0.0;
        }

        if (ab <= 1E-6) {
            return bc;
        }
        if (ac * ac >= ab * ab + bc * bc) {
            return bc;
        }
        if (bc * bc >= ab * ab + ac * ac) {
            return ac;
        }
        double p = (ab + bc + ac) / 2;
        double s = Math.sqrt(p * (p - ab) * (p - bc) * (p - ac));
        return 2 * s / ab;
    }

    /**
     * Takes the cross product of each edge with the vector to (x, y); the point is inside only if
     * all four share a strict sign, which works for either winding of a convex quad. A point
     * exactly on an edge gives a zero and counts as outside. For box (0,0), (10,0), (10,10),
     * (0,10) and point (5,5), each of d1 to d4 is 50, so it is inside.
     */
    private boolean isInsideRegion(int x, int y) {
        Point a = points[0];
        Point b = points[1];
        Point c = points[2];
        Point d = points[3];

        int d1 = (b.x - a.x) * (y - a.y) - (b.y - a.y) * (x - a.x);
        int d2 = (c.x - b.x) * (y - b.y) - (c.y - b.y) * (x - b.x);
        int d3 = (d.x - c.x) * (y - c.y) - (d.y - c.y) * (x - c.x);
        int d4 = (a.x - d.x) * (y - d.y) - (a.y - d.y) * (x - d.x);

        return (d1 > 0 && d2 > 0 && d3 > 0 && d4 > 0) ||
            (d1 < 0 && d2 < 0 && d3 < 0 && d4 < 0);
    }

    // 对角线 a-c 与 b-d 是否相交（四边形为凸）
    private boolean segmentsIntersect(Point a, Point b, Point c, Point d) {
        // d1 * d2 > 0 means b and d lie on opposite sides of line a-c, and d3 * d4 > 0 means a and
        // c lie on opposite sides of line b-d; together the diagonals cross strictly, so a, b, c,
        // d in that order form a non-degenerate convex quad. Collinear or touching cases return
        // false.
        float x1 = a.x, y1 = a.y;
        float x2 = b.x, y2 = b.y;
        float x3 = c.x, y3 = c.y;
        float x4 = d.x, y4 = d.y;

        float d1 = (x2 - x1) * (y3 - y1) - (y2 - y1) * (x3 - x1);
        float d2 = (x3 - x1) * (y4 - y1) - (x4 - x1) * (y3 - y1);
        float d3 = (x3 - x2) * (y4 - y2) - (y3 - y2) * (x4 - x2);
        float d4 = (x4 - x2) * (y1 - y2) - (x1 - x2) * (y4 - y2);

        return d1 * d2 > 0 && d3 * d4 > 0;
    }

    /**
     * 矩形框配置全局拦截事件回调
     *
     * @param isIntercepting
     */
    public void setIntercept(boolean isIntercepting) {
        // Shares the flag with the setRegion animation, so the end of a running animation clears a
        // value set here.
        intercepting = isIntercepting;
    }

    public void setOnAnimationListener(Callbacks.Callback2 animationListener) {
        // Notified after each setRegion: at once when nothing changes, otherwise when its
        // animation ends, unless a later setRegion superseded it.
        this.animationListener = animationListener;
    }

    /**
     * 设置矩形框点击监听
     *
     * @param clickRectListener
     */
    public void setOnClickRectListener(OnClickRectListener clickRectListener) {
        // Invoked on every ACTION_UP or ACTION_CANCEL received while not intercepting, and on a
        // down inside the box while intercepting.
        this.clickRectListener = clickRectListener;
    }

    //矩形框点击事件触发
    public interface OnClickRectListener {
        //点击矩形框需要执行的代码
        void onClick();
    }

    /**
     * 操作   ：    类型估值算法TypeEvaluator的第一步，创建估值算法实现类，实现自定义的估值算法。
     */
    public class PointEvaluator implements TypeEvaluator {

        // TypeEvaluator覆写的方法
        // 根据 当前动画的进度（fraction）、初始坐标(startValue)、结束坐标（endValue），从而计算出当前动画的坐标点
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            // Linear interpolation truncated toward zero: from (100,100) to (300,200) at fraction
            // 0.5 gives (200,150); at 0.999 x is 299.8, stored as 299, so only fraction 1 lands
            // exactly on the end.
            Point startPoint = (Point) startValue;
            Point endPoint = (Point) endValue;
            float x = startPoint.x + (endPoint.x - startPoint.x) * fraction;
            float y = startPoint.y + (endPoint.y - startPoint.y) * fraction;
            return new Point((int) x, (int) y);
        }
    }

    /**
     * 操作   ：    根据showAngle变量来先判断是否显示角度指示
     */
    public void setShowAngle(boolean showAngle) {
        this.showAngle = showAngle;
    }
}
