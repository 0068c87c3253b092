/*
 * Plays this screen's enter transition out of a list item: a snapshot of the item is drawn where
 * the item was, then the rounded clip around this view's children grows from the item's rectangle
 * to the whole view while the snapshot fades. On the first pre-draw it reads the item, list and
 * create-button rectangles from the hosting Activity's intent, converts them to this view's
 * coordinates and builds the paths. Animator listeners then rewrite the shared paths, colors,
 * scale and paint alpha each frame, and draw() renders from them. The Activity is told each expand
 * step's rectangle and when the expand ends.
 */
package com.android.notes.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.android.notes.R;
import com.android.notes.utils.BitmapHolder;
import com.android.notes.utils.DisplayHelper;
import com.android.notes.utils.StaticUtils;

import java.lang.ref.WeakReference;

public class EditNoteAnimationView extends RelativeLayout {
    /**
     * Clip for this view's children in draw(): the card rectangle plus any padding, with rounded
     * corners, minus the strips above the list top and below the list bottom when the card crosses
     * them.
     */
    private Path clipPath;
    /**
     * Clip for the snapshot bitmap; it is built once in updateClipPaths and computeAnimatedRect
     * does not move it, so the snapshot stays where the item was while it fades.
     */
    private Path snapshotClipPath;
    /**
     * Ring between thumbPath and clipPath, filled with edgePaint as a border around the growing
     * card.
     */
    private Path borderPath;
    /**
     * Paints both the snapshot and the create-button bitmap, so the thumb step's alpha fade
     * applies to both.
     */
    private Paint imagePaint;
    // 整个窗口宽度
    private int windowWidth = 0;
    // note_list_item缩放大小
    private float startScale = 0.95f;
    /**
     * Scale goes from 1 to startScale in the shrink step, then from startScale to endScale in the
     * expand step.
     */
    private float endScale = 1f;
    // note_list_item透明度的变化
    private float startAlpha = 1.0f;
    private float endAlpha = 1.0f;
    /**
     * screenshot and displayBitmap hold the same bitmap from BitmapHolder; only displayBitmap is
     * drawn.
     */
    private Bitmap screenshot;
    private Bitmap displayBitmap;
    // 截图的左右顶底坐标
    private RectF snapshotRect;
    // note_list_item的左右顶底坐标
    private RectF currentRect;
    // note_list_item 开始动画的left、top
    private int startLeft;
    private int startTop;
    // note_list_item 结束动画的right、bottom
    private float endRight;
    private float endBottom;
    /**
     * List top and bottom in this view's coordinates; parts of the paths beyond them are cut away
     * so nothing is drawn above or below the list at the start.
     */
    private int listViewTop;
    private int listViewBottom;
    /**
     * Create button position in this view's coordinates; set in the same step that loads
     * createBtnBitmap.
     */
    private RectF createBtnRect;
    private Bitmap createBtnBitmap;
    // note_list_item 圆角
    private int cornerRadius;
    /**
     * Radius read from resources; cornerRadius starts at it and falls toward 0 during the expand
     * step.
     */
    private int initialRadius;
    private int offset;
    /**
     * Fill color of thumbPath; faded to the transparent color in the thumb step.
     */
    private int thumbColor;
    private Paint thumbPaint;
    private Path thumbPath;
    private Paint edgePaint;
    /**
     * Color laid over the snapshot; rises from transparent to the foreground color while
     * shrinking, then falls back while fading.
     */
    private int foregroundColor;
    /**
     * Current padding around currentRect in the paths; stays 0 in the enter animation, which
     * passes excludePadding true.
     */
    private int verticalPadding;
    private int horizontalPadding;
    /**
     * Used only when computeAnimatedRect is called with excludePadding false.
     */
    private int verticalPaddingStart;
    private int horizontalPaddingStart;
    /**
     * Added outward to every edge of the rectangle computeAnimatedRect builds.
     */
    private int extraX;
    private int extraY;

    /**
     * Held weakly so the view does not keep the Activity alive; each use checks for null and skips
     * its work once the Activity is gone.
     */
    private WeakReference<Activity> activityRef;

    public EditNoteAnimationView(Context context,
                                 @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditNoteAnimationView(Context context,
                                 @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Sets up paints and empty paths, then hooks the pre-draw listener only when the context is an
     * Activity; with any other context nothing is loaded and no animation starts.
     */
    private void init(Context context) {
        clipPath = new Path();
        initialRadius = context.getResources().getDimensionPixelSize(R.dimen.notes_list_item_radius);
        cornerRadius = initialRadius;
        offset = 0;
        imagePaint = new Paint();
        imagePaint.setStyle(Paint.Style.FILL);
        imagePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        thumbPaint = new Paint();
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(context.getColor(R.color.list_item_thumb_bg));
        edgePaint = new Paint();
        edgePaint.setStyle(Paint.Style.FILL);
        edgePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        edgePaint.setColor(context.getColor(R.color.list_item_thumb_edge_bg));
        snapshotClipPath = new Path();
        // 初始情况
        thumbColor = context.getColor(R.color.list_item_thumb_bg);
        foregroundColor = context.getColor(R.color.list_item_thumb_fg);
        horizontalPadding = 0;
        verticalPadding = 0;
        thumbPath = new Path();
        borderPath = new Path();
        windowWidth = DisplayHelper.getInstance().getScreenWidth();
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
            ((Activity) context).getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    /**
     * Runs on the decor view's pre-draw, after layout, so getLocationInWindow and the
     * getLeft/getRight/getBottom bounds used later are meaningful.
     */
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (activityRef != null) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    View view = activity.getWindow().getDecorView();
                    ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                    // Removed first so the parameters are loaded and the animation started only
                    // once.
                    viewTreeObserver.removeOnPreDrawListener(this);
                    view.requestLayout();
                }
            }
            loadEnterExitParams();
            startEnterAnimation();
            // Returning true lets the current frame draw.
            return true;
        }
    };

    /**
     * Does nothing unless the intent carries the bundle; a missing rectangle array leaves the
     * matching fields unchanged, which is 0 before the first load.
     */
    private void loadEnterExitParams() {
        Bundle bundle;
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                bundle = activity.getIntent().getBundleExtra("extra_view_attrs_for_enter_exit_animation");
                if (bundle != null) {
                    int[] window = new int[2];
                    // Bundle rectangles are in window coordinates; subtracting this view's window
                    // position makes them local, e.g. an item top of 800 with this view at window
                    // y 100 gives startTop 700.
                    getLocationInWindow(window);
                    // listItemRect holds left, top, right, bottom, in that order.
                    int[] rect = bundle.getIntArray("listItemRect");
                    if (rect != null) {
                        startLeft = rect[0] - window[0];
                        startTop = rect[1] - window[1];
                        endRight = rect[2] - window[0];
                        endBottom = rect[3] - window[1];
                    }
                    // note_list_item 放大需加的padding
                    horizontalPaddingStart = (int) ((endRight - startLeft) * (1f - startScale) / 2);
                    // Half the size lost by the startScale shrink on each side, e.g. a 1000 px
                    // wide item gives (1000 × 0.05) / 2 = 25 px.
                    verticalPaddingStart = (int) ((endBottom - startTop) * (1f - startScale) / 2);
                    // If takeBitmap returns null, draw() skips the snapshot.
                    screenshot = BitmapHolder.takeBitmap();
                    displayBitmap = screenshot;
                    // listViewRect holds only the list's top and bottom.
                    rect = bundle.getIntArray("listViewRect");
                    if (rect != null) {
                        listViewTop = rect[0] - window[1];
                        listViewBottom = rect[1] - window[1];
                    }
                    rect = bundle.getIntArray("createBtnRect");
                    if (rect != null) {
                        createBtnRect = new RectF(rect[0] - window[0], rect[1] - window[1], rect[2] - window[0], rect[3] - window[1]);
                        // getInt gives 0 when the key is absent.
                        int resId = bundle.getInt("createBtnResId");
                        createBtnBitmap = StaticUtils.getBitmapFromSvg(getContext(), resId);
                    }
                    // Must follow the reads above, since it builds the paths from those
                    // rectangles.
                    updateClipPaths();
                    setAlpha(startAlpha);
                    Window win = activity.getWindow();
                    View decor = win.getDecorView();
                    decor.setAlpha(startAlpha);
                    // 缩放动画的pivot设为note_list_item的中心
                    setPivotX(startLeft + (endRight - startLeft) / 2);
                    // With the pivot at the item's center, both scale steps keep that center fixed
                    // on screen.
                    setPivotY(startTop + (endBottom - startTop) / 2);
                }
            }
        }
    }

    /**
     * Builds the starting paths from the item rectangle, clamped horizontally to this view's
     * bounds.
     */
    private void updateClipPaths() {
        int startL = startLeft < getLeft() ? getLeft() : startLeft;
        int endR = (int) endRight > getRight() ? getRight() : (int) endRight;
        int endB = (int) endBottom;
        currentRect = new RectF(startL, startTop, endR, endB);
        snapshotRect = new RectF(startL, startTop, endR, endB);
        // 裁剪区域由startLeft startTop endRight endBottom 决定
        clipPath.reset();
        // Both paddings are still 0 here, so this clip matches the item exactly.
        RectF rect = new RectF(currentRect.left - horizontalPadding, currentRect.top - verticalPadding, currentRect.right + horizontalPadding, currentRect.bottom + verticalPadding);
        clipPath.addRoundRect(rect, initialRadius, initialRadius, Path.Direction.CW);
        snapshotClipPath.reset();
        snapshotClipPath.addRoundRect(snapshotRect, initialRadius, initialRadius, Path.Direction.CW);
        thumbPath.reset();
        int padding = 4;
        // thumbPath reaches 4 px past the clip, plus 26 px horizontally and 10 px vertically, e.g.
        // a 100 × 50 item gives a 160 × 78 background.
        RectF thumbRect = new RectF(currentRect.left - horizontalPadding - padding,
                currentRect.top - verticalPadding - padding, currentRect.right + horizontalPadding + padding,
                currentRect.bottom + verticalPadding + padding);
        RectF rectF = new RectF(thumbRect.left - 26f, thumbRect.top - 10f,
                thumbRect.right + 26f, thumbRect.bottom + 10f);
        thumbPath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
        // When the item starts at or above the list top, the strip above the list is cut from all
        // three paths.
        if (startTop <= listViewTop) {
            RectF topClipRect = new RectF(0, 0, windowWidth, listViewTop);
            Path clipPath = new Path();
            clipPath.addRect(topClipRect, Path.Direction.CW);
            this.clipPath.op(clipPath, Path.Op.DIFFERENCE);
            snapshotClipPath.op(clipPath, Path.Op.DIFFERENCE);
            thumbPath.op(clipPath, Path.Op.DIFFERENCE);
        }
        // Same cut for an item reaching the list bottom; the strip runs from the list bottom to
        // this view's bottom.
        if (endB >= listViewBottom) {
            RectF topClipRect = new RectF(0, listViewBottom, windowWidth, getBottom());
            Path clipPath = new Path();
            clipPath.addRect(topClipRect, Path.Direction.CW);
            this.clipPath.op(clipPath, Path.Op.DIFFERENCE);
            snapshotClipPath.op(clipPath, Path.Op.DIFFERENCE);
            thumbPath.op(clipPath, Path.Op.DIFFERENCE);
        }
        borderPath.reset();
        borderPath.addPath(thumbPath);
        // Subtracting the clip leaves only the ring outside the card, so the border never covers
        // the content.
        borderPath.op(this.clipPath, Path.Op.DIFFERENCE);
    }

    /**
     * Builds and starts the three animators; each listener writes shared fields and calls
     * invalidate() so draw() repaints from them.
     */
    private void startEnterAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Animators run linearly; each listener applies its own PathInterpolator to the fraction.
        ValueAnimator scaleAnimation = ValueAnimator.ofFloat(0, 1f).setDuration(200);
        TimeInterpolator interpolator0 = new LinearInterpolator();
        scaleAnimation.setInterpolator(interpolator0);
        scaleAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            TimeInterpolator timeInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);
            ArgbEvaluator argbEvaluator = new ArgbEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                fraction = timeInterpolator.getInterpolation(fraction);
                // Shrinks from endScale toward startScale, e.g. an eased fraction 0.5 gives 1 −
                // 0.05 × 0.5 = 0.975.
                float scale = endScale - (endScale - startScale) * fraction;
                setScaleX(scale);
                setScaleY(scale);
                int startColor = getContext().getColor(R.color.list_item_thumb_bg_transparent);
                int endColor = getContext().getColor(R.color.list_item_thumb_fg);
                foregroundColor = (Integer) argbEvaluator.evaluate(fraction, startColor, endColor);
                invalidate();
            }
        });
        ValueAnimator thumbAnimation = ValueAnimator.ofFloat(0, 1f).setDuration(250);
        TimeInterpolator interpolator1 = new LinearInterpolator();
        thumbAnimation.setInterpolator(interpolator1);
        thumbAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            TimeInterpolator timeInterpolator = new PathInterpolator(0.25f, 0.55f, 0.3f, 1f);
            ArgbEvaluator argbEvaluator = new ArgbEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                fraction = timeInterpolator.getInterpolation(fraction);
                // Snapshot and create button go from opaque (255) to clear (0).
                imagePaint.setAlpha((int) (255 * (1f - fraction)));
                // 从list_item_thumb_fg开始
                int startColor = getContext().getColor(R.color.list_item_thumb_fg);
                // 渐变为list_item_thumb_bg_transparent
                int endColor = getContext().getColor(R.color.list_item_thumb_bg_transparent);
                // Writes both fields, so the snapshot overlay and the thumb background share one
                // fading color.
                foregroundColor = thumbColor = (Integer) argbEvaluator.evaluate(fraction, startColor, endColor);
                // Uses the raw fraction: after 30% of 250 ms, about 75 ms, the border vanishes at
                // once instead of fading.
                if (animation.getAnimatedFraction() > 0.3f) {
                    edgePaint.setAlpha(0);
                }
                invalidate();
            }
        });
        ValueAnimator rectAnimation = ValueAnimator.ofFloat(0, 1f).setDuration(433);
        TimeInterpolator interpolator2 = new LinearInterpolator();
        rectAnimation.setInterpolator(interpolator2);
        rectAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            PathInterpolator interpolator = new PathInterpolator(0.15f, 0.25f, 0.15f, 1f);
            PathInterpolator cornerRadiusInterpolator = new PathInterpolator(0.5f, 0f, 1, 0f);
            PathInterpolator scaleInterpolator = new PathInterpolator(0.25f, 0.55f, 0.3f, 1f);
            PathInterpolator offsetInterpolator = new PathInterpolator(0.25f, 0.55f, 0.3f, 1f);

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // Corner radius, rectangle and scale each use their own curve on the same linear
                // fraction.
                updateCornerRadius(cornerRadiusInterpolator.getInterpolation(fraction));
                computeAnimatedRect(interpolator.getInterpolation(fraction), true);
                applyScale(scaleInterpolator.getInterpolation(fraction));
                invalidate();
                // Progress goes only to an Activity that implements AnimationEndListener; unlike
                // finishAnimation, a missing interface is skipped here.
                if (activityRef != null) {
                    Activity activity = activityRef.get();
                    if (activity != null) {
                        if (activity instanceof AnimationEndListener) {
                            ((AnimationEndListener) activity).onAnimationProgress(currentRect);
                        }
                    }
                }
            }
        });
        // Cancel and end both finish, so the Activity is notified even if the set is cancelled.
        rectAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                finishAnimation();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finishAnimation();
            }
        });
        // 先缩小，再同时淡出缩略图、放大并改变圆角
        animatorSet.play(scaleAnimation).before(thumbAnimation);
        // thumbAnimation already waits for scaleAnimation, so rectAnimation starts with it and the
        // whole set runs 200 + 433 = 633 ms.
        animatorSet.playTogether(thumbAnimation, rectAnimation);
        animatorSet.start();
    }

    /**
     * Clears the background, then notifies the Activity; throws if the Activity does not implement
     * AnimationEndListener, and does nothing if it has been collected.
     */
    private void finishAnimation() {
        setBackground(null);
        Activity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        }
        if (activity != null) {
            if (activity instanceof AnimationEndListener) {
                ((AnimationEndListener) activity).onEnterAnimationEnd();
            } else {
                throw new RuntimeException("activity " + activity + " must be a instanceof OnAnimationEndListener");
            }
        }
    }

    private void applyScale(float fraction) {
        // Grows from startScale back to endScale, e.g. fraction 0.5 gives 0.95 + 0.05 × 0.5 =
        // 0.975.
        float scale = startScale + (endScale - startScale) * fraction;
        setScaleX(scale);
        setScaleY(scale);
    }

    private void updateCornerRadius(float fraction) {
        // Rounds to nearest: initialRadius 24 and fraction 0.25 give (int)(18 + 0.5) = 18;
        // fraction 1 gives square corners.
        cornerRadius = (int) (initialRadius * (1.0f - fraction) + 0.5f);
    }

    /**
     * Moves the rectangle from the item toward the view's full bounds and rebuilds clipPath,
     * thumbPath and borderPath at the current cornerRadius. Left and top head to 0, right and
     * bottom to getRight() and getBottom(), with left and right clamped to getLeft() and
     * getRight(). Returns the new rectangle.
     */
    public RectF computeAnimatedRect(float fraction, boolean excludePadding) {
        if (excludePadding) {
            horizontalPadding = 0;
            verticalPadding = 0;
        } else {
            horizontalPadding = horizontalPaddingStart;
            verticalPadding = verticalPaddingStart;
        }
        // E.g. startLeft 40 at fraction 0.5 gives left 20, raised to getLeft() if lower.
        int left = (int) (startLeft * (1 - fraction) - extraX);
        if (left < getLeft()) {
            left = getLeft();
        }
        int top = (int) (startTop * (1 - fraction) - extraY);
        int right = (int) (endRight + (getRight() - endRight) * fraction + extraX);
        if (right > getRight()) {
            right = getRight();
        }
        int bottom = (int) (endBottom + (getBottom() - endBottom) * fraction + extraY);
        currentRect = new RectF(left, top, right, bottom);
        clipPath.reset();
        RectF rect = new RectF(currentRect.left - horizontalPadding, currentRect.top - verticalPadding, currentRect.right + horizontalPadding, currentRect.bottom + verticalPadding);
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        thumbPath.reset();
        int padding = 4;
        RectF thumbRect = new RectF(currentRect.left - horizontalPadding - padding,
                currentRect.top - verticalPadding - padding, currentRect.right + horizontalPadding + padding,
                currentRect.bottom + verticalPadding + padding);
        RectF rectF = new RectF(thumbRect.left - 26f, thumbRect.top - 10f,
                thumbRect.right + 26f, thumbRect.bottom + 10f);
        thumbPath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
        // The list's cut lines open at the same rate, e.g. listViewTop 200 at fraction 0.5 gives
        // 100; at fraction 1 they reach 0 and getBottom(), so nothing is cut.
        float clipTop = listViewTop * (1 - fraction);
        float clipBottom = listViewBottom + (getBottom() - listViewBottom) * fraction;
        // Cuts only while the card still reaches past the moving line.
        if (currentRect.top <= clipTop) {
            RectF topClipRectF = new RectF(0, 0, windowWidth, clipTop);
            Path clipPath = new Path();
            clipPath.addRect(topClipRectF, Path.Direction.CW);
            this.clipPath.op(clipPath, Path.Op.DIFFERENCE);
            thumbPath.op(clipPath, Path.Op.DIFFERENCE);
        }
        if (currentRect.bottom >= clipBottom) {
            RectF topClipRectF = new RectF(0, clipBottom, windowWidth, getBottom());
            Path clipPath = new Path();
            clipPath.addRect(topClipRectF, Path.Direction.CW);
            this.clipPath.op(clipPath, Path.Op.DIFFERENCE);
            thumbPath.op(clipPath, Path.Op.DIFFERENCE);
        }
        borderPath.reset();
        borderPath.addPath(thumbPath);
        borderPath.op(this.clipPath, Path.Op.DIFFERENCE);
        // Each call assigns a new RectF, so a rectangle returned earlier is not changed by later
        // calls.
        return currentRect;
    }

    /**
     * Draws in layers: children clipped to the card, then the thumb background and border around
     * it, then the fading snapshot with its color overlay, then the create button.
     */
    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // An empty clipPath, as before any parameters load, leaves children unclipped.
        if (!clipPath.isEmpty()) {
            canvas.clipPath(clipPath);
        }
        super.draw(canvas);
        canvas.restore();
        // 列表item头卡背景
        if (!thumbPath.isEmpty()) {
            this.thumbPaint.setColor(thumbColor);
            canvas.drawPath(thumbPath, this.thumbPaint);
            // borderPath is drawn only when thumbPath has content.
            canvas.drawPath(borderPath, edgePaint);
        }
        canvas.save();
        if (!snapshotClipPath.isEmpty() && displayBitmap != null) {
            canvas.clipPath(snapshotClipPath);
            // Drawn at its own size with its top-left at snapshotRect's top-left, where the item
            // was.
            canvas.drawBitmap(displayBitmap, snapshotRect.left, snapshotRect.top, imagePaint);
            // 叠加前景色
            canvas.drawColor(foregroundColor);
        }
        canvas.restore();
        // 创建按钮
        if (createBtnBitmap != null) {
            if (!thumbPath.isEmpty()) {
                // Keeps the button inside the card's background shape.
                canvas.clipPath(thumbPath);
            }
            // createBtnRect is set whenever createBtnBitmap is, so it is non-null here.
            canvas.drawBitmap(createBtnBitmap, createBtnRect.left, createBtnRect.top, imagePaint);
        }
    }

    /**
     * 动画状态的回调
     */
    public interface AnimationEndListener {

        /**
         * Called when the expand step ends or is cancelled; a host Activity that lacks this
         * interface makes finishAnimation throw.
         */
        void onEnterAnimationEnd();

        /**
         * Receives the card rectangle, in this view's coordinates, on every expand frame.
         */
        void onAnimationProgress(RectF rectF);
    }

}
