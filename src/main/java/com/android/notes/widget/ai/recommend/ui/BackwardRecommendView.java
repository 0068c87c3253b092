/*
 * A horizontal RecyclerView of recommendation items backed by a RecommendAdapter, laid out by
 * WrapLinerLayoutManager with 8dp after each item. It cross-fades with a loading view set from
 * outside. showLoadingView fades this list out and the loading view in, and hideLoadingView does
 * the reverse; each cancels the other's running set first. Both fades are skipped until
 * setLoadingView has been called. Data, clearing and click handling pass straight through to the
 * adapter.
 */
package com.android.notes.widget.ai.recommend.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.widget.ai.recommend.RecommendDataProxy;

import recommendadapter.RecommendAdapter;

import java.util.List;

public class BackwardRecommendView extends RecyclerView {

    /**
     * Converted to pixels once, when the class loads.
     */
    private static final int ITEM_SPACING = DisplayUtils.dpToPx(8.0F);  // 间距 8dp

    private RecommendAdapter adapter;
    private View loadingView;
    private AnimatorSet hideAnimator;
    private AnimatorSet showAnimator;
    /**
     * Cubic bezier easing shared by both cross-fades.
     */
    private static final TimeInterpolator INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1);

    public BackwardRecommendView(Context context, @Nullable AttributeSet attrs) {
        // Passes -1 as defStyleAttr to the three-argument constructor.
        this(context, attrs, -1);
    }

    public BackwardRecommendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        adapter = new RecommendAdapter();
        WrapLinerLayoutManager layoutManager = new WrapLinerLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layoutManager);
        setAdapter(adapter);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the right side is offset, so the last item also gets a trailing 8dp gap.
                outRect.right = ITEM_SPACING;
            }
        });
    }

    private ObjectAnimator createAlphaAnimator(final View view, final boolean show) {
        // A show runs alpha 0 to 1 and a hide runs 1 to 0. Each starts from that fixed value, not
        // the current alpha, so a fade cut short restarts from the end value.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", show ? 0 : 1, !show ? 0 : 1);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // An Android animator also calls onAnimationEnd when it is cancelled. Cancelling a
                // set therefore still makes its hidden view GONE, and the next set's start
                // listener makes it VISIBLE again.
                if (!show) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (show) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
        return animator;
    }

    public void clearData() {
        adapter.clearData();
    }

    public void hideLoadingView() {
        // Stops a running show so two sets don't drive the same alpha at once.
        if(showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        LogUtils2.debug("BackwardRecommendView", "hideLoadingView = " + loadingView);
        // Without a loading view nothing fades, and this list keeps its current alpha and
        // visibility.
        if(loadingView != null) {
            ObjectAnimator recommendAnimator = createAlphaAnimator(this, true);
            ObjectAnimator loadingAnimator = createAlphaAnimator(loadingView, false);
            hideAnimator = new AnimatorSet();
            hideAnimator.playTogether(recommendAnimator, loadingAnimator);
            hideAnimator.setDuration(250);
            hideAnimator.setInterpolator(INTERPOLATOR);
            hideAnimator.start();
        }
    }

    /**
     * Null or empty data is ignored and the old items stay; clearData is the way to empty the
     * list.
     */
    public void setData(List data) {
        if(data != null && !data.isEmpty()) {
            adapter.setRecommendData(data);
        }
    }

    public void showLoadingView() {
        LogUtils2.debug("BackwardRecommendView", "showLoadingView = " + loadingView);
        if(hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
        if(loadingView != null) {
            LogUtils2.debug("BackwardRecommendView", "showLoadingView alpha = " + loadingView.getAlpha());
            ObjectAnimator recommendAnimator = createAlphaAnimator(this, false);
            ObjectAnimator loadingAnimator = createAlphaAnimator(loadingView, true);
            showAnimator = new AnimatorSet();
            showAnimator.playTogether(recommendAnimator, loadingAnimator);
            showAnimator.setDuration(250);
            showAnimator.setInterpolator(INTERPOLATOR);
            showAnimator.start();
        }
    }

    public List<RecommendDataProxy> getData() {
        return adapter.getData();
    }

    public void setItemClickListener(RecommendAdapter.OnItemClickListener itemClickListener) {
        adapter.setItemClickListener(itemClickListener);
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }
}
