/*
 * The root of the scroll block. It inflates its own layout into itself and reads the
 * scrollBlockStyle attribute into a ScrollConfig. Once its own inflation finishes, it finds the
 * nested scroll layout, the paging RecyclerView and both indicator views, initialises the
 * RecyclerView with the config, and shows only the indicator for that style. That indicator is
 * wired in as the RecyclerView's ScrollMark. Adapter and colour calls are forwarded to the
 * RecyclerView and the active indicator.
 */
package com.evmerel.widget.ui.scrollblock;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.widget.common.util.VivoLog;
import com.evmerel.widget.common.view.NestedScrollLayout;
import com.evmerel.widget.ui.R;

import callback.ScrollMark;

@RemoteViews.RemoteView
public class WidgetScrollBlockLayout extends FrameLayout {
    public static final String TAG = "MyWidgetRootView";

    public WidgetScrollBlockWave waveBlock;
    public WidgetScrollBlockFollow followBlock;
    public RecycleViewForBlock blockRecycler;
    public NestedScrollLayout nestedLayout;
    /**
     * Replaced in the constructor by the style read from attributes; this initial style two
     * remains only if reading the attribute throws.
     */
    public ScrollConfig config = new ScrollConfig(ScrollConfig.SCROLL_STYLE_TWO);
    public ScrollMark scrollMarkListener;
    public RecyclerView.Adapter adapter;

    public WidgetScrollBlockLayout(Context context) {
        this(context, null, 0);
    }

    public WidgetScrollBlockLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetScrollBlockLayout(Context context,
                                   AttributeSet attrs,
                                   int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public WidgetScrollBlockLayout(Context context,
                                   AttributeSet attrs,
                                   int defStyleAttr,
                                   int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Children are added directly to this view, so they already exist when onFinishInflate
        // looks them up.
        LayoutInflater.from(context).inflate(R.layout.custom_scroll_block_view, this, true);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ScrollBlockAttrs,
                defStyleAttr, defStyleRes);
        int blockStyle = 1;
        try {
            // A missing attribute defaults to 1, which is style one, unlike the field's initial
            // style two.
            blockStyle = typedArray.getInteger(R.styleable.ScrollBlockAttrs_scrollBlockStyle, 1);
            config = new ScrollConfig(blockStyle);
        } catch (Exception e) {
            VivoLog.w(TAG, "TypedArray exception " + e.getMessage());
        } finally {
            typedArray.recycle();
            VivoLog.d(TAG, "blockStyle = " + blockStyle);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        nestedLayout = findViewById(R.id.nested_scroll_layout);
        blockRecycler = findViewById(R.id.recycle_view_for_block);
        waveBlock = findViewById(R.id.scroll_block_container);
        followBlock = findViewById(R.id.scroll_block_follow_container);
        // init must run before applyScrollStyle, because init replaces the RecyclerView's config
        // and resets its state.
        blockRecycler.init(config);

        // 设置风格，同时设置页面的回调函数
        applyScrollStyle();
        zeroVelocityMultiplier();
    }

    private void logViewInfo() {
        if (followBlock != null) {
            VivoLog.d(TAG, "mCustomScrollBlockFollow info:" + followBlock.getViewInfo());
        }

        if (waveBlock != null) {
            VivoLog.d(TAG, "mCustomScrollBlock info:" + followBlock.getViewInfo());
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    // consume any touch event
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches reach this only when no child consumed them; returning true keeps the rest of
        // the gesture here so it does not pass to the parent.
        return true;
    }

    private void zeroVelocityMultiplier() {
        if (nestedLayout != null) {
            nestedLayout.setVelocityMultiplier(0f);
        }
    }

    // 设置各种风格
    public void applyScrollStyle() {
        // The two styles are checked separately; a style matching neither leaves the inflated
        // visibilities alone and sets no ScrollMark, so later colour calls do nothing.
        if (config.getScrollStyle() == ScrollConfig.SCROLL_STYLE_ONE) {
            if (waveBlock != null) waveBlock.setVisibility(GONE);
            if (followBlock != null) {
                followBlock.setVisibility(VISIBLE);
                scrollMarkListener = followBlock;
                if (blockRecycler != null) blockRecycler.setScrollMark(followBlock);
            }
        }
        if (config.getScrollStyle() == ScrollConfig.SCROLL_STYLE_TWO) {
            if (followBlock != null) followBlock.setVisibility(GONE);
            if (waveBlock != null) {
                waveBlock.setVisibility(VISIBLE);
                scrollMarkListener = waveBlock;
                if (blockRecycler != null) blockRecycler.setScrollMark(waveBlock);
            }
        }
    }

    /**
     * 传递adapter
     */
    public void setAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        // Before onFinishInflate the RecyclerView is still null, and the adapter is dropped
        // without any error.
        if (blockRecycler != null) {
            blockRecycler.setAdapter(adapter);
        }
    }

    /**
     * 设置滑块颜色
     */
    public void setScrollBlockColor(int color, boolean animation) {
        // Does nothing until applyScrollStyle has chosen an indicator.
        if (scrollMarkListener != null) {
            scrollMarkListener.setMarkColor(color, animation);
        }
    }
}
