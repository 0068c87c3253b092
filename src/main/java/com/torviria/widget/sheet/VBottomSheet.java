package com.torviria.widget.sheet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A panel that lives in the window's layout and slides up from the bottom edge: Y() shows it and
 * K() slides it away. Its behaviour keeps the sheet's state (expanded or hidden), its height
 * and its maximum width.
 */
public class VBottomSheet extends FrameLayout {

    public static final int STATE_EXPANDED = 3;
    public static final int STATE_HIDDEN = 5;

    private static final long SLIDE_MILLIS = 300L;

    /** State and size of the sheet. */
    public final class Behavior {
        private int state = STATE_HIDDEN;
        private int maxWidth = -1;
        private boolean centered = true;

        public int getState() {
            return state;
        }

        /** Height of the sheet in pixels. */
        public void P(int height) {
            if (getLayoutParams() != null) {
                getLayoutParams().height = height;
                requestLayout();
            }
        }

        /** Widest the sheet may be (-1 for the parent's width). */
        public void setMaxWidth(int width) {
            maxWidth = width;
            requestLayout();
        }

        /** Whether a sheet narrower than its parent sits centred. */
        public void O(boolean centered) {
            this.centered = centered;
            requestLayout();
        }
    }

    private final Behavior behavior = new Behavior();

    public VBottomSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public Behavior getBehavior() {
        return behavior;
    }

    /** The sheet's title; a sheet without a title bar has none. */
    public TextView getTitleTextView() {
        return null;
    }

    /** The sheet's title icon; a sheet without a title bar has none. */
    public ImageView getTitleImageView() {
        return null;
    }

    /** Slides the sheet up into view. */
    public void Y() {
        behavior.state = STATE_EXPANDED;
        setVisibility(View.VISIBLE);
        animate().cancel();
        post(() -> {
            setTranslationY(getHeight());
            animate().translationY(0f).setDuration(SLIDE_MILLIS)
                    .setInterpolator(new PathInterpolator(0.2f, 0f, 0.1f, 1f)).setListener(null).start();
        });
    }

    /** Slides the sheet down out of view. */
    public void K() {
        behavior.state = STATE_HIDDEN;
        animate().cancel();
        animate().translationY(getHeight()).setDuration(SLIDE_MILLIS)
                .setInterpolator(new PathInterpolator(0.3f, 0f, 0.8f, 0.15f))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (behavior.state == STATE_HIDDEN) {
                            setVisibility(View.GONE);
                        }
                    }
                }).start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (behavior.maxWidth > 0 && width > behavior.maxWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(behavior.maxWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View parent = (View) getParent();
        if (behavior.centered && parent != null && behavior.maxWidth > 0) {
            int free = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight() - getWidth();
            if (free > 0) {
                setX(parent.getPaddingLeft() + free / 2f);
            }
        }
    }
}
