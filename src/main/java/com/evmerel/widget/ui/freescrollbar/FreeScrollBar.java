/*
 * Draws a scroll track and thumb for one axis of a linked XYScrollView and fades itself out after
 * a short idle period. The constructor reads the orientation attribute and picks the matching
 * drawables. setScrollView must supply the scroll view before showIfScrollable or
 * onScrollPositionChanged, which both feed updateThumb. updateThumb sizes and positions the thumb
 * from the scroll view's size, content size and scroll offset, stores the result in the thumb
 * fields that onDraw reads, then calls showScrollBar. showScrollBar shares fadeAnimator with the
 * two posted runnables: it ends any running fade, optionally posts a fade-in, and reposts the hide
 * so it fires only after scrolling pauses.
 */
package com.evmerel.widget.ui.freescrollbar;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.evmerel.widget.common.util.VivoLog;
import com.evmerel.widget.ui.R;

import color.ColorUtils;

/**
 * 该类表示一个独立的滑动条组件，包括水平和垂直两种模式.
 *
 */
@RemoteViews.RemoteView
public class FreeScrollBar extends View {
    public static final String TAG = "FreeScrollBar";
    /**
     * Values for the scrollBarOrientation attribute; onDraw, initDrawables and updateThumb treat
     * any value other than ORIENTATION_VERTICAL as horizontal.
     */
    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;
    // 滚动条自动消失的延时时间.
    public static final int HIDE_DELAY_MS = 1000;
    // 滚动条淡出动画的耗时
    public static final int FADE_OUT_DURATION = 200;
    // 滚动条淡入动画的耗时
    public static final int FADE_IN_DURATION = 200;

    // 滚动条的滚动方向
    public int orientation = ORIENTATION_VERTICAL;
    // 滚动条滑块绘制的偏移位置
    public int thumbOffsetX;
    /**
     * Thumb start along the track, set only by updateThumb. After clamping it may be negative,
     * which leaves part of the thumb off the start of the track.
     */
    public int thumbOffsetY;
    // 滚动条滑块宽高
    public int thumbHeight;
    /**
     * Thumb length along each axis. In vertical mode the thumb fills the bar's width and
     * thumbWidth is not read; in horizontal mode the same holds for thumbHeight.
     */
    public int thumbWidth;
    // 滚动条滑块最小长度
    public int thumbMinLength = 0;
    // 滚动条滑块图片
    public Drawable thumbDrawable;
    // 滚动条通道图片
    public Drawable trackDrawable;
    // FreeScrollBar所控制的滑动组件
    public XYScrollView scrollView;

    // 滚动条淡入淡出动画
    public ObjectAnimator fadeAnimator;

    // 滚动条该View的宽度
    public int viewWidth;
    // 滚动条该View的高度
    public int viewHeight;

    // 自动消失任务
    public Runnable hideRunnable = new Runnable() {
        // Fades from whatever alpha the bar has now, so a partly faded-in bar goes down without a
        // jump; the animator is kept in fadeAnimator so the next showScrollBar can stop it.
        @Override
        public void run() {
            // 执行淡出动画
            fadeAnimator = ObjectAnimator.ofFloat(FreeScrollBar.this, "alpha",
                    new float[] {FreeScrollBar.this.getAlpha(), 0f}).setDuration(FADE_OUT_DURATION);
            fadeAnimator.start();
        }
    };
    // 滚动条淡入任务
    public Runnable showRunnable = new Runnable() {
        // Fades up from the current alpha to fully opaque over FADE_IN_DURATION, keeping the
        // animator in fadeAnimator like the hide task.
        @Override
        public void run() {
            // 执行淡入动画
            fadeAnimator = ObjectAnimator.ofFloat(FreeScrollBar.this, "alpha",
                    new float[] {FreeScrollBar.this.getAlpha(), 1f}).setDuration(FADE_IN_DURATION);
            fadeAnimator.start();
        }
    };

    public FreeScrollBar(Context context) {
        this(context, null, 0, 0);
    }

    public FreeScrollBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public FreeScrollBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All shorter constructors land here. Orientation must be read before initDrawables because
     * the drawable choice depends on it; if reading fails the vertical default stays, and the
     * array is still recycled.
     */
    public FreeScrollBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.ScrollBarAttrs, defStyleAttr, defStyleRes);
        try {
            orientation = typedArray.getInteger(R.styleable.ScrollBarAttrs_scrollBarOrientation,
                    ORIENTATION_VERTICAL);
        } catch (Exception e) {
            VivoLog.w(TAG, "TypedArray exception " + e.getMessage());
        } finally {
            typedArray.recycle();
            VivoLog.d(TAG, "scrollBarOrientation = " + orientation);
        }
        initDrawables();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Caches the measured size for onDraw, where these fields give the cross-axis extent of
        // the track and thumb.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = getMeasuredWidth();
        this.viewHeight = getMeasuredHeight();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 滚动条滑块的位置和宽高通过onScrollPositionChanged方法来计算更新
        int bottom = thumbOffsetY + thumbHeight;
        int right = thumbOffsetX + thumbWidth;
        // The track covers the whole view; the thumb spans the full cross-axis width, and only its
        // position and length along the scroll axis change.
        if (orientation == ORIENTATION_VERTICAL) {
            // 设置滚动通道图片
            trackDrawable.setBounds(0, 0, viewWidth, getMeasuredHeight());
            trackDrawable.draw(canvas);
            // 设置滚动条滑块图片
            thumbDrawable.setBounds(0, thumbOffsetY, viewWidth, bottom);
        } else {
            // 设置滚动通道图片
            trackDrawable.setBounds(0, 0, getMeasuredWidth(), viewHeight);
            trackDrawable.draw(canvas);
            // 设置滚动条滑块图片
            thumbDrawable.setBounds(thumbOffsetX, 0, right, viewHeight);
        }
        // The thumb is drawn after the track so it sits on top.
        thumbDrawable.draw(canvas);
    }

    /**
     * 以trackColor为基础颜色，给当前滚动条设置带透明度的滚动通道和滚动滑块颜色.
     *
     * @param trackColor 基础颜色
     */
    public void setScrollColors(int thumbColor, int trackColor) {
        // 设置通道透明度
        int trackColorAlpha = ColorUtils.applyAlpha(trackColor, String.valueOf(0x21));
        // Both tints come from trackColor and differ only in the alpha text passed to
        // ColorUtils.applyAlpha; String.valueOf turns the hex literals into the decimal strings 33
        // and 66.
        trackDrawable.setTint(trackColorAlpha);
        // 设置滑块透明度
        int thumbColorAlpha = ColorUtils.applyAlpha(trackColor, String.valueOf(0x42));
        thumbDrawable.setTint(thumbColorAlpha);
        invalidate();
    }

    /**
     * 给当前滚动条设置滚动通道和滚动滑块的颜色.
     *
     * @param thumbColor 滚动条滑块颜色
     * @param trackColor 滚动条通道颜色
     */
    public void setTints(int thumbColor, int trackColor, boolean isAlpha) {
        // Tints are applied directly, and postInvalidate is used so the redraw request may also
        // come from a thread other than the UI thread.
        thumbDrawable.setTint(thumbColor);
        trackDrawable.setTint(trackColor);
        postInvalidate();
    }

    /**
     * 设置滚动滑块和滚动通道为默认颜色.
     */
    public void setDefaultColors(boolean isNight) {
        // Restores the track and thumb tints from the colour resources and redraws.
        trackDrawable.setTint(getResources().getColor(R.color.scrollbar_track_color, null));
        thumbDrawable.setTint(getResources().getColor(R.color.scrollbar_thumb_color, null));
        invalidate();
    }

    // 根据是否可滑动，判断是否要显示滚动条
    public boolean showIfScrollable(ViewGroup vg) {
        // 只有在对应方向可滚动的情况下，才作更新
        if ((orientation == ORIENTATION_VERTICAL && isVerticallyScrollable(scrollView))
            || (orientation == ORIENTATION_HORIZONTAL
            && isHorizontallyScrollable(vg))) {
            // Only a bar whose own axis can scroll is updated, and it fades in; the return value
            // tells the caller whether this bar was shown. The vertical check reads the linked
            // scrollView, while the horizontal one reads the passed container.
            updateThumb(scrollView, true);
            return true;
        }
        return false;
    }

    /**
     * The container is scrollable when its first child is taller than the container's measured
     * height, so it needs a child at index 0.
     */
    public static boolean isVerticallyScrollable(ViewGroup vg) {
        // 容器的总高度
        int scrollViewHeight = vg.getMeasuredHeight();
        // 容器内容的总高度，取决于子View的数据量
        int scrollContentHeight = vg.getChildAt(0).getHeight();
        return scrollContentHeight > scrollViewHeight;
    }

    /**
     * The container is scrollable when its first child is wider than the container's measured
     * width, so it needs a child at index 0.
     */
    public static boolean isHorizontallyScrollable(ViewGroup vg) {
        // 容器的总宽度
        int scrollViewWidth = vg.getMeasuredWidth();
        // 容器内容的总宽度，取决于子View的数据量
        int scrollContentWidth = vg.getChildAt(0).getWidth();
        return scrollContentWidth > scrollViewWidth;
    }

    // 根据滑动容器的滑动位置修改滚动滑块的位置
    public void onScrollPositionChanged(View v, int l, int t, int oldl, int oldt) {
        // The scroll positions passed in are not used. The thumb is recomputed from the linked
        // scroll view and shown at full alpha without a fade-in, which restarts the hide delay.
        updateThumb(scrollView, false);
    }

    /**
     * 设置当前FreeScrollBar所控制的滑动组件.
     *
     * @param xyScrollView 滑动组件
     */
    public void setScrollView(XYScrollView xyScrollView) {
        // Must be called before any thumb update, because updateThumb and the vertical
        // scrollability check dereference this field.
        this.scrollView = xyScrollView;
    }

    private void initDrawables() {
        // Reads the minimum thumb length and loads the drawable pair for the current orientation.
        // It then shows the bar at full alpha with the hide already scheduled, so a newly created
        // bar fades away after about one second.
        this.thumbMinLength = getResources()
                .getDimensionPixelSize(R.dimen.scrollbar_thumb_min_length);
        // 设置滚动条滑块图片和滚动条通道图片
        if (orientation == ORIENTATION_VERTICAL) {
            thumbDrawable = getResources().getDrawable(R.drawable.event_scrollbar, null);
            trackDrawable = getResources().getDrawable(R.drawable.event_scrollbar_track, null);
        } else {
            thumbDrawable = getResources().getDrawable(R.drawable.event_scrollbar_horizontal, null);
            trackDrawable = getResources()
                    .getDrawable(R.drawable.event_scrollbar_track_horizontal, null);
        }
        // 初始化时显示滚动条并延时隐藏
        showScrollBar(false);
    }

    /**
     * 更新滚动条滑块的状态和滚动位置.
     *
     * @param id           滑动组件
     * @param updateShower 是否以淡入动画显示滚动条
     */
    private void updateThumb(XYScrollView id, boolean updateShower) {
        // The thumb length is the bar length scaled by the visible share of the content, but never
        // less than thumbMinLength. Its offset is the free track scaled by how far the content has
        // scrolled. For a 300 px bar, a 400 px container, 1200 px of content and a 40 px minimum:
        // thumb = max(300 * 400 / 1200, 40) = 100. At scrollY 400 the offset is (300 - 100) * 400
        // / (1200 - 400) = 100. Integer division truncates both results.
        int scrollContentHeight, scrollViewHeight, scrollY;
        int scrollContentWidth, scrollViewWidth, scrollX;
        int thumbYPos, thumbXPos;
        // 垂直滚动模式的滑动容器总高度(scrollViewHeight)和滑动内容总高度(scrollContentHeight)
        if (orientation == ORIENTATION_VERTICAL) {
            scrollViewHeight = id.getMeasuredHeight();
            scrollContentHeight = id.getChildAt(0).getHeight();
            // Returning here skips showScrollBar, so the bar becomes invisible without touching
            // the fade state.
            if (scrollContentHeight <= scrollViewHeight) {
                // 如果内容的总高度不大于容器(不需要滚动)，隐藏滚动条
                setVisibility(View.INVISIBLE);
                return;
            }
            setVisibility(View.VISIBLE);
            // 当前滑动容器的垂直滚动距离
            scrollY = id.getScrollY();

            // 滚动条滑块高度按容器高度与内容总高度的比例计算
            thumbHeight =
                    Math.max(getMeasuredHeight() * scrollViewHeight / scrollContentHeight,
                            thumbMinLength);
            // 滚动条滑块的位置按 (滑动组件的垂直滚动距离位置)/(内容总高度-容器总高度) 的比例再乘以 (滚动条总高度-滑块自身高度)得到需要偏移的距离
            thumbYPos =
                    (getMeasuredHeight() - thumbHeight) * scrollY
                            / (scrollContentHeight - scrollViewHeight);
            // 限制滑块位置偏移量的取值区间
            thumbYPos = Math.max(thumbMinLength - thumbHeight, thumbYPos);
            // Clamping only takes effect for offsets outside the normal range, such as overscroll,
            // and keeps at least thumbMinLength of the thumb inside the bar. With a thumb of 100
            // and a minimum of 40, the offset stays between -60 and 260 for a 300 px bar.
            thumbYPos = Math.min(getMeasuredHeight() - thumbMinLength, thumbYPos);
            thumbOffsetY = thumbYPos;
        } else { // 水平滚动模式的滑动容器总宽度(scrollViewWidth)和滑动内容总宽度(scrollContentWidth)
            scrollViewWidth = id.getMeasuredWidth();
            scrollContentWidth = id.getChildAt(0).getWidth();
            if (scrollContentWidth <= scrollViewWidth) {
                // 如果内容的总宽度不大于容器(不需要滚动)，隐藏滚动条
                setVisibility(View.INVISIBLE);
                return;
            }
            setVisibility(View.VISIBLE);
            // 当前滑动容器的水平滚动距离
            scrollX = id.getScrollX();

            // 滚动条滑块宽度按容器宽度与内容总宽度的比例计算
            thumbWidth =
                    Math.max(getMeasuredWidth() * scrollViewWidth / scrollContentWidth,
                            thumbMinLength);
            // 滚动条滑块的位置按 (滑动组件的水平滚动距离位置)/(内容总宽度-容器总宽度) 的比例再乘以 (滚动条总宽度-滑块自身宽度)得到需要偏移的距离
            thumbXPos =
                    (getMeasuredWidth() - thumbWidth) * scrollX
                            / (scrollContentWidth - scrollViewWidth);
            // 限制滑块位置偏移量的取值区间
            thumbXPos = Math.max(thumbMinLength - thumbWidth, thumbXPos);
            // Same clamp as in the vertical case, applied along the width.
            thumbXPos = Math.min(getMeasuredWidth() - thumbMinLength, thumbXPos);
            thumbOffsetX = thumbXPos;
        }
        // Visibility is settled before the fade logic, so a bar that has just become visible also
        // gets its hide timer.
        showScrollBar(updateShower);
        invalidate();
    }

    // 控制滚动条的滚动条显示和隐藏操作
    private void showScrollBar(boolean updateShower) {
        // end() jumps a running fade to its final alpha, so the alpha set below or the posted
        // fade-in starts from a settled value.
        if (fadeAnimator != null) {
            fadeAnimator.end();
            fadeAnimator.cancel();
        }
        // 延时渐变消失的时间
        long delayMillis = HIDE_DELAY_MS;
        // A fade-in pushes the hide back by its own 200 ms, so the bar stays fully shown for the
        // whole second: 1000 + 200 = 1200 ms.
        if (updateShower) {
            // 淡入显示，并把消失延时加上淡入动画的时间
            scheduleShow();
            delayMillis += FADE_IN_DURATION;
        } else {
            setAlpha(1.0f);
        }
        // 延时渐变消失任务
        scheduleHide(delayMillis);
    }

    private void scheduleShow() {
        // Removing the pending copy first means repeated calls before it runs queue only a single
        // fade-in.
        removeCallbacks(showRunnable);
        postDelayed(showRunnable, 0);
    }

    private void scheduleHide(long delayMillis) {
        // Each call replaces the pending hide, so while scroll events keep arriving the fade-out
        // keeps being pushed back and fires only after they stop.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, delayMillis);
    }
}
