/*
 * A row of DocumentsIconLayout tabs inside tabContainer. The selected tab shows its label, so the
 * tabs after it are pushed right by selectedOffset. A tap finishes any running switch, sets each
 * icon's target translation and alpha tag, then runs a 250 ms animator that feeds the same
 * fraction to every icon. currentIndex and the listener are updated before the animation starts,
 * on the next frame. setCurrentIndex places the icons directly without animating.
 */
package com.android.notes.documents.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

import com.android.notes.R;
import com.android.notes.utils.CanvasUtils;
import com.android.notes.utils.ScreenModeUtils;

public class DocumentsTabLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * 当前选择的index
     */
    private int currentIndex;

    /**
     * 选中项占用的宽度，其后的图标据此偏移
     */
    private int selectedOffset;

    /**
     * 未选中图标之间的间距
     */
    private int tabSpacing;

    /**
     * tab container
     */
    private RelativeLayout tabContainer;

    /**
     * Null until the first tab switch; a new animator is created for every switch.
     */
    private ValueAnimator tabAnimator;

    public DocumentsTabLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public DocumentsTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public DocumentsTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public DocumentsTabLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Without attributes, the default layout is used and selectedOffset and tabSpacing stay 0, so
     * every icon sits at translation 0.
     */
    private void initView(Context context, AttributeSet attrs) {

        int tabLayoutId = R.layout.document_tab_layout;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DocumentsTabLayout);
            tabLayoutId = typedArray.getResourceId(2, R.layout.document_tab_layout);
            selectedOffset = typedArray.getDimensionPixelSize(0, 0);
            tabSpacing = typedArray.getDimensionPixelSize(1, 0);
            typedArray.recycle();
        }

        LayoutInflater.from(context).inflate(tabLayoutId, this, true);
        tabContainer = findViewById(R.id.tab_layout_container);

        // 较大的缩放等级下加大选中项的偏移
        if (CanvasUtils.getFontScale() > CanvasUtils.fontScaleLevels[4]) {
            // Replaces any offset given by an attribute, leaving more room for the selected label
            // at larger font scales.
            selectedOffset = (int) getResources().getDimension(com.android.common.widget.R.dimen.dp_55);
            // In multi-pane mode the container is widened as well.
            if (ScreenModeUtils.isMultiPaneMode()) {
                ((LayoutParams) tabContainer.getLayoutParams()).width = (int) context.getResources().getDimension(R.dimen.dp_345);
            }
        } else if (CanvasUtils.getFontScale() > CanvasUtils.fontScaleLevels[3]) {
            selectedOffset = (int) getResources().getDimension(com.android.common.widget.R.dimen.dp_54);
        }

        int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            // Every child of the container must be a DocumentsIconLayout, or this cast throws.
            // Each icon reports itself to onClick.
            DocumentsIconLayout iconLayout = (DocumentsIconLayout) tabContainer.getChildAt(i);
            iconLayout.setOnClickListener(this);
        }
    }

    private OnTabSelectListener tabSelectListener;

    /**
     * Called through postOnAnimation so the animator starts on the next animation frame.
     */
    private void startTabAnimator() {
        tabAnimator.start();
    }

    /**
     * 开始tab切换
     *
     * @param targetIndex index
     */
    private void animateToTab(int targetIndex) {
        // A cancelled animator leaves the icons wherever its last frame put them.
        cancelTabAnimator();
        tabAnimator = ValueAnimator.ofFloat(0f, 1f);
        tabAnimator.setDuration(250);
        tabAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        tabAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every icon gets every frame, including tag 3 icons, which only move and keep
                // their alpha.
                float fraction = (float) animation.getAnimatedValue();
                int tabCount = tabContainer.getChildCount();
                for (int i = 0; i < tabCount; i++) {
                    DocumentsIconLayout iconLayout = (DocumentsIconLayout) tabContainer.getChildAt(i);
                    iconLayout.setAniValue(fraction);
                }
            }
        });
        // Set before the animation runs, so a tap during the animation is compared against the new
        // index.
        currentIndex = targetIndex;
        if (tabSelectListener != null) {
            tabSelectListener.onTabSelected(targetIndex);
        }
        postOnAnimation(() -> startTabAnimator());
    }

    /**
     * 设置tab动画的参数，目的是达到点击一个icon，从未点击的icon选择状态向已选择的icon选择状态过渡，已选择的icon选择状态向未点击的icon选择状态过渡
     */
    private void setDocumentsIconAniParams(int targetIndex) {
        // Must run before animateToTab, because it reads the old currentIndex to give the
        // previously selected icon tag 2, and animateToTab then overwrites it. Example: tabSpacing
        // 40, selectedOffset 100, target 1 with the old index 0 gives targets 0, 40 and 140, and
        // tags 2, 1 and 3.
        int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            DocumentsIconLayout iconLayout = (DocumentsIconLayout) tabContainer.getChildAt(i);
            // Icons up to the target are spaced evenly; each later icon moves by selectedOffset
            // instead of one extra spacing.
            if (i <= targetIndex) {
                iconLayout.setTargetTranslateX(i * tabSpacing);
            } else {
                //既要连线靠左，又要留出显示选择文字的空间
                iconLayout.setTargetTranslateX((i - 1) * tabSpacing + selectedOffset);
            }
            if (i == targetIndex) {
                iconLayout.setAlphaAniTag(1);
            } else if (i == currentIndex) {
                iconLayout.setAlphaAniTag(2);
            } else {
                iconLayout.setAlphaAniTag(3);
            }
        }
    }

    /**
     * 取消tab切换动画
     */
    public void cancelTabAnimator() {
        // Does nothing when no switch has run yet or the last one has finished.
        if (tabAnimator != null && tabAnimator.isRunning()) {
            tabAnimator.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // v is the icon layout itself, passed on from DocumentsIconLayout. Tapping the current tab
        // does nothing.
        int targetIndex = tabContainer.indexOfChild(v);
        if (targetIndex != currentIndex) {
            if (tabAnimator != null && tabAnimator.isRunning()) {
                // end() jumps to fraction 1, so the icons settle at their previous targets and
                // setTargetTranslateX reads a finished translation as its start.
                tabAnimator.end();
            }
            setDocumentsIconAniParams(targetIndex);
            animateToTab(targetIndex);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While not clickable, this layout takes every touch, so no icon receives a tap.
        if (!isClickable()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * tab图标点击，即选择tab
     */
    public interface OnTabSelectListener {
        /**
         * 点击某个tab图标
         *
         * @param position index
         */
        void onTabSelected(int position);
    }

    /**
     * 设置当前项
     *
     * @param index index
     */
    public void setCurrentIndex(int index) {
        // Uses the same translation formula as setDocumentsIconAniParams but applies it directly.
        // It does not notify the listener.
        currentIndex = index;
        int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            DocumentsIconLayout iconLayout = (DocumentsIconLayout) tabContainer.getChildAt(i);
            if (i <= currentIndex) {
                iconLayout.setTranslationX(i * tabSpacing);
                iconLayout.setChecked(i == currentIndex);
            } else {
                //既要连线靠左，又要留出显示选择文字的空间
                iconLayout.setTranslationX((i - 1) * tabSpacing + selectedOffset);
                iconLayout.setChecked(false);
            }
        }
    }

    /**
     * The listener is called from animateToTab with the new index, before the animation plays.
     */
    public void setOnTabClickListener(OnTabSelectListener tabClickListener) {
        tabSelectListener = tabClickListener;
    }

}
