/*
 * Lays out label views in one horizontal row and animates how they overlap, how tall the row is,
 * how labels leave, and a shake. Each label after the first is shifted by offsetX, so at rest
 * neighbours overlap by revealWidth. A long click reveals the labels by animating offsetX open and
 * tells the registered listener and each child LabelStateListener to expand. animateCollapse and
 * removeLabel close the row again. Animator callbacks write offsetX, removingIndex, removingOffset
 * and currentHeight, onMeasure and onLayout read them, and each write calls requestLayout so the
 * row reflows on every frame.
 */
package com.android.notes.widget.label;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.android.notes.R;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.StatisticsUtils;

public class NoteLabelLayout extends ViewGroup {
    private static final String TAG = "NoteLabelLayout";
    /**
     * Minimum height of the row, taken from NoteLabelView.getLabelWidth; onMeasure never reports a
     * height below it.
     */
    private int collapsedHeight;
    private int expandedHeight;
    /**
     * Height driven by startHeightAnimation and resetLabels; onMeasure uses the larger of this and
     * collapsedHeight.
     */
    private int currentHeight;
    private int labelSpacing;
    private int revealWidth;
    /**
     * Horizontal shift added before each visible child after the first. It starts at -revealWidth
     * so neighbours overlap, and a reveal raises it by labelSpacing + revealWidth.
     */
    private int offsetX;
    /**
     * True while the labels are revealed; it stops a second reveal from starting and makes
     * animateCollapse a no-op when already closed.
     */
    private boolean revealed = false;
    private NoteLabelView firstLabel;
    private NoteLabelView secondLabel;
    /**
     * The last height animators started, kept so the opposite direction can cancel them and so
     * isHeightAnimating and getTargetOffset can read progress.
     */
    private ValueAnimator expandAnimator;
    private ValueAnimator foldAnimator;

    /**
     * Child index of the label being removed, and how far left the row from that label on is
     * pulled; -1 in either means no removal shift is applied.
     */
    private int removingIndex = -1;
    private int removingOffset = -1;

    private LabelStateListener listener;
    private boolean selectMode = false;
    private AnimatorSet shakeAnimatorSet;

    public NoteLabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NoteLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 获取XML中定义的属性:标签间距和滑动区域宽度
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NoteLabelLayout);
        // The defaults 4 and 20 are pixel values used when the attributes are absent.
        labelSpacing = typedArray.getDimensionPixelSize(0, 4);
        revealWidth = typedArray.getDimensionPixelSize(1, 20);
        typedArray.recycle();
        // 添加两个标签视图
        firstLabel = new NoteLabelView(mContext);
        addView(firstLabel);
        secondLabel = new NoteLabelView(mContext);
        addView(secondLabel);
        // 收起高度与展开高度
        collapsedHeight = (int) NoteLabelView.getLabelWidth(context);
        expandedHeight = (int) (getResources().getDimension(2131166355) +
                getResources().getDimension(2131166356));
        // Start closed: with offsetX = -revealWidth, each later label overlaps the previous one by
        // revealWidth pixels.
        offsetX = -revealWidth;
        setOnLongClickListener(this::onLabelLongClick);
    }

    /**
     * Scans from index 0 for a VISIBLE child and returns -1 when every child is INVISIBLE or GONE.
     * onMeasure and onLayout start from this index, so leading hidden children add no width and
     * receive no offsetX.
     */
    private int getFirstVisibleChildIndex() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Mirror of getFirstVisibleChildIndex, scanning from the end; removeLabel and addLabel use it
     * to tell whether a view is the tail of the row.
     */
    private int getLastVisibleChildIndex() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getVisibility() == VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Cancels only a running animator; a null or finished one is left alone.
     */
    private void cancelAnimator(ValueAnimator animator) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * First VISIBLE child at or after start. onLayout uses it to pick the child where the removal
     * shift begins, which is the removing label itself while that label is still visible.
     */
    private int findVisibleChildFrom(int start) {
        for (int i = start; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Ignored in select mode, and returns false without consuming the click when already revealed.
     * Otherwise it marks the row revealed, notifies the listener and every non-GONE child that
     * implements LabelStateListener, and animates offsetX open. The start value is captured so
     * each frame sets offsetX = start + value; with the defaults, -20 plus 0..24 ends at 4,
     * leaving a labelSpacing gap between labels.
     */
    private boolean onLabelLongClick(View view) {
        if (selectMode) {
            return false;
        }

        StatisticsUtils.report("040|67|6|11", true);
        if (revealed) {
            return false;
        }
        revealed = true;
        if (listener != null) {
            listener.expand();
        }
        int start = offsetX;
        ValueAnimator animator = ValueAnimator.ofInt(0, labelSpacing + revealWidth);
        animator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1));
        animator.addUpdateListener(animation -> updateOffsetGrow(start, animation));
        animator.setDuration(317);
        animator.start();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && child instanceof LabelStateListener) {
                ((LabelStateListener)child).expand();
            }
        }
        return true;
    }

    /**
     * Sets offsetX relative to the value captured when the animation began, so each frame replaces
     * the shift instead of adding to it; updateOffsetGrow does the same in the other direction.
     */
    private void updateOffsetShrink(int start, ValueAnimator animation) {
        offsetX = start - (int)animation.getAnimatedValue();
        requestLayout();
    }

    private void updateOffsetGrow(int start, ValueAnimator animation) {
        offsetX = start + (int)animation.getAnimatedValue();
        requestLayout();
    }

    private void updateRemovingOffset(ValueAnimator animation) {
        removingOffset = (int) animation.getAnimatedValue();
        requestLayout();
    }

    private void updateCurrentHeight(ValueAnimator animation) {
        currentHeight = (int) animation.getAnimatedValue();
        requestLayout();
    }

    /**
     * Grows the view from zero scale over 317 ms while alpha fades in linearly over 250 ms, so the
     * view is fully opaque before it reaches full size.
     */
    private void animateViewIn(View view) {
        // 组合动画
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f))
                .with(ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f));
        animatorSet.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1));
        animatorSet.setDuration(317);
        animatorSet.start();
        //透明度动画
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.setDuration(250);
        alphaAnimator.start();
    }

    /**
     * Clears revealed and tells each non-GONE LabelStateListener child to collapse. offsetX is
     * left unchanged, so callers that also need the row closed reset or animate it themselves.
     */
    public void collapseChildren() {
        LogUtils.d(TAG, "childCollapse() called");
        revealed = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && child instanceof LabelStateListener) {
                ((LabelStateListener)child).collapse();
            }
        }
    }

    // 获取可见子View索引
    public int indexOfVisibleChild(View child) {
        // Counts the VISIBLE children that come before child; the child's own visibility is not
        // checked, and -1 means it is not a child of this layout. For example, children [visible,
        // GONE, target] give 1.
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c == child) {
                return index;
            }
            if (c.getVisibility() == VISIBLE) {
                index++;
            }
        }
        return -1;
    }

    /**
     * Does nothing unless revealed. It animates offsetX down by revealWidth + labelSpacing from
     * its current value over 433 ms, the reverse of the long-click reveal, and collapses the
     * children at the start rather than at the end.
     */
    public void animateCollapse() {
        if (!revealed) {
            return;
        }
        int start = offsetX;
        ValueAnimator animator = ValueAnimator.ofInt(0, revealWidth + labelSpacing);
        animator.addUpdateListener(animation -> updateOffsetShrink(start, animation));
        animator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1));
        animator.setDuration(433);
        animator.start();
        collapseChildren();
    }

    // 设置为展开所需的最小高度
    public void setHeightToExpanded() {
        currentHeight = expandedHeight;
    }

    // 收起高度动画是否正在运行
    public boolean isHeightAnimating() {
        return foldAnimator != null && foldAnimator.isRunning();
    }

    // 安卓中Label排列是靠左从小到大
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Places children left to right from the left padding, top-aligned at their measured size;
        // when no child is visible nothing is laid out.
        int index = getFirstVisibleChildIndex();
        if (index == -1) {
            return;
        }
        int childCount = getChildCount();
        // 可能有padding
        int offset = getPaddingLeft();
        int removingPos = -1;
        if (removingIndex != -1) {
            removingPos = findVisibleChildFrom(removingIndex);
        }
        for (int i = index; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childMeasuredWidth = child.getMeasuredWidth();
            int childMeasuredHeight = child.getMeasuredHeight();
            // 如果有正在移除的标签
            if (removingIndex != -1 && removingOffset != -1 && removingPos == i) {
                // Because offset carries forward, this also moves every later child: with
                // removingOffset 40, the removing label and all labels after it sit 40 px further
                // left.
                offset -= removingOffset;
            }
            // Only the gaps between labels get offsetX, so the first label stays at the padding
            // edge.
            if (i != index) {
                offset += offsetX;
            }
            child.layout(offset, 0, offset + childMeasuredWidth, childMeasuredHeight);
            offset += childMeasuredWidth;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width starts at the left padding only; right padding is not added.
        int width = getPaddingLeft();
        int height = collapsedHeight;
        int index = getFirstVisibleChildIndex();
        // With no visible child, the width is just the padding and the height still follows
        // currentHeight, so a fold animation can run after the last label is hidden.
        if (index == -1) {
            height = Math.max(height, currentHeight);
            int widthMeasure = resolveSize(width, widthMeasureSpec);
            int heightMeasure = resolveSize(height, heightMeasureSpec);
            setMeasuredDimension(widthMeasure, heightMeasure);
            return;
        }
        for (int i = index; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // 第一个可见标签，不用偏移
            if (i != index) {
                // Each later child adds its width plus offsetX; for example, two 60 px labels with
                // offsetX -20 and no padding measure 60 - 20 + 60 = 100 px.
                width += offsetX;
            }
            width += child.getMeasuredWidth();
            // 高度取当前高度与收起高度的最大值
            height = Math.max(height, currentHeight);
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    public NoteLabelView getFirstLabel() {
        return firstLabel;
    }

    public NoteLabelView getSecondLabel() {
        return secondLabel;
    }

    /**
     * While folding, returns how far the animated height still is above collapsedHeight; otherwise
     * 0, including during an expand.
     */
    public int getTargetOffset() {
        if (foldAnimator != null && foldAnimator.isRunning()) {
            return (int)foldAnimator.getAnimatedValue() - collapsedHeight;
        }
        return 0;
    }

    public int getVisibleChildCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                count++;
            }
        }
        return count;
    }

    /**
     * Animates currentHeight between collapsedHeight and expandedHeight over 450 ms, after
     * cancelling the opposite animator so two animators never write currentHeight at once. A fold
     * starts from the lower of expandedHeight and currentHeight, and an expand from the higher of
     * currentHeight and collapsedHeight, so an interrupted animation continues from its current
     * height when that height is in range.
     */
    public void startHeightAnimation(boolean isFold) {
        LogUtils.d(TAG, "startExpandOrFoldHeightAnim() called with: isFold = [" + isFold + "]");
        ValueAnimator animator;
        if (isFold) {
            cancelAnimator(expandAnimator);
            animator = ValueAnimator.ofInt(Math.min(expandedHeight, currentHeight), collapsedHeight);
            foldAnimator = animator;
        } else {
            cancelAnimator(foldAnimator);
            animator = ValueAnimator.ofInt(Math.max(currentHeight, collapsedHeight), expandedHeight);
            expandAnimator = animator;
        }
        animator.addUpdateListener(animation -> updateCurrentHeight(animation));
        animator.setDuration(450);
        animator.setInterpolator(new PathInterpolator(0.34f, 0.24f, 0.23f, 1));
        animator.start();
    }

    // 恢复收起状态并隐藏删除图标
    public void resetLabels() {
        // Snaps state without animation: height 0 when no child is visible, otherwise
        // expandedHeight, and offsetX back to closed. The delete icons of NoteLabelView children
        // are hidden directly, without their collapse animation.
        if (getFirstVisibleChildIndex() == -1) {
            currentHeight = 0;
        } else {
            currentHeight = expandedHeight;
        }
        offsetX = -revealWidth;
        revealed = false;
        requestLayout();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof NoteLabelView) {
                NoteLabelView labelView = (NoteLabelView) child;
                labelView.getDeleteImage().setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Animates view out. With remove true the view is detached at the end; with false its scale
     * and alpha are restored and it is set GONE, so addLabel can show it again.
     */
    public void removeLabel(final View view, final boolean remove) {
        AnimatorSet animatorSet = new AnimatorSet();
        // End-of-removal cleanup: clears the removal shift, then detaches or hides the view. It is
        // attached to exactly one animator, whichever one marks the end of this removal.
        AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removingIndex = -1;
                removingOffset = -1;
                if (remove) {
                    removeView(view);
                } else {
                    // 恢复初始状态
                    view.setScaleX(1f);
                    view.setScaleY(1f);
                    view.setAlpha(1f);
                    view.setVisibility(GONE);
                }
            }
        };
        // The tail label or the only label has nothing after it to slide, so the scale set alone
        // marks the end of the removal.
        boolean end = indexOfChild(view) == getLastVisibleChildIndex() || getVisibleChildCount() == 1;
        if (end) {
            animatorSet.addListener(animatorListenerAdapter);
        }
        if (getVisibleChildCount() == 1) {
            // 这里只剩下最后一个标签,还要触发高度的动画
            startHeightAnimation(true);
            //缩放与透明度动画
            animatorSet.play(ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f))
                    .with(ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f))
                    .with(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
            animatorSet.setDuration(300);
        } else {
            // With several labels visible, the label shrinks over 433 ms while alpha fades
            // linearly over 250 ms to 0.01 instead of 0.
            animatorSet.play(ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f))
                    .with(ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f));
            animatorSet.setDuration(433);
            animatorSet.setInterpolator(new PathInterpolator(0.25f, 0.05f, 0.25f, 1));
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.01f);
            alphaAnimator.setInterpolator(new LinearInterpolator());
            alphaAnimator.setDuration(250);
            alphaAnimator.start();
        }
        animatorSet.start();
        // For the tail, the children collapse and offsetX is set to the closed value immediately,
        // with no offset animation.
        if (end) {
            collapseChildren();
            offsetX = -revealWidth;
        } else {
            // Otherwise the labels from this one on slide left by its width minus revealWidth; a
            // 60 px label with revealWidth 20 pulls them 40 px. Meanwhile the row collapses
            // through the listener and animateCollapse, and this animator carries the cleanup.
            removingIndex = indexOfChild(view);
            ValueAnimator animator = ValueAnimator.ofInt(0, view.getWidth() - revealWidth);
            animator.addUpdateListener(animation -> updateRemovingOffset(animation));
            animator.addListener(animatorListenerAdapter);
            animator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1));
            animator.setDuration(433);
            animator.start();
            if (listener != null) {
                listener.collapse();
            }
            animateCollapse();
        }
    }

    /**
     * Makes this layout visible if needed, then moves view to the end of the child list when it is
     * not already the last visible child, so new labels appear on the right. When nothing is
     * visible the view keeps its position. With anim true the grow-in animation plays.
     */
    public void addLabel(View view, boolean anim) {
        // 生成后隐藏的,需显示
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        int lastVisibleIndex = getLastVisibleChildIndex();
        if (indexOfChild(view) != lastVisibleIndex && lastVisibleIndex != -1) {
            // 移到末尾
            removeView(view);
            addView(view);
        }
        view.setVisibility(VISIBLE);

        if (anim) {
            animateViewIn(view);
        }
    }

    public void setOnLabelStateChangeListener(LabelStateListener listener) {
        this.listener = listener;
    }

    /**
     * While true, long clicks do not reveal the labels.
     */
    public void setSelectMode(boolean selectable) {
        this.selectMode = selectable;
    }

    // 整体左右抖动
    public void startShakeAnimation() {
        // Built on the first call and reused afterwards; a call during a running shake cancels it
        // and restarts from the beginning.
        if (shakeAnimatorSet == null) {
            int FIRST = DisplayUtils.dpToPx(6f);
            int SECOND = DisplayUtils.dpToPx(3f);
            int THIRD = DisplayUtils.dpToPx(2f);
            int FORTH = DisplayUtils.dpToPx(1f);

            //产生晃动的关键帧动画
            ObjectAnimator shakeAnimator1 = ObjectAnimator.ofFloat(this, "translationX", 0, -FIRST);
            shakeAnimator1.setInterpolator(new PathInterpolator(0.13f, 0.04f, 0.6f, 0.98f));
            shakeAnimator1.setDuration(83);

            ObjectAnimator shakeAnimator2 = ObjectAnimator.ofFloat(this, "translationX", -FIRST, FIRST);
            shakeAnimator2.setInterpolator(new PathInterpolator(0.46f, -0.01f, 0.74f, 0.95f));
            shakeAnimator2.setDuration(133);

            ObjectAnimator shakeAnimator3 = ObjectAnimator.ofFloat(this, "translationX", FIRST, -SECOND);
            shakeAnimator3.setInterpolator(new PathInterpolator(0.38f, 0.0f, 0.52f, 1f));
            shakeAnimator3.setDuration(133);

            ObjectAnimator shakeAnimator4 = ObjectAnimator.ofFloat(this, "translationX", -SECOND, THIRD);
            shakeAnimator4.setInterpolator(new PathInterpolator(0.29f, 0.0f, 0.62f, 1.0f));
            shakeAnimator4.setDuration(117);

            ObjectAnimator shakeAnimator5 = ObjectAnimator.ofFloat(this, "translationX", THIRD, -FORTH);
            shakeAnimator5.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.54f, 1f));
            shakeAnimator5.setDuration(133);

            ObjectAnimator shakeAnimator6 = ObjectAnimator.ofFloat(this, "translationX", -FORTH, 0);
            shakeAnimator6.setInterpolator(new PathInterpolator(0.28f, 0.0f, 0.67f, 1f));
            shakeAnimator6.setDuration(117);

            ObjectAnimator shakeAnimator7 = ObjectAnimator.ofFloat(this, "translationX", 0, -FORTH);
            shakeAnimator7.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.57f, 1f));
            shakeAnimator7.setDuration(133);

            ObjectAnimator shakeAnimator8 = ObjectAnimator.ofFloat(this, "translationX", -FORTH, 0);
            shakeAnimator8.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.64f, 1f));
            shakeAnimator8.setDuration(117);

            // Chains the eight steps one after another, 83 + 133 + 133 + 117 + 133 + 117 + 133 +
            // 117 = 966 ms in total, swinging out to 6 dp and settling through 3, 2 and 1 dp back
            // to 0.
            shakeAnimatorSet = new AnimatorSet();
            shakeAnimatorSet.play(shakeAnimator1).before(shakeAnimator2);
            shakeAnimatorSet.play(shakeAnimator2).before(shakeAnimator3);
            shakeAnimatorSet.play(shakeAnimator3).before(shakeAnimator4);
            shakeAnimatorSet.play(shakeAnimator4).before(shakeAnimator5);
            shakeAnimatorSet.play(shakeAnimator5).before(shakeAnimator6);
            shakeAnimatorSet.play(shakeAnimator6).before(shakeAnimator7);
            shakeAnimatorSet.play(shakeAnimator7).before(shakeAnimator8);
        } else if (shakeAnimatorSet.isRunning()) {
            shakeAnimatorSet.cancel();
        }
        shakeAnimatorSet.start();
    }

    /**
     * Reveal-state callbacks: onLabelLongClick calls expand when revealing, and removeLabel calls
     * collapse when it closes the row around a middle label.
     */
    public interface LabelStateListener {
        void expand();

        void collapse();
    }
}
