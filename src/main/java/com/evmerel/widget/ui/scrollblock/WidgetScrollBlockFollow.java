/*
 * A frame layout used as a scroll indicator. As scroll progress arrives it moves its follow area
 * upward by the same fraction of its free vertical space. It also recolours a pointer view, either
 * at once or through a short ARGB animation. Both child views are looked up in onFinishInflate, so
 * the view must be inflated from XML containing those ids, and onLayout recomputes the travel
 * limits after every layout pass.
 */
package com.evmerel.widget.ui.scrollblock;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evmerel.widget.ui.R;

import callback.ScrollMark;

@RemoteViews.RemoteView
public class WidgetScrollBlockFollow extends FrameLayout implements ScrollMark {
    public static final String TAG = "CustomScrollBlockFollow";

    // fractional scroll with background color animation
    public int currentColor = Color.WHITE;
    public ColorUpdateListener colorListener;
    public ValueAnimator colorAnimator;

    public ViewGroup scrollArea; // 整个跟手部分
    public View pointer; // 滑动点

    /**
     * Free vertical space for the follow area, recomputed on every layout.
     */
    public int maxTranslate = 0;
    public int pointerTravel = 0;

    public WidgetScrollBlockFollow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupAnimator();
    }

    public WidgetScrollBlockFollow(@NonNull Context context,
                                   @Nullable AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAnimator();
    }

    public WidgetScrollBlockFollow(@NonNull Context context) {
        this(context, null);
    }

    public WidgetScrollBlockFollow(@NonNull Context context,
                                   @Nullable AttributeSet attrs,
                                   int defStyleAttr,
                                   int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupAnimator();
    }

    private void setupAnimator() {
        // Starts with equal endpoints; setMarkColor supplies the real pair before each start. A
        // run lasts 100 ms.
        colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), currentColor, currentColor);
        colorListener = new ColorUpdateListener();
        colorAnimator.addUpdateListener(colorListener);
        colorAnimator.setDuration(100);
    }

    // fraction * maxTranslate === translation
    public void translateByFraction(float fraction) {
        if (scrollArea != null) {
            // Example: maxTranslate 400 and fraction 0.25 give 100, applied as -100 so the area
            // moves up. The null check skips calls made before inflation finishes.
            int translateY = Math.round(maxTranslate * fraction);
            scrollArea.setTranslationY(-translateY);
        }
    }

    // 滑动时平移跟手区域
    @Override
    public void onScrollProgress(float fraction) {
        // 滑动指针
        translateByFraction(fraction);
    }

    // 颜色改变
    @Override
    public void setMarkColor(int color, boolean animation) {
        // color不变化时避免重新设置
        if (currentColor == color) {
            // Equal colours return early, so a repeated call does not restart the animation.
            return;
        }
        if (animation) {// 动画变化
            // The animation starts from currentColor, which is the previous target, so a call made
            // during a running animation jumps from that target rather than from the colour on
            // screen.
            colorAnimator.setObjectValues(currentColor, color);
            colorAnimator.start();
        } else {
            pointer.setBackgroundColor(color);
        }
        currentColor = color;
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        scrollArea = findViewById(R.id.scroll_block_follow_area);
        pointer = findViewById(R.id.scroll_block_follow_pointer);
        // The initial colour is white, so this black is applied unless the resource equals white.
        setMarkColor(getResources().getColor(R.color.scrollblock_black, null), false);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateLayoutBounds();
    }

    private void updateLayoutBounds() {
        // Example: a 600 px layout with a 200 px follow area gives maxTranslate 400.
        maxTranslate = getHeight() - scrollArea.getHeight();
        ViewGroup.LayoutParams lp = pointer.getLayoutParams();
        int margins = 0;
        if (lp instanceof MarginLayoutParams) {
            MarginLayoutParams mlp = (MarginLayoutParams) lp;
            margins = mlp.topMargin + mlp.bottomMargin;
        }
        // Example: a 200 px area, a 40 px pointer and 10 px of vertical margins give 150; the
        // result is clamped so it never goes below 0.
        pointerTravel = Math.max(0, scrollArea.getHeight() - pointer.getHeight() - margins);
    }

    public int getBlockHeightInner() {
        return 0;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Builds a one-line debug summary of visibility, size and edges; the parent layout uses it for
     * logging.
     */
    public String getViewInfo() {
        String info = "";
        info += "{";
        info += "visiable:" + getVisibility();
        info += ";width:" + getWidth();
        info += ";height:" + getHeight();
        info += ";location:" + getLeft() + "," + getTop() + "," + getRight() + "," + getBottom();
        info += "}";
        return info;
    }

    private class ColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // Each interpolated ARGB value is pushed straight onto the pointer's background.
            Integer color = (Integer) valueAnimator.getAnimatedValue();
            pointer.setBackgroundColor(color);
        }
    }
}
